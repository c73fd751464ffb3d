package com.veltenor;

import com.veltenor.fragment.Fragment_Login;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The README's start command: runs MainActivity and prints the screen it reached. */
public class StartTest extends AppTestBase {

    @Test
    public void startsOnSignIn() {
        start();
        System.out.println("Screen reached: " + screen().getClass().getSimpleName());
        assertTrue(screen() instanceof Fragment_Login);
    }
}
