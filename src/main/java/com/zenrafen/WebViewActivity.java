/*
 * An in-app browser screen that opens the "url" extra, or a built-in default address, in a WebView
 * and mirrors the current address in an editable bar. After every page load the bar is rebuilt
 * from the final URL, with a green "https" prefix and lock icon for https addresses, and the back
 * and forward arrows are tinted by whether history exists in that direction. The search action on
 * the keyboard loads the typed text directly when it has an http or https scheme, and otherwise
 * sends it to a Google search. A progress bar is visible from page start until finish or error.
 * The public methods taking a View have the signature of layout click handlers.
 */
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

    protected void attachBaseContext(Context newBase)
    {
        // Wrapping happens here, before any layout is inflated, so Calligraphy's fonts apply to
        // this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        // The keyboard stays closed on entry even though the address bar can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Final so the anonymous WebViewClient can reuse the same drawable whenever a finished
        // page is https.
        final Drawable lockIcon = getResources().getDrawable(R.drawable.ic_lock_black_24dp);
        this.goprevious = findViewById(R.id.backpagearrow);
        findViewById(R.id.tvWebDone).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The Done view closes the browser and returns to whatever started it.
                WebViewActivity.this.finish();
            }
        });
        this.progressBar = findViewById(R.id.progess);
        this.goforward = findViewById(R.id.goforward);
        this.addressbar = findViewById(R.id.addressbar);
        this.addressbar.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action navigates; other actions return false so their
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // refresh never reads its View argument, so null is acceptable here.
                    WebViewActivity.this.refresh(null);
                    return true;
                }
                return false;
            }
        });
        // getExtras() is null when the intent carries no extras at all, so the starter must supply
        // at least one extra; the default covers only a missing "url" key.
        String url = getIntent().getExtras().getString("url", "https://www.shopfront.example/");
        SpannableStringBuilder coloredUrl;
        if (url.startsWith("https"))
        {
            // "https" in green, the rest of the address in black, with a lock icon
            coloredUrl = new SpannableStringBuilder(url);
            coloredUrl.setSpan(new ForegroundColorSpan(Color.parseColor("#00804b")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            coloredUrl.setSpan(new ForegroundColorSpan(Color.BLACK), 5, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.addressbar.setCompoundDrawablesWithIntrinsicBounds(lockIcon, null, null, null);
            this.addressbar.setText(coloredUrl);
        }
        else
        {
            this.addressbar.setText(url);
        }
        // Places the caret after the last character so further typing appends to the address.
        this.addressbar.setSelection(this.addressbar.getText().toString().length());
        this.webView = findViewById(R.id.webview);
        WebSettings settings = this.webView.getSettings();
        // JavaScript and DOM storage let script-driven pages work; wide viewport with overview
        // mode zooms out so the page width fits the screen.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        this.webView.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Log.e("over", "over");
                // The default result is false, so the WebView keeps loading clicked links itself
                // instead of passing them to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Rebuilds the bar from the URL actually loaded, so redirects and followed links show
            // the real address rather than what was typed.
            public void onPageFinished(WebView view, String url)
            {
                // The bar is shown again in onPageStarted.
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
                SpannableStringBuilder coloredUrl;
                if (url.startsWith("https"))
                {
                    coloredUrl = new SpannableStringBuilder(url);
                    coloredUrl.setSpan(new ForegroundColorSpan(Color.parseColor("#00804b")), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    coloredUrl.setSpan(new ForegroundColorSpan(Color.BLACK), 5, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WebViewActivity.this.addressbar.setCompoundDrawablesWithIntrinsicBounds(lockIcon, null, null, null);
                    WebViewActivity.this.addressbar.setText(coloredUrl);
                }
                else
                {
                    coloredUrl = new SpannableStringBuilder(url);
                    coloredUrl.setSpan(new ForegroundColorSpan(Color.BLACK), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The lock icon is cleared explicitly because an earlier https page may have
                    // set it.
                    WebViewActivity.this.addressbar.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    WebViewActivity.this.addressbar.setText(coloredUrl);
                }
                // Tint the navigation arrows by whether history is available
                if (view.canGoBack()) {
                    // SRC_IN replaces the arrow's colour while keeping its shape; textcolor marks
                    // an active arrow, very light gray an inactive one.
                    WebViewActivity.this.goprevious.setColorFilter(ContextCompat.getColor(WebViewActivity.this, R.color.textcolor), PorterDuff.Mode.SRC_IN);
                } else {
                    WebViewActivity.this.goprevious.setColorFilter(ContextCompat.getColor(WebViewActivity.this, R.color.bt_very_light_gray), PorterDuff.Mode.SRC_IN);
                }
                if (view.canGoForward()) {
                    WebViewActivity.this.goforward.setColorFilter(ContextCompat.getColor(WebViewActivity.this, R.color.textcolor), PorterDuff.Mode.SRC_IN);
                } else {
                    WebViewActivity.this.goforward.setColorFilter(ContextCompat.getColor(WebViewActivity.this, R.color.bt_very_light_gray), PorterDuff.Mode.SRC_IN);
                }
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.e("pagestart", url);
                // Shown at every page start and hidden in onPageFinished or onReceivedError.
                WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Also hides the bar on a load error, not only when a page finishes.
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, request, error);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int newProgress)
            {
                Log.e("proges", "" + newProgress);
                // The WebView reports progress from 0 to 100, which drives the bar's fill.
                WebViewActivity.this.progressBar.setProgress(newProgress);
            }
        });
        // Reads the bar back instead of url; spans don't change toString(), so both hold the same
        // characters.
        this.webView.loadUrl(this.addressbar.getText().toString());
    }

    public void onBackPress(View view)
    {
        // Leaves the screen rather than stepping back through web history; goprevious handles page
        // history.
        onBackPressed();
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Loads the bar's text, first hiding the keyboard through the focused view's window token;
     * with no focused view that step is skipped.
     */
    public void refresh(View view)
    {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        if ((this.addressbar.getText().toString().startsWith("http://")) || (this.addressbar.getText().toString().startsWith("https://")))
        {
            this.webView.loadUrl(this.addressbar.getText().toString());
            return;
        }
        // Uri.encode escapes the query, so "news today" is sent as "q=news%20today".
        this.webView.loadUrl("https://www.google.com/search?q=" + Uri.encode(this.addressbar.getText().toString()));
    }


    public void goprevious(View view)
    {
        // Guarded, so clicking a greyed-out arrow does nothing.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    public void goforward(View view)
    {
        // Same guard as goprevious, for forward history.
        if (this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }

    /**
     * Copies the bar's current text, which may have been edited since the last page loaded, and
     * confirms with a short toast.
     */
    public void copylink(View view)
    {
        ((ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("hello", this.addressbar.getText().toString()));
        Toast.makeText(this, "url is copied", Toast.LENGTH_SHORT).show();
    }
}
