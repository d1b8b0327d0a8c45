/*
 * Drives the JD card flow under Robolectric. openPage types a 19-digit ICCID into JDActivity,
 * follows the intent it starts and opens JDWeb with that same intent. The tests then call JDWeb's
 * bridge methods directly and read back the javascript: URL that JDWeb loads into its WebView.
 * handedToPage unwraps that URL into JSON, and assertPicture compares the Base64 data in it byte
 * for byte with a file under stubs/capture. The failure test points the capture.dir system
 * property at an empty temporary folder for a single call, then restores it so later tests still
 * find their files.
 */
package com.ct.realname.ui.kefu;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ct.realname.AppTest;
import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.constants.Global;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** JD card: JDActivity takes the ICCID, JDWeb opens the JD page and answers its bridge calls with the capture stand-in. */
public class JDTest extends AppTest {

    /**
     * Exactly 19 digits, the length JDActivity accepts; iccidOfOtherLengthToasts drops the first
     * character to get an 18-digit value that it refuses.
     */
    private static final String ICCID = "8986032548606595108";

    /**
     * JUnit gives each test a new, empty directory and deletes it afterwards, so the failure test
     * never sees leftover files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Asserts that JDActivity started JDWeb before opening it, and reuses the recorded intent so
     * JDWeb gets whatever extras JDActivity put on it.
     */
    private static JDWeb openPage() {
        JDActivity jd = start(JDActivity.class, new Intent());
        ((EditText) jd.findViewById(R.id.et_iccid)).setText(ICCID);
        jd.findViewById(R.id.next).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not return it again.
        Intent next = Shadows.shadowOf(jd).getNextStartedActivity();
        assertEquals(JDWeb.class.getName(), next.getComponent().getClassName());
        return start(JDWeb.class, next);
    }

    private static String loaded(JDWeb web) {
        // Only the most recent URL is kept, so each bridge answer overwrites the one before and
        // must be read before the next getPicN call.
        return Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Runs the capture stand-in's answer and returns the JSON the page gets through hybrid.uploadPicN. */
    private static JsonObject handedToPage(JDWeb web, int n) {
        // Runs the tasks queued on the main looper, so an answer queued there has reached the
        // WebView before the URL is read.
        ShadowLooper.idleMainLooper();
        String url = loaded(web);
        // For n = 1 the prefix is "javascript:hybrid.uploadPic1('"; cutting it and the closing
        // "')" (two characters) leaves only the JSON that sits between the quotes.
        String prefix = "javascript:hybrid.uploadPic" + n + "('";
        // Passes the URL as the message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        return JsonParser.parseString(url.substring(prefix.length(), url.length() - 2)).getAsJsonObject();
    }

    private static void assertPicture(String file, JsonObject answer) throws Exception {
        // Status "0" marks a delivered picture, as opposed to the "1" in
        // failedFaceCaptureTellsThePage.
        assertEquals("0", answer.get("status").getAsString());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/capture", file)),
                Base64.decode(answer.get("data").getAsString(), Base64.DEFAULT));
    }

    @Test
    public void iccidOpensPageWhoseBridgeHandsBackThePictures() throws Exception {
        JDWeb web = openPage();
        // Checks the query only as far as version=; the version value itself is left open.
        assertTrue(loaded(web).startsWith(Global.JDurl + "?iccid=" + ICCID + "&clientType=2&type=1&version="));

        // The one-argument form leaves the back arrow INVISIBLE, which keeps its space in the bar;
        // the two-argument form with "1" makes it VISIBLE.
        web.setTitleName("号卡实名验证");
        assertEquals("号卡实名验证", text(web.findViewById(R.id.titleBar), R.id.titlebar_title));
        assertEquals(View.INVISIBLE, web.findViewById(R.id.titlebar_back).getVisibility());
        web.setTitleName("上传照片", "1");
        assertEquals("上传照片", text(web.findViewById(R.id.titleBar), R.id.titlebar_title));
        assertEquals(View.VISIBLE, web.findViewById(R.id.titlebar_back).getVisibility());

        // getPic1 and getPic2 take an empty argument, while getPic3 gets the holder's name and
        // cardid as JSON; each answer is checked before the next call because only the last URL
        // survives.
        web.getPic1("");
        assertPicture("front.jpg", handedToPage(web, 1));
        web.getPic2("");
        assertPicture("back.jpg", handedToPage(web, 2));
        web.getPic3("{\"name\":\"田建设\",\"cardid\":\"440106197708141333\"}");
        assertPicture("face.jpg", handedToPage(web, 3));

        web.alertError("未查询到该ICCID对应的订单");
        assertEquals("未查询到该ICCID对应的订单", ShadowToast.getTextOfLatestToast());

        // goHome must open MainActivity on tab 1 and finish JDWeb; the -1 default makes a missing
        // tabFlag fail the check.
        web.goHome();
        Intent home = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("tabFlag", -1));
        assertTrue(web.isFinishing());
    }

    @Test
    public void linkToAnotherSiteOpensOutsideThePage() {
        JDWeb web = openPage();
        WebView view = (WebView) web.findViewById(R.id.webView);
        // A URL on the JD site returns false, so the WebView loads it itself; a link to another
        // host returns true and is handed to a new activity whose data is that URL.
        assertFalse(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Global.JDurl + "?step=2"));
        assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/help"));
        assertEquals("http://other.example/help", Shadows.shadowOf(web).getNextStartedActivity().getDataString());
    }

    @Test
    public void iccidOfOtherLengthToasts() {
        JDActivity jd = start(JDActivity.class, new Intent());
        ((EditText) jd.findViewById(R.id.et_iccid)).setText(ICCID.substring(1));
        // Both the 18-digit value and the empty field toast, which gives a count of two, and no
        // activity is started.
        jd.findViewById(R.id.next).performClick();
        assertEquals("请输入19位的iccid", ShadowToast.getTextOfLatestToast());
        ((EditText) jd.findViewById(R.id.et_iccid)).setText("");
        jd.findViewById(R.id.next).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(Shadows.shadowOf(jd).getNextStartedActivity());
    }

    @Test
    public void failedFaceCaptureTellsThePage() throws Exception {
        JDWeb web = openPage();
        // The previous value is saved so the finally block can restore it, or clear the property
        // if it was unset, leaving other tests unaffected.
        String before = System.getProperty("capture.dir");
        System.setProperty("capture.dir", temp.getRoot().getPath());
        try {
            // Only this call runs while capture.dir points at the empty folder; the property is
            // put back before the queued answer is read.
            web.getPic3("{\"name\":\"田建设\",\"cardid\":\"440106197708141333\"}");
        } finally {
            if (before == null) System.clearProperty("capture.dir");
            else System.setProperty("capture.dir", before);
        }
        JsonObject answer = handedToPage(web, 3);
        // With no picture to read, the page gets status "1" and an empty data string.
        assertEquals("1", answer.get("status").getAsString());
        assertEquals("", answer.get("data").getAsString());
    }
}
