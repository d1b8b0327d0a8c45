/*
 * Checks the result screens reached after verification, activation, refund and business steps.
 * Each screen is started with extras built by to(), its texts and panels are read, and its button
 * is clicked to see which screen comes next. Order state comes from OrderSteps through login and
 * the MyICCIDDao entries, which decide whether a retry returns to the SIM step or goes straight to
 * the ID card step.
 */
package com.ct.realname.ui.Result;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.ui.idcard.IDCardActivity;
import com.ct.realname.ui.kefu.KefuWeb;
import com.ct.realname.ui.newuser.OrderSteps;
import com.ct.realname.ui.newuser.SimCertificationActivity;
import com.ct.realname.ui.newuser.SimOneActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultScreensTest extends OrderSteps {

    private static final String TIME = "2025-03-27 08:18:00";

    /**
     * Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static Intent to(Class<? extends Activity> screen, String... extras) {
        Intent intent = new Intent(app(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** Clicks the button and gives the one screen it opens. */
    private static Intent click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // getNextStartedActivity takes and removes the most recently started intent. When a click
        // starts two screens, this returns the later one and the earlier one stays queued.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(next != null);
        return next;
    }

    private static void assertOpens(Class<?> expected, Intent next) {
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    private static Intent assertTabOne(Activity screen, int button) {
        Intent next = click(screen, button);
        assertOpens(MainActivity.class, next);
        // A default of -1 makes a missing tabFlag fail.
        assertEquals(1, next.getIntExtra("tabFlag", -1));
        assertTrue(screen.isFinishing());
        return next;
    }

    @Test
    public void verifyAndCheckScreensShowTheirTextsAndGoBackToTabOne() {
        // The stored phone, not an extra, fills the success screen's number field.
        SharePreferencePersistance.writeConfig(app(), "phone", "19900001506");
        VerifySuccessActivity success = start(VerifySuccessActivity.class,
                to(VerifySuccessActivity.class, "time", TIME, "innerTitle", "实名认证成功", "innerText", "请重启手机。"));
        View root = success.getWindow().getDecorView();
        // Time and innerTitle are joined by one newline.
        assertEquals(TIME + "\n实名认证成功", text(root, R.id.tv_activation_success_time));
        assertEquals("请重启手机。", text(root, R.id.errtext));
        assertEquals("19900001506", text(root, R.id.et_phone_number));
        MainActivity home = start(MainActivity.class, assertTabOne(success, R.id.success_orange_btn));
        assertEquals(1, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());

        // The busy screen needs no extras; only its button is checked.
        assertTabOne(start(VerifyBusyActivity.class, to(VerifyBusyActivity.class)), R.id.busy_orange_btn);

        NeedRengongActivity manual = start(NeedRengongActivity.class,
                to(NeedRengongActivity.class, "errortitle", TIME + "人工核查不通过", "errortext", "请重新认证。", "phone", "19900001538"));
        assertEquals(TIME + "人工核查不通过", text(manual.getWindow().getDecorView(), R.id.errtitle));
        assertEquals("请重新认证。", text(manual.getWindow().getDecorView(), R.id.errdescription));
        assertTabOne(manual, R.id.fail_orange_btn);

        // With the stored phone empty, the number field is hidden. It is GONE on the recheck
        // screen even though a mobile extra is given, and INVISIBLE on the success screen.
        SharePreferencePersistance.writeConfig(app(), "phone", "");
        RecheckingActivity review = start(RecheckingActivity.class,
                to(RecheckingActivity.class, "errortitle", TIME + "人工核查中", "errortext", "结果将以短信通知。", "mobile", "19900001539"));
        assertEquals(TIME + "人工核查中", text(review.getWindow().getDecorView(), R.id.errtitle));
        assertEquals("结果将以短信通知。", text(review.getWindow().getDecorView(), R.id.errtext));
        assertEquals(View.GONE, review.findViewById(R.id.et_phone_number).getVisibility());
        assertTabOne(review, R.id.button);

        success = start(VerifySuccessActivity.class, to(VerifySuccessActivity.class, "time", TIME));
        assertEquals(View.INVISIBLE, success.findViewById(R.id.et_phone_number).getVisibility());
    }

    @Test
    public void drawbackAndBusinessScreensShowTheirStateAndGoHome() {
        // Each row holds the screen class, the status extra, the one panel that status shows, the
        // view holding the time, and the confirm button.
        Object[][] cases = {
                {GoDrawback.class, "0", R.id.drawBack_success, R.id.tv_drawBack_success_time, R.id.drawBack_OK},
                {GoDrawback.class, "1", R.id.drawBack_fail, R.id.tv_drawBack_fail_time, R.id.drawBack_OK2},
                {GoDrawback.class, "2", R.id.drawBack_ing, R.id.tv_drawBack_ing_time, R.id.drawBack_OK3},
                {GoBussinessActivating.class, "0", R.id.activating, R.id.tv_going_time, R.id.activating_OK},
                {GoBussinessActivating.class, "1", R.id.activate, R.id.tv_success_time, R.id.activating_OK},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) c[0];
            Activity screen = start(type, to(type, "time", TIME, "status", (String) c[1]));
            int shown = 0;
            // All five panel ids are tried on every screen. findViewById gives null for ids
            // outside the layout, so exactly one visible panel is required for both kinds of
            // screen.
            for (int panel : new int[]{R.id.drawBack_success, R.id.drawBack_fail, R.id.drawBack_ing, R.id.activate, R.id.activating}) {
                View v = screen.findViewById(panel);
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    assertEquals(c[2], panel);
                    shown++;
                }
            }
            assertEquals(1, shown);
            assertEquals(TIME, text(screen.getWindow().getDecorView(), (Integer) c[3]));
            Intent next = click(screen, (Integer) c[4]);
            assertOpens(MainActivity.class, next);
            // These screens go home without tabFlag, unlike the verify screens, which open tab 1.
            assertFalse(next.hasExtra("tabFlag"));
            assertTrue(screen.isFinishing());
        }

        GotoyingyetingActivity hall = start(GotoyingyetingActivity.class, to(GotoyingyetingActivity.class,
                "errortitle", "请到营业厅办理", "errortext", "请携带身份证原件。", "time", TIME, "mobile", "19900000509"));
        View root = hall.getWindow().getDecorView();
        assertEquals("请到营业厅办理", text(root, R.id.errtitle));
        assertEquals("请携带身份证原件。", text(root, R.id.errtext));
        assertEquals(TIME, text(root, R.id.time));
        // This screen's confirm button finishes it and opens nothing.
        hall.findViewById(R.id.activating_OK).performClick();
        assertTrue(hall.isFinishing());
        assertNull(shadowOf(hall).getNextStartedActivity());
    }

    @Test
    public void failScreensRetryTheSimStepOrTheIdStepWithinTheHour() {
        Order checked = new Order("19900001504", "RN2503000009", "8986032597875606211", "99877067");
        Order unchecked = new Order("19900001538", "RN2503000010", "8986032599820454796", "81033962");
        // The logged-in order has no saved SIM check, so the retry starts again at SimOneActivity
        // with that order.
        login(unchecked);
        VerifyFailActivity fail = start(VerifyFailActivity.class,
                to(VerifyFailActivity.class, "time", TIME, "innerTitle", "实名认证失败", "innerText", "比对未通过。"));
        // Three newlines separate time and title on this screen.
        assertEquals(TIME + "\n\n\n实名认证失败", text(fail.getWindow().getDecorView(), R.id.tv_activation_time));
        assertEquals("比对未通过。", text(fail.getWindow().getDecorView(), R.id.des_details));
        Intent next = click(fail, R.id.fail_orange_btn);
        assertOpens(SimOneActivity.class, next);
        assertEquals(unchecked.orderId, next.getStringExtra("orderId"));
        assertEquals(unchecked.simCardNo, next.getStringExtra("simCardNo"));
        // A stored type of "2" switches the retry to SimCertificationActivity and is passed on as
        // isXiaoBai.
        SharePreferencePersistance.writeConfig(app(), "type", "2");
        next = click(start(VerifyFailActivity.class, to(VerifyFailActivity.class, "time", TIME)), R.id.fail_orange_btn);
        assertOpens(SimCertificationActivity.class, next);
        assertEquals("2", next.getStringExtra("isXiaoBai"));

        NumberActivationActivity failed = start(NumberActivationActivity.class, to(NumberActivationActivity.class,
                "time", TIME, "status", "1", "innerTitle", "号码激活失败", "innerText", "请重新进行实名认证。", "mobile", unchecked.mobile));
        View root = failed.getWindow().getDecorView();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.sv_fail).getVisibility());
        assertEquals(TIME, text(root, R.id.tv_fail_time));
        assertEquals("号码激活失败", text(root, R.id.des_title));
        assertEquals("请重新进行实名认证。", text(root, R.id.des_details));
        assertOpens(SimCertificationActivity.class, click(failed, R.id.orange_btn2));     // the last one started, on top
        // The same click started MainActivity before SimCertificationActivity, so MainActivity is
        // still queued.
        assertOpens(MainActivity.class, shadowOf(failed).getNextStartedActivity());
        assertTrue(failed.isFinishing());

        // the SIM check passed a minute ago: saved as SimOneActivity / SimCertificationActivity save it
        login(checked);
        MyICCIDDao dao = MyICCIDDao.getInstance();
        dao.updateICCID(checked.orderId, checked.simCardNo);
        dao.updatePuk(checked.orderId, checked.puk);
        // A save time one minute old, in epoch milliseconds as a string, falls inside the window
        // the test name gives as an hour, so the retry skips the SIM step.
        dao.updateSaveTime(checked.orderId, (System.currentTimeMillis() - 60000) + "");
        fail = start(VerifyFailActivity.class, to(VerifyFailActivity.class, "time", TIME));
        next = click(fail, R.id.fail_orange_btn);
        assertOpens(IDCardActivity.class, next);
        assertEquals(checked.orderId, next.getStringExtra("orderId"));
        // The saved ICCID and PUK travel on as iccId and puk.
        assertEquals(checked.simCardNo, next.getStringExtra("iccId"));
        assertEquals(checked.puk, next.getStringExtra("puk"));
        assertTrue(fail.isFinishing());
        failed = start(NumberActivationActivity.class, to(NumberActivationActivity.class, "time", TIME, "status", "1"));
        next = click(failed, R.id.orange_btn2);
        assertOpens(IDCardActivity.class, next);
        assertEquals(checked.orderId, next.getStringExtra("orderId"));
        // Here too the click also started MainActivity, queued beneath IDCardActivity.
        assertOpens(MainActivity.class, shadowOf(failed).getNextStartedActivity());
    }

    @Test
    public void activatedNumberConfirmLeavesTheApp() {
        VerifyBusyActivity earlier = start(VerifyBusyActivity.class, to(VerifyBusyActivity.class));
        NumberActivationActivity done = start(NumberActivationActivity.class,
                to(NumberActivationActivity.class, "time", TIME, "status", "0", "mobile", "19900000505"));
        assertEquals(View.VISIBLE, done.findViewById(R.id.sv_success).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.sv_fail).getVisibility());
        assertEquals(TIME, text(done.getWindow().getDecorView(), R.id.tv_activation_time));
        // Status 0 shows the success panel, whose download button opens a web page through
        // ACTION_VIEW.
        Intent download = click(done, R.id.btn_load);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://wapzt.189.cn/xiazai?channelid=2", download.getDataString());

        // Confirming finishes this activity and the earlier one and opens nothing, which leaves
        // the app.
        done.findViewById(R.id.orange_btn).performClick();
        assertTrue(done.isFinishing());
        assertTrue(earlier.isFinishing());
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    @Test
    public void keysOtherThanBackGoToTheSystem() {
        VerifyBusyActivity busy = start(VerifyBusyActivity.class, to(VerifyBusyActivity.class));
        // Volume returns false so the system handles it. Back returns true without finishing, so
        // it is swallowed.
        assertFalse(busy.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(busy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(busy.isFinishing());
    }

    @Test
    public void onlineServiceOpensKefuWithTheScreensCodeAndNumber() {
        // Each row holds a started screen, the code it must pass to KefuWeb, and the number
        // expected as phone. The recheck row gives both phone and mobile extras and expects
        // mobile.
        Object[][] cases = {
                {start(GoDrawback.class, to(GoDrawback.class, "status", "1", "mobile", "19900000533")), "533", "19900000533"},
                {start(GotoyingyetingActivity.class, to(GotoyingyetingActivity.class, "mobile", "19900000509")), "509", "19900000509"},
                {start(NeedRengongActivity.class, to(NeedRengongActivity.class, "phone", "19900000538")), "538", "19900000538"},
                {start(RecheckingActivity.class, to(RecheckingActivity.class, "phone", "19900000000", "mobile", "19900000539")), "539", "19900000539"},
                {start(NumberActivationActivity.class, to(NumberActivationActivity.class, "status", "1", "mobile", "19900000502")), "502", "19900000502"},
        };
        for (Object[] c : cases) {
            Activity screen = (Activity) c[0];
            Intent next = click(screen, R.id.onlinebutton);
            assertOpens(KefuWeb.class, next);
            assertEquals(c[1], next.getStringExtra("code"));
            assertEquals(c[2], next.getStringExtra("phone"));
            // Opening online service leaves the result screen in place.
            assertFalse(screen.isFinishing());
        }
    }
}
