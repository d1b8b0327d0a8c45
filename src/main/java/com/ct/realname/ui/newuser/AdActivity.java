/*
 * Full-screen notice that shows a title and a description passed in the launching intent's extras,
 * and closes with no transition animation. onCreate sets the layout, then initData copies the
 * "title" and "desc" extras into fields before initView binds them to the views, so those two
 * calls must stay in that order. The close button and the back key both end the screen with finish
 * followed by overridePendingTransition(0, 0).
 */
package com.ct.realname.ui.newuser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.realname.R;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;

public class AdActivity extends Activity {

    private Button close;

    private TextView bigTitle, desc;

    private String title;

    private String descs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity);
        initData();
        initView();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            descs = extras.getString("desc");
        }
    }

    private void initView() {
        close = (Button) findViewById(R.id.bt_close);
        bigTitle = (TextView) findViewById(R.id.tv_bigTitle);
        desc = (TextView) findViewById(R.id.tv_desc);

        // The title is parsed as HTML and set only when non-empty, so otherwise the layout's own
        // text stays; the description is set as plain text even when the extra is missing.
        if (!TextUtil.isEmptyOrNull(title)) {
            bigTitle.setText(Html.fromHtml(title));
        }
        desc.setText(descs);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }


    /**
     * 通用toast
     *
     * @param context
     * @param info
     */
    public void showToast(Context context, String info) {
        if (context != null) {
            MyToastC.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true for every key, so every key is consumed; only back does anything, and other
     * keys get no default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackExit();
                break;
            default:
                break;
        }
        return true;
    }

    //无过渡动画退出
    private void onBackExit() {
        finish();
        overridePendingTransition(0, 0);
    }

}
