/*
 * Checks that the customer-service screen loads the /kefu link from the local test server, built
 * from the phone and code it is given. First it goes through NeedRengongActivity's online button
 * with a phone number, then it opens KefuWeb directly with only a code.
 */
package com.ct.realname.ui.kefu;

import android.content.Intent;
import android.webkit.WebView;

import com.ct.realname.AppTest;
import com.ct.realname.R;
import com.ct.realname.ui.Result.NeedRengongActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class KefuWebTest extends AppTest {

    /**
     * Polls until the WebView has loaded anything, because the URL is null until the backend
     * answer arrives, then returns that first URL.
     */
    private static String loaded(Intent intent) {
        final WebView web = (WebView) start(KefuWeb.class, intent).findViewById(R.id.webView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void loadsTheCustomerLinkTheBackendGivesForThePhoneAndCode() {
        NeedRengongActivity screen = start(NeedRengongActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NeedRengongActivity.class).putExtra("phone", "19900001538"));
        screen.findViewById(R.id.onlinebutton).performClick();
        Intent kefu = shadowOf(screen).getNextStartedActivity();
        String base = "http://127.0.0.1:" + server().port() + "/kefu";
        // An exact match, so the parameter order phoneNbr then type is part of what is checked.
        assertEquals(base + "?phoneNbr=19900001538&type=538", loaded(kefu));

        // a screen that has no number: the backend is asked with "null"
        assertEquals(base + "?phoneNbr=null&type=533", loaded(new Intent(RuntimeEnvironment.getApplication(),
                KefuWeb.class).putExtra("code", "533")));
    }
}
