/*
 * Launcher home screen with two WebViews: wvShow loads a remote launcher page, and mWebView shows
 * a page with an error view and a reload link. A row of image buttons starts fixed external
 * activities by package and class name. Digit keys feed a rolling buffer, and when it equals
 * Configuration.ENTER_SYSTEM_UI_CODE a developer tool activity starts. mIsLoadSuccess links the
 * MyClient callbacks and the reload click: errors set it to false, the reload sets it to true, and
 * onPageFinished reads it to choose between the page and the error view.
 */
package com.welvodex.webviewdemo;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    protected static String TAG = "MainActivity";

    private ImageView mBtnAbout;
    private ImageView mBtnEnviromnent;
    private ImageView mBtnTv;
    private ImageView mBtnVideo;
    private ImageView mBtnRadio;
    private ImageView mBtnService;
    private ImageView mBtnManual;

    private Animation mButtonClickAnimation;

    private WebView wvShow;

    /**
     * The capacity equals the code length. enterDevelopTool drops the oldest character before
     * appending once the buffer is full, so it never grows past that length.
     */
    private StringBuffer mSystemKeycode = new StringBuffer(Configuration.ENTER_SYSTEM_UI_CODE.length());

    private RelativeLayout mContainer;
    private LinearLayout mErrorView;
    private WebView mWebView;
    private TextView mReloadTv;
    private ProgressBar mProgressBar;
    /**
     * Starts true, so the first page is shown unless an error callback runs before onPageFinished.
     */
    private boolean mIsLoadSuccess = true;

    /**
     * The three extra keys are attached only to the environment button's intent.
     */
    protected static final String EXTRA_WEB_URL = "web_url";
    protected static final String EXTRA_DEFAULT_ZOOM = "default_zoom";
    protected static final String EXTRA_QUICK_LOAD = "quick_load";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // start webview
        wvShow = this.findViewById(R.id.show);
        try {
            wvShow.loadUrl("/assets/help/main1.htm");

            wvShow.setBackgroundColor(Color.TRANSPARENT);

            wvShow.getSettings().setJavaScriptEnabled(true);

            wvShow.loadUrl("javascript");


            wvShow.loadUrl("http://tvbox.example/boxWeb/VIP/index_Launcher.html");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These calls sit outside the try, so they still run if one of the loadUrl calls throws.
        wvShow.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvShow.getSettings().setSupportZoom(false);
        wvShow.getSettings().setBuiltInZoomControls(false);

        // Must run before the button lookups finish only in the sense that it also starts the
        // second page load, which then reports back through MyClient.
        initView();


        mBtnAbout = findViewById(R.id.app_about);
        mBtnEnviromnent = findViewById(R.id.app_environment);
        mBtnTv = findViewById(R.id.app_tv);
        mBtnVideo = findViewById(R.id.app_video);
        mBtnRadio = findViewById(R.id.app_radio);
        mBtnService = findViewById(R.id.app_service);
        mBtnManual = findViewById(R.id.app_manual);

        mBtnAbout.setOnClickListener(mOnClickListener);
        mBtnEnviromnent.setOnClickListener(mOnClickListener);
        mBtnTv.setOnClickListener(mOnClickListener);
        mBtnVideo.setOnClickListener(mOnClickListener);
        mBtnRadio.setOnClickListener(mOnClickListener);
        mBtnService.setOnClickListener(mOnClickListener);
        mBtnManual.setOnClickListener(mOnClickListener);

        // Loaded once and reused for every button click.
        mButtonClickAnimation = AnimationUtils.loadAnimation(this, R.anim.button_click);


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Assumed handled. The default case clears it, so non-digit keys such as BACK still reach
        // super.onKeyDown.
        boolean handled = true;

        logd("Keydown: " + keyCode);

        switch(keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                enterDevelopTool(keyCode);
                break;
            default:
                handled = false;
        }

        if(!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private String getWebPageUrl(int selectedItem) {
        String url = null;

        // Only the environment button maps to a URL; any other id returns null.
        switch(selectedItem) {
            case R.id.app_environment: {
                url = "http://tvbox.example/boxWeb/VIP/pic/pic.php";
            }
            break;
        }

        return url;
    }

    private void enterDevelopTool(int keycode) {
        // Keeps a rolling window: once six digits are held, a seventh key drops the first, so only
        // the most recent six presses are compared.
        if(mSystemKeycode.length() == Configuration.ENTER_SYSTEM_UI_CODE.length()) {
            mSystemKeycode.deleteCharAt(0);
        }

        // Key codes 0 to 9 are consecutive, so subtracting KEYCODE_0 gives the digit; for example
        // KEYCODE_5 minus KEYCODE_0 is 5, which append(int) writes as "5".
        mSystemKeycode.append(keycode - KeyEvent.KEYCODE_0);

        logd("Current develop tool keycode: " + mSystemKeycode);

        // Checked after every digit, so the code is recognised even in the middle of a longer run
        // of number keys.
        if(Configuration.ENTER_SYSTEM_UI_CODE.equals(mSystemKeycode.toString())) {
            Intent intent = new Intent();
            intent.setClassName("com.fukunt.ui", "com.fukunt.develop.DevelopToolActivity");
            startActivity(intent);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For about, service and manual the intent stays empty, and the catch below logs it
            // when no activity resolves.
            Intent intent = new Intent();

            switch(v.getId()) {
                case R.id.app_about:
                    break;

                case R.id.app_service:
                    break;

                case R.id.app_environment: {
                    intent.setClassName("com.fukunt.ui",
                            "com.fukunt.ui.WebPageActivity");
                    intent.putExtra(EXTRA_QUICK_LOAD, true);
                    intent.putExtra(EXTRA_WEB_URL, getWebPageUrl(v.getId()));
                    // ZoomDensity is an enum, so this uses the Serializable form of putExtra.
                    intent.putExtra(EXTRA_DEFAULT_ZOOM, WebSettings.ZoomDensity.MEDIUM);
                }
                    break;

                case R.id.app_manual:
                    break;

                case R.id.app_radio: {
                    intent.setClassName("com.google.android.youtube.tv",
                            "com.google.android.apps.youtube.tv.activity.ShellActivity");
                }
                break;

                case R.id.app_tv: {
                    intent.setClassName("com.yowar.ywp",
                            "com.yowar.ywp.activities.SplashActivity");
                }
                break;

                case R.id.app_video: {
                    intent.setClassName("com.solodroid.yourvideoschannel",
                            "com.solodroid.yourvideoschannel.SplashActivity");
                }
                break;

                default:
                    // Ids not listed here return before the animation and the launch.
                    return;
            }

            // The animation starts before the launch attempt, so it plays even when the launch
            // fails.
            v.startAnimation(mButtonClickAnimation);
            
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Catching the exception keeps a missing target app from crashing the launcher.
                loge("No activity for " + intent);
            }
        }
    };

    protected void logd(String text) {
        Log.d(TAG, text);
    }

    protected void loge(String text) {
        Log.e(TAG, text);
    }

    private void initView() {
        mContainer = findViewById(R.id.container);
        mErrorView = findViewById(R.id.ll_error_page);
        mWebView = findViewById(R.id.webview);
        mReloadTv = findViewById(R.id.tv_reload);
        mProgressBar = findViewById(R.id.progress_bar);

        mContainer.setFitsSystemWindows(true);
        mReloadTv.setOnClickListener(this);

        // Called after all the views are assigned, because MyClient's callbacks touch mErrorView,
        // mWebView and mProgressBar.
        initWebView();

    }
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new MyClient());
        mWebView.loadUrl("http://tvbox.example/boxWeb/VIP/pic/pic_test.php");
    }

    class MyClient extends WebViewClient {

        /**
         * 让WebView自己加载所有请求
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
            // onPageFinished also fires after a failed load, so the flag, not the callback,
            // decides which view is shown.
            if (mIsLoadSuccess) {
                mErrorView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                handleWebRequest(url);
            } else {
                mErrorView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            //在6.0以下执行
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mErrorView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mIsLoadSuccess = false;
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // 主页面加载失败
            if (request.isForMainFrame()) {
                mErrorView.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                // The progress bar is left visible here; onPageFinished hides it afterwards.
                mIsLoadSuccess = false;
            }

        }
    }

    private void handleWebRequest(String url) {
    }


    @Override
    public void onClick(View v) {
        // 因为就这一个控件 所以不做判断了
        //重新加载
        mIsLoadSuccess = true;
        // The flag is reset before reloading so that a successful retry shows the page; the bar
        // stays visible until onPageFinished hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mWebView.reload();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before destroy so that it no longer sits in
        // the view hierarchy when it is torn down.
        mContainer.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }

}
