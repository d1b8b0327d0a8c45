/*
 * Checks the image-code picture on tabs 0 to 2 of MainActivity using MainTabTest's helpers. A
 * valid number loads a bitmap. A number the server sends to a web check opens ErrorWeb with a
 * /web/check URL that ErrorWeb loads unchanged. An empty or short number, a missing holder name on
 * tab 2, or a second tap inside 5 s only toasts and sends nothing. fillHolder types the name and
 * ID number that tab 2 needs before any code can be fetched.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.ui.kefu.ErrorWeb;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 8, job 2: the image code on the three tabs of MainActivity. */
public class ImageCodeTest extends MainTabTest {

    /**
     * NUMBER is answered with a picture and code, while WEB_CHECK is answered with a web check
     * page.
     */
    private static final String NUMBER = "19900000415";
    private static final String WEB_CHECK = "19900006667";

    @Test
    public void validNumberShowsPictureAndWebCheckOpensErrorWeb() {
        startMain();
        for (int tab = 0; tab < 3; tab++) {
            View root = openTab(tab);
            fillHolder(root, tab);
            // fetchCode returns the code the server issued, and the picture must then hold a
            // bitmap.
            assertNotNull(fetchCode(root, NUMBER));
            assertTrue(((ImageView) root.findViewById(R.id.imgCode)).getDrawable() instanceof BitmapDrawable);
        }
        // a new MainActivity: its tabs have not asked for a code in the last 5 s
        startMain();
        Intent web = null;
        for (int tab = 0; tab < 3; tab++) {
            View root = openTab(tab);
            fillHolder(root, tab);
            type(root, R.id.phoneNumber, WEB_CHECK);
            root.findViewById(R.id.imgCode).performClick();
            web = nextStarted();
            assertEquals(ErrorWeb.class.getName(), web.getComponent().getClassName());
            // The URL is the failure message, and it must end with the number as the mobile
            // parameter.
            assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/web/check?mobile=" + WEB_CHECK));
        }
        // Only the last tab's intent is opened; ErrorWeb must load its url extra exactly as given.
        ErrorWeb page = start(ErrorWeb.class, web);
        WebView view = (WebView) page.findViewById(R.id.webView);
        assertEquals(web.getStringExtra("url"), Shadows.shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void refusesEmptyOrShortNumberAndSecondTapWithinFiveSeconds() throws InterruptedException {
        startMain();
        for (int tab = 0; tab < 3; tab++) {
            View root = openTab(tab);
            TextView label = (TextView) root.findViewById(R.id.tv_imgCode);

            // The picture and the label are both tapped: an empty number gives phone_num, and ten
            // digits give check_phonenum.
            type(root, R.id.phoneNumber, "");
            root.findViewById(R.id.imgCode).performClick();
            assertEquals(main.getString(R.string.phone_num), ShadowToast.getTextOfLatestToast());
            type(root, R.id.phoneNumber, NUMBER.substring(1));
            label.performClick();
            assertEquals(main.getString(R.string.check_phonenum), ShadowToast.getTextOfLatestToast());
            // Only tab 2 checks the holder's name, after the number passes.
            if (tab == 2) {
                type(root, R.id.phoneNumber, NUMBER);
                label.performClick();
                assertEquals(main.getString(R.string.name), ShadowToast.getTextOfLatestToast());
            }
            // nothing was asked: the label did not turn to "正在获取..."
            assertEquals("获取图形验证码", label.getText().toString());
            assertTrue(label.isEnabled());

            fillHolder(root, tab);
            String code = fetchCode(root, NUMBER);
            // A second tap right after a fetch gives can_getcode; after a 200 ms grace period the
            // server's last code is unchanged, which shows that no request went out.
            root.findViewById(R.id.imgCode).performClick();
            assertEquals(main.getString(R.string.can_getcode), ShadowToast.getTextOfLatestToast());
            Thread.sleep(200);
            assertEquals(code, server().lastCode(NUMBER));
        }
    }

    /** The agreement tab asks for the holder's name and ID number before a code. */
    private static void fillHolder(View root, int tab) {
        if (tab == 2) {
            type(root, R.id.name, "张三");
            type(root, R.id.id_card, "440106199910111890");
        }
    }
}
