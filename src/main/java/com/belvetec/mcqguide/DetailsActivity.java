package com.belvetec.mcqguide;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the document of "key1" under the title "key2". A WebView cannot draw a PDF itself, so the
 * document opens in the online viewer of document_viewer_url.
 */
public class DetailsActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("key2"));
        }

        String docUrl = getIntent().getStringExtra("key1");
        if (docUrl != null) {
            // Uri.encode also escapes ':', '/', '?' and '=', so the whole document link, query
            // included, stays one parameter of the viewer URL; without key1 nothing loads.
            webView.loadUrl(getString(R.string.document_viewer_url) + Uri.encode(docUrl));
        }
    }
}
