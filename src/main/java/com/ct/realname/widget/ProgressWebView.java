/*
 * WebView that adds a 10-pixel-high, full-width horizontal ProgressBar as a child and drives it
 * from its own WebChromeClient. The bar hides when page progress reaches 100 and shows again for
 * any lower value. Setting another WebChromeClient on this view replaces this one, and the bar
 * then stops updating.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ct.realname.R;

public class ProgressWebView extends WebView{

    private ProgressBar progressBar;
    /**
     * This attribute-set constructor is the only one, so the view is built through XML inflation
     * or with an explicit AttributeSet.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 10));
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.commwebkit_webview_progressbar));
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                Log.e("===",newProgress+"当前进度值");
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if(progressBar.getVisibility() == View.GONE){
                        progressBar.setVisibility(View.VISIBLE); // 通过判断阻止重复setVisibility改变
                    }
                }

            }
        });
    }
}
