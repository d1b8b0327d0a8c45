/*
 * Inflates a download prompt into this RelativeLayout. Pressing its button records a tracking
 * action and asks the system to open a fixed web address.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ct.realname.R;
import com.ct.realname.helper.TrackingHelper;

public class LoadApp extends RelativeLayout {
    private Context mContext;

    private Button mBtn;

    public LoadApp(Context context) {
        super(context);
        // Must be set before createView, which uses it to get the inflater and, later, to start
        // the activity.
        mContext = context;
        createView();
    }

    public LoadApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        createView();
    }

    private void createView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.download_app, this);

        mBtn = (Button) findViewById(R.id.btn_load);
        mBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is tracked before the intent is started, so it is recorded even if no
                // app opens the address.
                TrackingHelper.trkAppAction("立即下载");
                Uri uri = Uri
                        .parse("http://apps.example/xiazai?channelid=2");
                // ACTION_VIEW with this address hands it to whichever installed app handles such
                // links.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        });
    }

}
