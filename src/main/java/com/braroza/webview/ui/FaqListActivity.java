package com.braroza.webview.ui;

/**
 * The FAQ list (page game-faq_list), a web screen of its own.
 */
public class FaqListActivity extends NormalActivity {
}
