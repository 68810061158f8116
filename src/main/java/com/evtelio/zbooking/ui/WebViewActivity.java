/*
 * Shows a web page whose URL arrives in the "data" extra and whose title comes from "data_1". The
 * header back button closes the screen, while the hardware back key first steps back through the
 * page history.
 */
package com.evtelio.zbooking.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtelio.zbooking.R;

public class WebViewActivity extends BaseActivity {
    private ImageButton backImageButton;
    private TextView titleTextView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        initOnClick();
        initData();
    }

    private void initData() {
        String url=getIntent().getStringExtra("data");
        // The URL is trimmed only for the emptiness test and is loaded as given; zoom is turned on
        // only when a page is loaded.
        if(!TextUtils.isEmpty(url.trim())){
            webView.loadUrl(url);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);

        }
        titleTextView.setText(getIntent().getStringExtra("data_1"));
    }

    private void initOnClick() {
        backImageButton.setOnClickListener(this);
    }

    private void initView() {
        backImageButton= (ImageButton) findViewById(R.id.btn_back);
        titleTextView= (TextView) findViewById(R.id.text_title);
        backImageButton.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the screen closes only once the web history is
        // empty.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        if(v==backImageButton){
            finish();
        }
    }
}
