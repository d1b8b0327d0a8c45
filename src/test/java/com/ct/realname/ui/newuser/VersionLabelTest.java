/*
 * Checks that the version label on MainActivity's tab "0" shows no toast for 20 taps and shows the
 * version, channel and switch values on the 21st.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.view.View;

import com.ct.realname.AppTest;
import com.ct.realname.MainActivity;
import com.ct.realname.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The 实名认证 tab's version label: the 21st tap shows the version, channel and log switch. */
public class VersionLabelTest extends AppTest {

    @Test
    public void twentyFirstTapShowsTheVersionInfo() {
        MainActivity main = start(MainActivity.class, new Intent());
        View label = main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.version);
        // Cleared so that toasts from startup can't count as an answer to these taps.
        ShadowToast.reset();
        for (int i = 0; i < 20; i++) label.performClick();
        assertNull(ShadowToast.getLatestToast());
        label.performClick();
        // The expected text is fixed, so changing any shown version value or switch means changing
        // this string too.
        assertEquals("版本号:300\n版本名:3.0.0\n渠道号:0\nLog开关:true\n通讯环境:生产环境\n异常捕获开关:false",
                ShadowToast.getTextOfLatestToast());
    }
}
