/*
 * Holds the digit sequence that MainActivity compares against recent number-key presses.
 */
package com.welvodex.webviewdemo;

public class Configuration {
    // code: 159 357
    public static final String ENTER_SYSTEM_UI_CODE = "159357";
}
