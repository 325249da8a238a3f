/*
 * Builds its screen in code as a 48dp centred title over a WebView; openHtml passes the page URL
 * and title as extras, and onCreate reads them back.
 */
package com.ralnevel.craftsman.modules.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevel.tools.toolbox.system.DeviceAttribute;

/**
 * Shows one web page under a title bar.
 */
public class HtmlUI extends Activity {

    public static void openHtml(Context context, String url, String title) {
        Intent intent = new Intent(context, HtmlUI.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title, LinearLayout.LayoutParams.MATCH_PARENT, DeviceAttribute.dip2px(this, 48));
        WebView webView = new WebView(this);
        // Without a WebViewClient, navigation from the page would be handed to another app; with
        // the default one it stays in this WebView.
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 makes the WebView fill all the space below the title.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
