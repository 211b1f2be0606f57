/*
 * Shows a web page whose address and title come from the starting intent; the back view from the
 * base class closes it.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

/** A web page (extra "url") under a title bar (extra "title"). */
public class BaiKeAct extends XCZBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain title_text and web_view, which are read right after inflating.
        setContentView(R.layout.activity_baike);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
