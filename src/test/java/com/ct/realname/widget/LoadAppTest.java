package com.ct.realname.widget;

import android.app.Activity;
import android.content.Intent;

import com.ct.realname.AppTest;
import com.ct.realname.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

/** The download banner opens the client's download page. */
public class LoadAppTest extends AppTest {

    @Test
    public void buttonOpensTheDownloadLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoadApp banner = new LoadApp(host);
        host.setContentView(banner);
        assertEquals("立即下载", text(banner, R.id.btn_load));
        banner.findViewById(R.id.btn_load).performClick();
        Intent open = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://apps.example/xiazai?channelid=2", open.getDataString());
    }
}
