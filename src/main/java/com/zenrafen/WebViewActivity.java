package com.zenrafen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WebViewActivity extends AppCompatActivity
{
    private EditText addressbar;
    private ImageView goforward;
    private ImageView goprevious;
    private ProgressBar progressBar;
    private WebView webView;

    protected void attachBaseContext(Context paramContext)
    {
        // Calligraphy must wrap the base context here, before any view is inflated, for its fonts
        // to apply.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(paramContext));
    }

    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_empty);
        // The keyboard stays closed on entry even though the address bar can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // This is loaded once and reused by the page-finished callback below, which shows it only
        // for https pages.
        final Drawable localDrawable = getResources().getDrawable(R.drawable.ic_lock_black_24dp);
        this.goprevious = findViewById(R.id.backpagearrow);
        findViewById(R.id.tvWebDone).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
                WebViewActivity.this.finish();
            }
        });
        this.progressBar = findViewById(R.id.progess);
        this.goforward = findViewById(R.id.goforward);
        this.addressbar = findViewById(R.id.addressbar);
        this.addressbar.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView paramAnonymousTextView, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent)
            {
                if (paramAnonymousInt == EditorInfo.IME_ACTION_SEARCH)
                {
                    // Passing null is allowed because refresh() never reads its view argument.
                    WebViewActivity.this.refresh(null);
                    return true;
                }
                return false;
            }
        });
        // Callers must supply at least one extra. The default address applies only when extras
        // exist but have no "url" key.
        String str = getIntent().getExtras().getString("url", "https://www.shopfront.example/");
        SpannableStringBuilder localSpannableStringBuilder;
        if (str.startsWith("https"))
        {
            // "https" in green, the rest of the address in black, with a lock icon
            localSpannableStringBuilder = new SpannableStringBuilder(str);
            localSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00804b")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            localSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 5, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.addressbar.setCompoundDrawablesWithIntrinsicBounds(localDrawable, null, null, null);
            this.addressbar.setText(localSpannableStringBuilder);
        }
        else
        {
            this.addressbar.setText(str);
        }
        // Puts the cursor after the last character of the address.
        this.addressbar.setSelection(this.addressbar.getText().toString().length());
        this.webView = findViewById(R.id.webview);
        WebSettings localWebSettings = this.webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setBuiltInZoomControls(true);
        localWebSettings.setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView paramAnonymousWebView, WebResourceRequest paramAnonymousWebResourceRequest)
            {
                Log.e("over", "over");
                return super.shouldOverrideUrlLoading(paramAnonymousWebView, paramAnonymousWebResourceRequest);
            }

            public void onPageFinished(WebView paramAnonymousWebView, String paramAnonymousString)
            {
                // The bar is shown again in onPageStarted.
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
                SpannableStringBuilder localSpannableStringBuilder;
                // This rewrites the bar with the URL that actually finished loading, so redirects
                // replace what was typed. Non-https pages lose the lock icon.
                if (paramAnonymousString.startsWith("https"))
                {
                    localSpannableStringBuilder = new SpannableStringBuilder(paramAnonymousString);
                    localSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00804b")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    localSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 5, paramAnonymousString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WebViewActivity.this.addressbar.setCompoundDrawablesWithIntrinsicBounds(localDrawable, null, null, null);
                    WebViewActivity.this.addressbar.setText(localSpannableStringBuilder);
                }
                else
                {
                    localSpannableStringBuilder = new SpannableStringBuilder(paramAnonymousString);
                    localSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, paramAnonymousString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WebViewActivity.this.addressbar.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    WebViewActivity.this.addressbar.setText(localSpannableStringBuilder);
                }
                // Tint the navigation arrows by whether history is available
                if (paramAnonymousWebView.canGoBack()) {
                    WebViewActivity.this.goprevious.setColorFilter(ContextCompat.getColor(WebViewActivity.this, R.color.textcolor), PorterDuff.Mode.SRC_IN);
                } else {
                    WebViewActivity.this.goprevious.setColorFilter(ContextCompat.getColor(WebViewActivity.this, R.color.bt_very_light_gray), PorterDuff.Mode.SRC_IN);
                }
                if (paramAnonymousWebView.canGoForward()) {
                    WebViewActivity.this.goforward.setColorFilter(ContextCompat.getColor(WebViewActivity.this, R.color.textcolor), PorterDuff.Mode.SRC_IN);
                } else {
                    WebViewActivity.this.goforward.setColorFilter(ContextCompat.getColor(WebViewActivity.this, R.color.bt_very_light_gray), PorterDuff.Mode.SRC_IN);
                }
                super.onPageFinished(paramAnonymousWebView, paramAnonymousString);
            }

            public void onPageStarted(WebView paramAnonymousWebView, String paramAnonymousString, Bitmap paramAnonymousBitmap)
            {
                Log.e("pagestart", paramAnonymousString);
                WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(paramAnonymousWebView, paramAnonymousString, paramAnonymousBitmap);
            }

            public void onReceivedError(WebView paramAnonymousWebView, WebResourceRequest paramAnonymousWebResourceRequest, WebResourceError paramAnonymousWebResourceError)
            {
                // Hidden here as well, so a failed load does not leave the bar showing.
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
                super.onReceivedError(paramAnonymousWebView, paramAnonymousWebResourceRequest, paramAnonymousWebResourceError);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView paramAnonymousWebView, int paramAnonymousInt)
            {
                Log.e("proges", "" + paramAnonymousInt);
                WebViewActivity.this.progressBar.setProgress(paramAnonymousInt);
            }
        });
        // toString() drops the colour spans, so the plain address is loaded.
        this.webView.loadUrl(this.addressbar.getText().toString());
    }

    /**
     * This form takes a View so that a layout onClick attribute can call it.
     */
    public void onBackPress(View paramView)
    {
        onBackPressed();
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void refresh(View paramView)
    {
        // Hides the keyboard from whichever view has focus. When nothing has focus, this step is
        // skipped.
        View localView = getCurrentFocus();
        if (localView != null) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
        if ((this.addressbar.getText().toString().startsWith("http://")) || (this.addressbar.getText().toString().startsWith("https://")))
        {
            this.webView.loadUrl(this.addressbar.getText().toString());
            return;
        }
        this.webView.loadUrl("https://www.google.com/search?q=" + Uri.encode(this.addressbar.getText().toString()));
    }


    public void goprevious(View paramView)
    {
        // Guarded so that a tap with no history does nothing. The arrow tints set in
        // onPageFinished reflect the same check.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    public void goforward(View paramView)
    {
        if (this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }

    public void copylink(View paramView)
    {
        ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("hello", this.addressbar.getText().toString()));
        Toast.makeText(this, "url is copied", Toast.LENGTH_SHORT).show();
    }
}
