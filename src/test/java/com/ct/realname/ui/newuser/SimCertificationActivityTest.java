/*
 * Tests of SimCertificationActivity's SIM-number check against server(), in three modes chosen by
 * the isXiaoBai extra. "1" takes the whole number plus a PUK, "2" shows the number with four
 * digits hidden and asks for those and a PUK, and any other value asks for the hidden digits only.
 * The static helpers open the screen, type, submit and check the stored record. SimOneActivityTest
 * imports them, so changing one changes both classes. A passing check must open IDCardActivity and
 * save a record through MyICCIDDao.
 */
package com.ct.realname.ui.newuser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ct.realname.AppTest;
import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.ui.idcard.IDCardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 8 job 4 on SimCertificationActivity: the SIM check of modes 1 (whole number), 2 and other (hidden digits). */
public class SimCertificationActivityTest extends AppTest {

    /** Opens the screen mid-flow with a valid token, with the extras CertificationFragment gives it. */
    static <T extends Activity> T open(Class<T> screen, String mobile, String orderId, String simCardNo, String isXiaoBai) {
        // The valid token is written before the screen starts, because the check request sends it.
        SharePreferencePersistance.writeConfig(RuntimeEnvironment.getApplication(), "Last_Token", server().tokenFor(mobile));
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        bundle.putString("simCardNo", simCardNo);
        bundle.putString("isXiaoBai", isXiaoBai);
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle));
    }

    /** Types one digit into each of the InputView's four boxes. */
    static void typeDigits(Activity screen, String digits) {
        // digits needs at least four characters; each box gets one, e.g. "0331" puts 0, 3, 3 and 1
        // in boxes one to four, and a shorter string makes substring throw.
        int[] boxes = {R.id.et_sn1, R.id.et_sn2, R.id.et_sn3, R.id.et_sn4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
        }
    }

    /** Taps 确定 and waits for the server's answer (the progress dialog gone); returns the screen started, if any. */
    static Intent submit(Activity screen) {
        screen.findViewById(R.id.btn_sim).performClick();
        // Taken right after the click: asserting it shows proves a request began, and its closing
        // marks that the answer has been handled.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        // Null when the answer started no screen, as after a refused check.
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** Taps 确定 where a toast must answer at once, without a request. */
    static String submitRefused(Activity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.btn_sim).performClick();
        // Checked at once, with no waiting: a check refused before any request never starts a
        // screen.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        return waitToast();
    }

    /** The alert's text, which must be showing. */
    static String alert(Activity screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.def_allert).getVisibility());
        return text(screen.getWindow().getDecorView(), R.id.tv_allert);
    }

    /**
     * Compares the shown groups tv1, tv2, tv3 and tv5; for 8986032527081033298 they are 8986,
     * 0325, 27081 and 98.
     */
    static void assertGroups(Activity screen, String one, String two, String three, String five) {
        View root = screen.getWindow().getDecorView();
        assertEquals(one, text(root, R.id.tv1));
        assertEquals(two, text(root, R.id.tv2));
        assertEquals(three, text(root, R.id.tv3));
        assertEquals(five, text(root, R.id.tv5));
    }

    /** The local record of a passed check: ICCID, save time (between from and now) and PUK. */
    static void assertStored(String orderId, String iccId, String puk, long from) {
        MyICCIDDao dao = MyICCIDDao.getInstance();
        assertEquals(iccId, dao.selectIccIdByOrderId(orderId));
        assertEquals(puk, dao.selectPukByOrderId(orderId));
        // The save time is stored as a string of milliseconds; parseLong throws if it isn't
        // numeric.
        long saved = Long.parseLong(dao.selectSaveTimeByOrderId(orderId));
        // Bounded by the caller's timestamp and now, so the record must have been written during
        // this submit.
        assertTrue(saved >= from && saved <= System.currentTimeMillis());
    }

    static void assertOpensIdCard(Intent next, String orderId, String puk, String iccId) {
        assertEquals(IDCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
        assertEquals(puk, next.getStringExtra("puk"));
        assertEquals(iccId, next.getStringExtra("iccId"));
    }

    @Test
    public void wholeNumberAndPukPassOpensIdCard() {
        SimCertificationActivity sim = open(SimCertificationActivity.class, "19900000001", "RN2503000001", "8986032501736867103", "1");
        // In mode "1" the scan button shows and content is hidden, because the whole number is
        // typed or scanned.
        assertEquals(View.VISIBLE, sim.findViewById(R.id.saoyisao).getVisibility());
        assertEquals(View.GONE, sim.findViewById(R.id.content).getVisibility());
        EditText number = (EditText) sim.findViewById(R.id.et_input_iccid);
        EditText puk = (EditText) sim.findViewById(R.id.puk_input);

        // An empty number is refused first, then an empty PUK, so the number is checked before the
        // PUK.
        assertEquals("请输入SIM卡号", submitRefused(sim));
        number.setText("8986032501736867103");
        assertEquals("请输入PUK码", submitRefused(sim));

        puk.setText("98805830");
        // A wrong PUK reaches the server: no screen starts and the alert shows its text.
        assertNull(submit(sim));
        assertEquals("PUK码不正确，请核对卡片上的PUK码", alert(sim));

        long from = System.currentTimeMillis();
        puk.setText("98805834");
        assertOpensIdCard(submit(sim), "RN2503000001", "98805834", "8986032501736867103");
        // After a pass the alert is INVISIBLE, not GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, sim.findViewById(R.id.def_allert).getVisibility());
        assertStored("RN2503000001", "8986032501736867103", "98805834", from);
    }

    @Test
    public void hiddenDigitsAndPuk() {
        // 19 digits: the 14th-17th are hidden
        SimCertificationActivity sim = open(SimCertificationActivity.class, "19900000002", "RN2503000002", "8986032527081033298", "2");
        // 4 + 4 + 5 shown digits, then 4 hidden, then the last 2, make 19; here the hidden ones
        // are 0332, so "0331" below is refused.
        assertGroups(sim, "8986", "0325", "27081", "98");
        assertEquals(View.GONE, sim.findViewById(R.id.et_input_iccid).getVisibility());
        assertEquals(View.VISIBLE, sim.findViewById(R.id.puk_input).getVisibility());
        assertEquals("请输入SIM卡号", submitRefused(sim));
        typeDigits(sim, "0331");
        assertEquals("请输入PUK码", submitRefused(sim));
        ((EditText) sim.findViewById(R.id.puk_input)).setText("45731760");
        assertNull(submit(sim));
        assertEquals("SN/ICCID号码不正确，请核对卡片上的号码", alert(sim));

        // 18 digits: the 13th-16th are hidden; a pass stores the order's whole number
        sim = open(SimCertificationActivity.class, "19900000005", "RN2503000005", "898603256546317914", "2");
        // For 898603256546317914 the groups are 4, 4 and 4 digits, then 4 hidden, then 2: the
        // hidden digits are 3179, which is what is typed.
        assertGroups(sim, "8986", "0325", "6546", "14");
        typeDigits(sim, "3179");
        ((EditText) sim.findViewById(R.id.puk_input)).setText("92154644");
        long from = System.currentTimeMillis();
        // In this mode the iccId extra is empty, while the stored record holds the whole number.
        assertOpensIdCard(submit(sim), "RN2503000005", "92154644", "");
        assertStored("RN2503000005", "898603256546317914", "92154644", from);
    }

    @Test
    public void otherKindTakesDigitsOnly() {
        SimCertificationActivity sim = open(SimCertificationActivity.class, "19900000003", "RN2503000003", "8986032560840182247", "0");
        // The hidden digits of 8986032560840182247 are 1822, the same split as mode "2" for 19
        // digits.
        assertGroups(sim, "8986", "0325", "60840", "47");
        assertEquals(View.GONE, sim.findViewById(R.id.puk_input).getVisibility());
        assertEquals(View.GONE, sim.findViewById(R.id.tv_name).getVisibility());
        assertEquals("请输入SIM卡号", submitRefused(sim));
        typeDigits(sim, "1822");
        long from = System.currentTimeMillis();
        // Both the puk and iccId extras are empty, and the stored PUK is empty too, since this
        // mode asks for none.
        assertOpensIdCard(submit(sim), "RN2503000003", "", "");
        assertStored("RN2503000003", "8986032560840182247", "", from);
    }
}
