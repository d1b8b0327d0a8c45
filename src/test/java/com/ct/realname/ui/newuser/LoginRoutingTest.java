/*
 * Logs in from tabs 0 and 1 of MainActivity and checks where each server answer leads. login
 * fetches a code for the number, types the number and code, taps startCertification and returns
 * the activity intent MainActivity starts. The answer is chosen by the number: SCREENS rows map
 * each turnCode to a screen class plus one extra to check, and TOASTS rows only toast. Pending
 * orders depend on MyICCIDDao's stored check time: a SIM check within the hour skips to
 * IDCardActivity, while an older one reopens a SIM screen. Each case starts a fresh MainActivity
 * so that the 5 s image-code limit does not block the next fetch.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.ui.Result.GoBussinessActivating;
import com.ct.realname.ui.Result.GoDrawback;
import com.ct.realname.ui.Result.GotoyingyetingActivity;
import com.ct.realname.ui.Result.NeedRengongActivity;
import com.ct.realname.ui.Result.NumberActivationActivity;
import com.ct.realname.ui.Result.RecheckingActivity;
import com.ct.realname.ui.Result.VerifyFailActivity;
import com.ct.realname.ui.Result.VerifyLoadingActivity;
import com.ct.realname.ui.Result.VerifySuccessActivity;
import com.ct.realname.ui.idcard.IDCardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** Issue 8, job 3: login from the 实名认证 (tab 0) and 激活查询 (tab 1) tabs and where each answer leads. */
public class LoginRoutingTest extends MainTabTest {

    /**
     * turnCode (the order 19900000<code> answers it at login; for 503 the order 19900009503, which
     * stays activating whatever other tests poll), the screen it opens, and one extra that screen reads.
     */
    private static final Object[][] SCREENS = {
            {"9503", VerifyLoadingActivity.class, "orderId", "RN2503000014"},
            {"505", NumberActivationActivity.class, "status", "0"},
            {"502", NumberActivationActivity.class, "status", "1"},
            {"506", VerifySuccessActivity.class, "phoneNum", "19900000506"},
            {"542", VerifySuccessActivity.class, "phoneNum", "19900000542"},
            {"504", VerifyFailActivity.class, "innerTitle", "实名认证失败"},
            {"543", VerifyFailActivity.class, "innerTitle", "证件信息审核未通过"},
            {"531", GoDrawback.class, "status", "2"},
            {"532", GoDrawback.class, "status", "0"},
            {"533", GoDrawback.class, "status", "1"},
            {"540", GoDrawback.class, "status", "2"},
            {"534", GoBussinessActivating.class, "status", "0"},
            {"535", GoBussinessActivating.class, "status", "1"},
            {"536", GoBussinessActivating.class, "status", "0"},
            {"509", GotoyingyetingActivity.class, "errortext", "该订单需携带本人有效证件到营业厅办理激活。"},
            {"538", NeedRengongActivity.class, "errortext", "经人工核查，证件信息与订单不符，请重新认证或到营业厅办理。"},
            {"539", RecheckingActivity.class, "errortext", "您的资料已转人工核查，结果将以短信通知。"},
    };

    /** Numbers whose answer only toasts: 541, 508, 415 (no order) and 537, a code the app does not know. */
    private static final String[][] TOASTS = {
            {"19900000541", "您的订单不符合激活条件"},
            {"19900000508", "该号码已超过电子渠道激活时间"},
            {"19900000415", "未查询到订单,请确认号码是否正确"},
            {"19900000999", "服务器返回错误码异常:537"},
    };

    private static final String ORDER3 = "RN2503000003";
    /**
     * One minute in milliseconds; 61 and 59 of them fall on either side of the one-hour limit.
     */
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void eachTurnCodeLandsOnItsScreen() {
        for (Object[] row : SCREENS) {
            startMain();
            for (int tab = 0; tab < 2; tab++) {
                String code = (String) row[0];
                // Pads the code up to 11 digits: "505" keeps 11 - 3 = 8 characters of the prefix,
                // giving "19900000505", and "9503" keeps 7, giving "19900009503".
                String mobile = "19900000".substring(0, 11 - code.length()) + code;
                Intent next = login(openTab(tab), mobile);
                // Names the row and the tab in the failure message.
                String where = "turnCode " + row[0] + " on tab " + tab;
                assertEquals(where, ((Class<?>) row[1]).getName(), next.getComponent().getClassName());
                assertEquals(where, row[3], next.getStringExtra((String) row[2]));
            }
        }
    }

    @Test
    public void refusedOrdersAndUnknownCodeToast() {
        for (String[] row : TOASTS) {
            startMain();
            for (int tab = 0; tab < 2; tab++) {
                View root = openTab(tab);
                // Records the toast count first, so that waitFor ends on a new toast and not on
                // one left over from the previous row.
                int shown = ShadowToast.shownToastCount();
                submit(root, row[0], fetchCode(root, row[0]));
                waitFor(() -> ShadowToast.shownToastCount() > shown);
                assertEquals(row[1], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void pendingOrderOpensSimScreenOrIdCardWithinTheHour() {
        // number, order, isXiaoBai, SIM screen
        String[][] pending = {{"19900000001", "RN2503000001", "1", SimCertificationActivity.class.getName()},
                {"19900000002", "RN2503000002", "2", SimCertificationActivity.class.getName()},
                {"19900000003", ORDER3, "0", SimOneActivity.class.getName()},
                // an answer without isXiaoBai goes to SimOneActivity as the other kinds do
                {"19900000010", "RN2503000037", null, SimOneActivity.class.getName()}};
        // Holds each order's stored SIM check (the ICCID digits and a save time) that login
        // compares against the one-hour limit.
        MyICCIDDao dao = MyICCIDDao.getInstance();
        for (int tab = 0; tab < 2; tab++) {
            for (String[] order : pending) {
                // a SIM check more than an hour ago (another test's, or this one's below) does not count
                dao.updateSaveTime(order[1], String.valueOf(System.currentTimeMillis() - 61 * MINUTE));
                startMain();
                Intent next = login(openTab(tab), order[0]);
                assertEquals(order[3], next.getComponent().getClassName());
                // In the last row order[2] is null, so the isXiaoBai extra must be absent.
                assertEquals(order[1], next.getStringExtra("orderId"));
                assertEquals(order[2], next.getStringExtra("isXiaoBai"));
            }

            // what SimOneActivity keeps after a passed check 59 minutes ago: the four typed digits, no PUK
            dao.updateICCID(ORDER3, "1822");
            dao.updateSaveTime(ORDER3, String.valueOf(System.currentTimeMillis() - 59 * MINUTE));
            startMain();
            Intent next = login(openTab(tab), "19900000003");
            assertEquals(IDCardActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(ORDER3, next.getStringExtra("orderId"));
            // Although only four digits were stored, the intent carries a full 19-digit iccId and
            // an empty puk.
            assertEquals("8986032560840182247", next.getStringExtra("iccId"));
            assertEquals("", next.getStringExtra("puk"));
        }
        // the local database outlives the test: leave no fresh check behind for later logins
        dao.updateSaveTime(ORDER3, String.valueOf(System.currentTimeMillis() - 61 * MINUTE));
    }

    @Test
    public void wrongCodeOrNumberIsRefused() throws InterruptedException {
        // A number that toasts at login, so a correct code would never open a screen here.
        String mobile = "19900000541";
        for (int tab = 0; tab < 2; tab++) {
            startMain();
            View root = openTab(tab);
            String code = fetchCode(root, mobile);
            ImageView picture = (ImageView) root.findViewById(R.id.imgCode);
            Drawable before = picture.getDrawable();

            // the field takes at most 11 digits, so only a short number can be typed
            submit(root, mobile.substring(1), code);
            assertEquals(main.getString(R.string.check_phonenum), ShadowToast.getTextOfLatestToast());
            // A blank code is refused on the screen with check_code; after the 200 ms wait the
            // server's code is unchanged, showing nothing was sent.
            submit(root, mobile, " ");
            assertEquals(main.getString(R.string.check_code), ShadowToast.getTextOfLatestToast());
            Thread.sleep(200);
            assertEquals("nothing was sent", code, server().lastCode(mobile));

            // The wrong code "1111" is refused by the server, and the app then fetches a new
            // picture. The wait ends once the drawable is replaced and the server holds a code,
            // which must differ from the old one and leave the input cleared.
            submit(root, mobile, "1111");
            waitFor(() -> picture.getDrawable() != before && server().lastCode(mobile) != null);
            assertEquals("图形验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
            assertEquals("", ((TextView) root.findViewById(R.id.inputCode)).getText().toString());
            assertNotEquals(code, server().lastCode(mobile));
        }
    }

    /** Fetches a code for the number, types it and starts; returns the screen the answer opens. */
    private Intent login(View root, String mobile) {
        submit(root, mobile, fetchCode(root, mobile));
        // Fails when the answer opens no activity, for example when it only toasts.
        Intent next = nextStarted();
        assertNotNull(next);
        return next;
    }

    /**
     * Types both fields and taps startCertification without waiting, so callers wait for any toast
     * or started screen themselves.
     */
    private static void submit(View root, String mobile, String code) {
        type(root, R.id.phoneNumber, mobile);
        type(root, R.id.inputCode, code);
        root.findViewById(R.id.startCertification).performClick();
    }
}
