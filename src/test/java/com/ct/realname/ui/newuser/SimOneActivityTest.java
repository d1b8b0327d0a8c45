/*
 * Runs the shared helpers of SimCertificationActivityTest against SimOneActivity in mode "0": the
 * hidden-digit groups for a 19-digit and an 18-digit number, a refusal for wrong digits, and a
 * pass that opens IDCardActivity. Unlike SimCertificationActivity, the record stored on a pass
 * holds the four digits typed, not the whole number.
 */
package com.ct.realname.ui.newuser;

import com.ct.realname.AppTest;

import org.junit.Test;

import static com.ct.realname.ui.newuser.SimCertificationActivityTest.alert;
import static com.ct.realname.ui.newuser.SimCertificationActivityTest.assertGroups;
import static com.ct.realname.ui.newuser.SimCertificationActivityTest.assertOpensIdCard;
import static com.ct.realname.ui.newuser.SimCertificationActivityTest.assertStored;
import static com.ct.realname.ui.newuser.SimCertificationActivityTest.open;
import static com.ct.realname.ui.newuser.SimCertificationActivityTest.submit;
import static com.ct.realname.ui.newuser.SimCertificationActivityTest.submitRefused;
import static com.ct.realname.ui.newuser.SimCertificationActivityTest.typeDigits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Issue 8 job 4 on SimOneActivity, the SIM check CertificationFragment opens for orders of other kinds. */
public class SimOneActivityTest extends AppTest {

    @Test
    public void hiddenDigitsPassOpensIdCard() {
        SimOneActivity sim = open(SimOneActivity.class, "19900000003", "RN2503000003", "8986032560840182247", "0");
        assertGroups(sim, "8986", "0325", "60840", "47");

        // 18 digits: the 13th-16th are hidden
        sim = open(SimOneActivity.class, "19900000004", "RN2503000004", "898603257174820260", "0");
        // For 898603257174820260 the hidden 13th to 16th digits are 8202, so "8203" below is
        // refused and "8202" passes.
        assertGroups(sim, "8986", "0325", "7174", "60");
        assertEquals("请输入SIM卡号", submitRefused(sim));

        typeDigits(sim, "8203");
        assertNull(submit(sim));
        assertEquals("SN/ICCID号码不正确，请核对卡片上的号码", alert(sim));

        // this screen stores the digits typed as the order's ICCID (see its class comment)
        typeDigits(sim, "8202");
        long from = System.currentTimeMillis();
        assertOpensIdCard(submit(sim), "RN2503000004", "", "");
        // The stored ICCID is "8202", the typed digits, where SimCertificationActivity stores the
        // whole number.
        assertStored("RN2503000004", "8202", "", from);
    }
}
