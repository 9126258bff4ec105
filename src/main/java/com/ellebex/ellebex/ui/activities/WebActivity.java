/*
 * Shows one of three fixed pieces of content in a WebView, chosen by which intent extra key is
 * present: inline about text or one of two remote documents. Before anything loads, clearCookies
 * wipes web storage and cookies, and a chrome client feeds load progress into the progress bar,
 * which hides at 100. MyWebViewClient reloads followed links inside the same WebView.
 */
package com.ellebex.ellebex.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ellebex.ellebex.R;

public class WebActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        progressBar = findViewById(R.id.pb_loading);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());
        // Must come after webView is assigned, because clearCookies reads its settings.
        clearCookies();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                changeProgress(progress);
            }
        });
        // The three keys are checked independently rather than as alternatives, so each key
        // present triggers its own load call in this order.
        if (getIntent().getExtras().containsKey("aboutUs")) {
            String summary = "<html><body><p>ExampleApp, T&uuml;rkiye'nin d&ouml;rt bir yanından ger&ccedil;ek kullanıcılarla sesli sohbet edebileceğin g&uuml;venli bir sosyal arkadaşlık uygulamasıdır.</p>\n" +
                    "<p>T&uuml;rkiye'nin g&uuml;venilir ve seviyeli arkadaşlık platformu ExampleApp'de telefon numaran sistemimizde saklanır ve kimse tarafından g&ouml;r&uuml;lmez. ExampleApp'in kendi telefon altyapısı &uuml;zerinden sohbet ettiğin i&ccedil;in telefon faturana hi&ccedil;bir şekilde ekstra bir &uuml;cret yansımaz.</p>\n" +
                    "<p>Bazen yeni bir heyecan, bazen sağlam bir dostluk, bazen sadece i&ccedil;ini d&ouml;kmek, derdin ve mutluluğunu paylaşmak veya beklediğin o sıcacık yepyeni aşk... Aradığın ne olursa olsun, ExampleApp 'de sana g&ouml;re birileri mutlaka bulunur.</p></body></html>";
            // Loads the inline HTML as UTF-8 with an empty base URL and history URL; non-ASCII
            // letters are partly written as HTML entities.
            webView.loadDataWithBaseURL("", summary, "text/html", "UTF-8", "");
        }
        if (getIntent().getExtras().containsKey("ma")) {
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://app.example/sozlesme/gizlilik.pdf");
        }
        if (getIntent().getExtras().containsKey("ca")) {
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=http://app.example/sozlesme/uyelik.docx");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The bar shows the current value while loading, for example 40, and is hidden once progress
     * reaches 100.
     */
    void changeProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private class MyWebViewClient extends WebViewClient {


        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    void clearCookies() {
        WebStorage.getInstance().deleteAllData();
        // API 22 and above clears cookies with removeAllCookies and flush; older versions wrap the
        // removal in CookieSyncManager start, stop and sync so the removal is saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

        WebSettings webSettings = webView.getSettings();
        // Turns off saving of form data and passwords for pages shown here.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
    }


}
