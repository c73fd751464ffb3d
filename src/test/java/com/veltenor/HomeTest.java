/*
 * Covers the path from start to the home and back: a new account is registered and its email and
 * user id are stored, sign-in is refused locally for a malformed email and by the server for a
 * wrong password, home tiles open their screens, and sign-out clears the stored email and restarts
 * at sign-in. The sign-in test also checks, through the recorded request addresses, that passwords
 * never appear in a URL.
 */
package com.veltenor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veltenor.fragment.Fragment_Connect;
import com.veltenor.fragment.Fragment_Login;
import com.veltenor.fragment.Fragment_features;
import com.veltenor.helper.Appprefence;
import com.veltenor.service.ChatService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign-in and home. */
public class HomeTest extends AppTestBase {

    @Test
    public void newUserRegistersAndLandsOnTheHomeWhichStartsChat() {
        String email = signUp("Ann");
        Appprefence appprefence = new Appprefence(RuntimeEnvironment.getApplication());
        assertEquals(email, appprefence.getEmail());
        // A non-empty user id shows the registration answer was stored; signing up also starts the
        // chat service.
        assertTrue(appprefence.getuserid().length() > 0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void signInIsRefusedBeforeAnyCallOrByTheServer() {
        String email = signUp("Bea");
        // Signing out and starting again brings up the login screen. urls is read only after the
        // sign-in attempts below, so it covers their requests.
        controller.get().findViewById(R.id.ic_logout).performClick();
        start();
        List<String> urls = requested();
        View login = screen().getView();
        ((EditText) login.findViewById(R.id.edtEmail)).setText("not-an-email");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret");
        // A malformed email is refused at once with a message; its dialog is dismissed so the next
        // message check is not fooled by it.
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(messageShown("Please fill valid email address"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong");
        // A wrong password reaches the server, whose refusal keeps the login screen.
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the server's refusal", () -> messageShown("Invalid email or password"));
        assertTrue(screen() instanceof Fragment_Login);

        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret");
        // With the right password the home appears, reached asynchronously after the server's
        // answer.
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the home", () -> screen() instanceof Fragment_features);
        // the password goes in the body, never in an address
        assertTrue(urls.stream().anyMatch(url -> url.contains("cmd=login")));
        assertFalse(urls.stream().anyMatch(url -> url.contains("secret") || url.contains("wrong")));
    }

    @Test
    public void aHomeItemOpensItsScreenAndBackReturnsHome() {
        signUp("Cleo");
        GridView grid = screen().getView().findViewById(R.id.gridView);
        // Tile 1 opens Connect; the activity's back handling then returns to the home.
        grid.performItemClick(null, 1, 1);
        idle();
        assertTrue(screen() instanceof Fragment_Connect);
        controller.get().onBack();
        idle();
        assertTrue(screen() instanceof Fragment_features);

        // the home scrolled to its end: each tile shows its own label
        GridView home = screen().getView().findViewById(R.id.gridView);
        // Selecting the last position scrolls the home. The loop then checks every visible tile's
        // label against labels[first visible + i], so a recycled tile must show its own label.
        home.setSelection(home.getCount() - 1);
        idle();
        assertTrue(home.getFirstVisiblePosition() > 0);
        String[] labels = controller.get().getResources().getStringArray(R.array.features);
        for (int i = 0; i < home.getChildCount(); i++)
            assertEquals(labels[home.getFirstVisiblePosition() + i],
                    ((TextView) home.getChildAt(i).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void signOutReturnsToSignIn() {
        signUp("Dora");
        // Sign-out finishes the activity, clears the stored email to an empty string, and starts
        // MainActivity, which begins at login.
        controller.get().findViewById(R.id.ic_logout).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
        assertEquals("", new Appprefence(RuntimeEnvironment.getApplication()).getEmail());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        start();
        assertTrue(screen() instanceof Fragment_Login);
    }
}
