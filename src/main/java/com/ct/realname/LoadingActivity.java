/*
 * Splash screen that chooses where to go from the launch intent. When the intent carries a data
 * URI, its LinkType and Link query parameters fill a CommonLinkItem, goTarget is called on it, and
 * this screen finishes after one second. With no URI, or when reading the parameters or goTarget
 * throws, MainActivity is opened after one second instead. Pressing back sets mIsExit, which makes
 * either delayed runnable do nothing.
 */
package com.ct.realname;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.ct.realname.provider.web.response.model.CommonLinkItem;

/**
 * 开屏页面
 */
public class LoadingActivity extends Activity {

    /**
     * Set only by the back key and read by both delayed runnables, so no navigation or finish
     * happens after the user has backed out.
     */
    private boolean mIsExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            CommonLinkItem curLinkItem = new CommonLinkItem();
            try {
                curLinkItem.linkType = data.getQueryParameter("LinkType");
                curLinkItem.link = data.getQueryParameter("Link");
                // goTarget runs before the one-second finish is scheduled; if it throws, control
                // falls back to the MainActivity path.
                curLinkItem.goTarget(LoadingActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                goMainActivity();
                return;
            }
            goCertificationActivity(curLinkItem);
        } else {
            goMainActivity();
        }
    }

    private void goCertificationActivity(final CommonLinkItem linkItem) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mIsExit) {
                    finish();
                }
            }
        }, 1000);
    }

    private void goMainActivity() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mIsExit) {
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mIsExit = true;
        }
        // Returns the default result, so the normal back handling still runs after the flag is
        // set.
        return super.onKeyDown(keyCode, event);
    }
}
