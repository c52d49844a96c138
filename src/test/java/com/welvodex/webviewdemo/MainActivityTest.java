/*
 * Robolectric tests for the screen built from two web views and a row of buttons. setUp builds the
 * activity and takes the WebViewClient installed on the main page from its shadow. The tests call
 * that client's error and finish callbacks directly, with stub requests and errors, instead of
 * doing any real network loading. They check the initial URLs, which of page, error panel and
 * progress bar is visible after each outcome, and the reload button. They also check the intents
 * the buttons start and a digit key sequence that opens a develop tool.
 */
package com.welvodex.webviewdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every expected URL in these tests is built from this base.
     */
    private static final String HOST = "http://tvbox.example/boxWeb/VIP/";

    private MainActivity activity;
    private WebView page;
    private WebViewClient client;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = activity.findViewById(R.id.webview);
        // Holding the client lets the tests replay load outcomes in any order they choose.
        client = shadowOf(page).getWebViewClient();
    }

    @Test
    public void startsLoadingBothPages() {
        WebView show = activity.findViewById(R.id.show);
        assertEquals(HOST + "index_Launcher.html", shadowOf(show).getLastLoadedUrl());
        assertTrue(show.getSettings().getJavaScriptEnabled());
        assertEquals(HOST + "pic/pic_test.php", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.progress_bar));
        assertEquals(View.GONE, visibility(R.id.ll_error_page));
    }

    @Test
    public void pageOutcomeShowsPageOrErrorPage() {
        // An error on a subresource (not the main frame) still leaves the page shown once loading
        // finishes.
        client.onReceivedError(page, request(false), error());
        client.onPageFinished(page, page.getUrl());
        assertPageShown(true);

        // An error on the main frame switches to the error panel and hides the page.
        client.onReceivedError(page, request(true), error());
        client.onPageFinished(page, page.getUrl());
        assertPageShown(false);
    }

    @Test
    public void reloadAfterFailedLoad() {
        client.onReceivedError(page, request(true), error());
        client.onPageFinished(page, page.getUrl());

        // Reload shows progress again, hides the error panel and calls reload exactly once;
        // finishing afterwards with no new error shows the page, so the earlier error state is
        // cleared.
        activity.findViewById(R.id.tv_reload).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.progress_bar));
        assertEquals(View.GONE, visibility(R.id.ll_error_page));
        assertEquals(1, shadowOf(page).getReloadInvocations());

        client.onPageFinished(page, page.getUrl());
        assertPageShown(true);
    }

    @Test
    public void environmentButtonOpensWebPage() {
        Intent intent = click(R.id.app_environment);
        assertEquals(new ComponentName("com.fukunt.ui", "com.fukunt.ui.WebPageActivity"), intent.getComponent());
        assertEquals(HOST + "pic/pic.php", intent.getStringExtra(MainActivity.EXTRA_WEB_URL));
        assertTrue(intent.getBooleanExtra(MainActivity.EXTRA_QUICK_LOAD, false));
        assertEquals(WebSettings.ZoomDensity.MEDIUM, intent.getSerializableExtra(MainActivity.EXTRA_DEFAULT_ZOOM));
    }

    @Test
    public void appButtonsOpenTheirApps() {
        assertEquals(new ComponentName("com.yowar.ywp", "com.yowar.ywp.activities.SplashActivity"),
                click(R.id.app_tv).getComponent());
        assertEquals(new ComponentName("com.solodroid.yourvideoschannel", "com.solodroid.yourvideoschannel.SplashActivity"),
                click(R.id.app_video).getComponent());
        assertEquals(new ComponentName("com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity"),
                click(R.id.app_radio).getComponent());
    }

    @Test
    public void buttonsWithoutTargetStartNothing() {
        // This turns on Robolectric's check that started intents resolve; each null below means
        // the click recorded no started activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(click(R.id.app_about));
        assertNull(click(R.id.app_service));
        assertNull(click(R.id.app_manual));
    }

    @Test
    public void developCodeOpensDevelopTool() {
        // The full code 42159357 must open the develop tool.
        press("42159357");
        assertEquals(new ComponentName("com.fukunt.ui", "com.fukunt.develop.DevelopToolActivity"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        // A different digit sequence is consumed key by key but starts nothing.
        press("159358");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A non-digit key is not consumed, so dispatchKeyEvent returns false.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void press(String digits) {
        for (char digit : digits.toCharArray()) {
            // Digit key codes are consecutive, so '4' maps to KEYCODE_0 + 4, which is KEYCODE_4.
            int keyCode = KeyEvent.KEYCODE_0 + digit - '0';
            // Every digit must be consumed by the activity, or the test fails at that key.
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        }
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns and gives null when none is queued,
        // so each call sees only launches not yet read.
        return shadowOf(activity).getNextStartedActivity();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void assertPageShown(boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, page.getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, visibility(R.id.ll_error_page));
        // The progress bar is hidden in both finished states, whether the page or the error panel
        // is shown.
        assertEquals(View.GONE, visibility(R.id.progress_bar));
    }

    /**
     * Only isForMainFrame varies between stubs; the URL matches the page's initial load, and the
     * headers are left null.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(HOST + "pic/pic_test.php"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            // A host-lookup failure is the one error kind these tests feed to the client.
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        };
    }
}
