package com.braroza.webview.ui;

/**
 * The user guide (page user-guide, no native top bar). Like the loading screen, it closes when a
 * session begins and Back asks before leaving.
 */
public class UserGuideActivity extends BootupActivity {
}
