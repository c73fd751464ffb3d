package com.veltenor;

/**
 * Names the default tag of the app's network requests (MyApplication.TAG).
 */
public class AppController {
}
