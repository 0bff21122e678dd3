package com.braroza.webview.ui;

/**
 * One FAQ answer, opened by the list page with its page and param.
 */
public class FaqContentActivity extends NormalActivity {
}
