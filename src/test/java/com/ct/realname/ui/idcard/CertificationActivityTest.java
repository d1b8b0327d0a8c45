/*
 * Walks CertificationActivity through its QR-link flows under Robolectric: front and back card
 * pictures, the name and number checks against the order, the face capture, and the
 * AbilityActivity or LivingFailActivity it opens next. Links come from
 * LoadingActivityTest.certificationFor with a code and a type. Type 23 goes through both card
 * sides, while type 24 starts the face capture at once. Captures are driven by a click followed by
 * a move of the main looper, and pointing the "capture.dir" system property at a folder holding a
 * non-picture face.jpg makes the face step fail.
 */
package com.ct.realname.ui.idcard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ct.realname.AppTest;
import com.ct.realname.LoadingActivityTest;
import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** CertificationActivity after a QR link: card sides and face through the capture stand-in, then AbilityActivity or LivingFailActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CertificationActivityTest extends AppTest {

    /**
     * TemporaryFolder removes its folders after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void grantCapturePermissions() {
        // Granting all three before every test lets a click go straight to the capture;
        // IDCardActivityTest shows the screen asks for the missing permission instead.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Taps a view that starts a card capture; the screen uploads the picture a second after the capture. */
    private static void capture(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The first idle runs what the capture posted for now, and the second moves the clock one
        // second so the delayed upload runs.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The text of the popup the screen shows last, waiting for it. */
    private static String popupText(int id) {
        // The popup appears only after the server's answer comes back, so its text is read once it
        // is showing.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        return text(latestPopup().getContentView(), id);
    }

    private static PopupWindow latestPopup() {
        // This is the latest popup of the whole application, so an earlier popup in the same test
        // is returned until a new one shows.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The screen for an order as a link opens it, with the order's login token stored. */
    private static CertificationActivity open(String mobile, String orderId, String name, String idCard) {
        // The token is stored under "Last_Token" before start, so the screen's requests run under
        // this mobile's login.
        SharePreferencePersistance.writeConfig(RuntimeEnvironment.getApplication(), "Last_Token", server().tokenFor(mobile));
        return start(CertificationActivity.class, new Intent(RuntimeEnvironment.getApplication(), CertificationActivity.class)
                .putExtra("orderId", orderId).putExtra("name", name).putExtra("idCard", idCard));
    }

    @Test
    public void cardSidesAndFaceLeadToBoundOrder() {
        Intent link = LoadingActivityTest.certificationFor("RNQR23A7K2", "23");
        CertificationActivity cert = start(CertificationActivity.class, link);

        // The face capture waits for a back side that the backend found valid.
        cert.findViewById(R.id.btn_negative_recognition).performClick();
        // With no back picture taken yet, the click gives the same expired-or-invalid popup, and
        // no face capture starts.
        assertEquals("身份证已过期或无效，请使用有效期内的身份证重新上传", popupText(R.id.tv_negative_desc));
        // The popup's cancel view closes it and leaves the screen as it was.
        latestPopup().getContentView().findViewById(R.id.image_canel_fail_pass).performClick();
        assertFalse(latestPopup().isShowing());

        capture(cert, R.id.mExampleImageIv);
        waitFor(() -> shown(cert, R.id.ll_success));
        assertEquals("田建设", text(cert.getWindow().getDecorView(), R.id.ed_real_name));
        assertEquals("440106197708141333", text(cert.getWindow().getDecorView(), R.id.tv_positive_idcard));
        assertEquals("XY2503000034", text(cert.getWindow().getDecorView(), R.id.tv_positive_agreementId));

        cert.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shown(cert, R.id.ll_negative));

        capture(cert, R.id.im_negative_mExampleImageIv);
        waitFor(() -> shown(cert, R.id.ll_negative_success));
        assertEquals("2013.08.14-2033.08.14", text(cert.getWindow().getDecorView(), R.id.tv_negative_datetime));

        cert.findViewById(R.id.btn_negative_recognition).performClick();
        // waitStarted returns the first activity the screen starts, here after the face capture.
        Intent result = waitStarted(cert);
        assertEquals(AbilityActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("RN2503000034", result.getStringExtra("orderId"));
        // pids holds one id per picture, comma separated; the type 24 case below shows the order
        // is front, back, face, with nulls for sides not taken.
        String[] pids = result.getStringExtra("pids").split(",");
        assertEquals(3, pids.length);

        AbilityActivity ability = start(AbilityActivity.class, result);
        waitFor(() -> shown(ability, R.id.sv_success));
        assertFalse(shown(ability, R.id.sv_fail));
    }

    @Test
    public void frontOrNameNotOfTheOrderShowsThePopup() {
        Intent link = LoadingActivityTest.certificationFor("RNQR27C3P6", "27");

        // Expected number other than the card's: the screen refuses before asking the backend.
        Intent otherNumber = new Intent(link).putExtra("idCard", "510107197511195325");
        // A copy of the link with only idCard changed starts a fresh screen, so the captured card
        // now differs from the expected number.
        CertificationActivity cert = start(CertificationActivity.class, otherNumber);
        capture(cert, R.id.mExampleImageIv);
        waitFor(() -> shown(cert, R.id.ll_success));
        cert.findViewById(R.id.btn_confirm).performClick();
        assertEquals("用户证件信息与订单不一致，请重新上传", popupText(R.id.tv_desc_error));
        assertFalse(shown(cert, R.id.ll_negative));
        latestPopup().getContentView().findViewById(R.id.image_canel).performClick();
        assertFalse(latestPopup().isShowing());

        // Expected and typed name agree, but the order's holder is another: the backend's name check refuses.
        Intent otherName = new Intent(link).putExtra("name", "袁志刚");
        CertificationActivity second = start(CertificationActivity.class, otherName);
        capture(second, R.id.mExampleImageIv);
        waitFor(() -> shown(second, R.id.ll_success));
        ((EditText) second.findViewById(R.id.ed_real_name)).setText("袁志刚");
        second.findViewById(R.id.btn_confirm).performClick();
        assertEquals("姓名与订单登记的证件信息不一致，请核对后重新填写", popupText(R.id.tv_desc_error));
        assertFalse(shown(second, R.id.ll_negative));
    }

    @Test
    public void numberEndingInXMatchesTheOrder() {
        // The expected number ends in an uppercase X, while the card read for this order shows a
        // lowercase x in IDCardActivityTest, so the match must ignore case.
        CertificationActivity cert = open("19900000007", "RN2503000007", "赵建国", "31010419830907528X");
        capture(cert, R.id.mExampleImageIv);
        waitFor(() -> shown(cert, R.id.ll_success));
        cert.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shown(cert, R.id.ll_negative));
    }

    @Test
    public void uploadAnsweredWithoutDataCanBeTakenAgain() {
        CertificationActivity cert = open("19900000008", "RN2503000038", "钱玉梅", "440106198505123427");
        String failed = cert.getString(R.string.requestFailed);
        capture(cert, R.id.mExampleImageIv);
        assertEquals(failed, waitToast());
        // Clearing the toasts makes the second wait see only the toast from the second capture,
        // showing a new capture is accepted after the empty answer.
        ShadowToast.reset();
        capture(cert, R.id.mExampleImageIv);
        assertEquals(failed, waitToast());
    }

    @Test
    public void type24CapturesTheFaceAtOnce() {
        Intent link = LoadingActivityTest.certificationFor("RNQR24B5M8", "24");
        CertificationActivity cert = start(CertificationActivity.class, link);
        // A type 24 screen finishes at once and hands on to the face result without showing the
        // card sides.
        assertTrue(cert.isFinishing());

        Intent result = waitStarted(cert);
        assertEquals(AbilityActivity.class.getName(), result.getComponent().getClassName());
        // With no card sides taken, the first two ids are the text "null" and only the face id is
        // real.
        assertTrue(result.getStringExtra("pids").startsWith("null,null,P"));
        AbilityActivity ability = start(AbilityActivity.class, result);
        waitFor(() -> shown(ability, R.id.sv_success));
    }

    @Test
    public void bindRefusedShowsFailPanelWhoseButtonRetries() {
        Intent link = LoadingActivityTest.certificationFor("RNQR24B5M8", "24");
        Intent result = waitStarted(start(CertificationActivity.class, link));

        // The valid token is kept aside and replaced with "expired" so that the bind in
        // AbilityActivity is refused.
        String token = SharePreferencePersistance.readConfig(RuntimeEnvironment.getApplication(), "Last_Token", "");
        SharePreferencePersistance.writeConfig(RuntimeEnvironment.getApplication(), "Last_Token", "expired");
        AbilityActivity ability = start(AbilityActivity.class, result);
        waitFor(() -> shown(ability, R.id.sv_fail));
        assertFalse(shown(ability, R.id.sv_success));

        SharePreferencePersistance.writeConfig(RuntimeEnvironment.getApplication(), "Last_Token", token);
        // With the valid token back, the fail panel's button sends the bind again and the success
        // panel replaces it.
        ability.findViewById(R.id.reSubmit_fail).performClick();
        waitFor(() -> shown(ability, R.id.sv_success));
        assertFalse(shown(ability, R.id.sv_fail));
    }

    @Test
    public void refusedFaceOpensLivingFailWhichStartsAgain() throws Exception {
        File dir = temp.newFolder("capture");
        Files.write(new File(dir, "face.jpg").toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        Intent link = LoadingActivityTest.certificationFor("RNQR24B5M8", "24");
        String before = System.getProperty("capture.dir");
        // The property is set only around start, because for type 24 the face capture begins
        // during start; the finally block restores it for the tests that follow.
        System.setProperty("capture.dir", dir.getPath());
        CertificationActivity cert;
        try {
            cert = start(CertificationActivity.class, link);
        } finally {
            if (before == null) System.clearProperty("capture.dir");
            else System.setProperty("capture.dir", before);
        }

        Intent failed = waitStarted(cert);
        assertEquals(LivingFailActivity.class.getName(), failed.getComponent().getClassName());
        // The fail screen receives type "25" even though the link was type 24.
        assertEquals("25", failed.getStringExtra("type"));
        assertEquals("RN2503000035", failed.getStringExtra("orderId"));
        assertEquals("董桂英", failed.getStringExtra("name"));
        assertEquals("310104197010123019", failed.getStringExtra("idCard"));

        LivingFailActivity livingFail = start(LivingFailActivity.class, failed);
        livingFail.findViewById(R.id.btn_again).performClick();
        Intent again = Shadows.shadowOf(livingFail).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), again.getComponent().getClassName());
        // Every extra of the fail intent must reach the new CertificationActivity unchanged, so
        // the flow starts again with the same order.
        for (String key : failed.getExtras().keySet()) {
            assertEquals(key, failed.getStringExtra(key), again.getStringExtra(key));
        }
        assertTrue(livingFail.isFinishing());
    }
}
