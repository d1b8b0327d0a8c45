/*
 * Exercises IDCardActivity, the screen reached after the SIM check, through front and back card
 * captures, the name check, the face capture and the OrderInfoActivity it opens, under Robolectric
 * with the server from server(). controller prepares each screen: it stores the mobile's login
 * token, writes the order's ICCID and PUK into MyICCIDDao, and starts the activity with the same
 * values as extras. Tests move the main looper by hand, and answers from the server are awaited
 * with waitFor. Refusals are brought about by replacing the stored token with "expired", or by
 * pointing "capture.dir" at a non-picture face.jpg.
 */
package com.ct.realname.ui.idcard;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ct.realname.AppTest;
import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.ui.newuser.OrderInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 8 job 5: the ID card and face pictures in IDCardActivity, through the capture stand-in and the stub server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IDCardActivityTest extends AppTest {

    /**
     * The three permissions the capture checks, which nothingIsCapturedUntilPermissionsAreGranted
     * shows are asked for one at a time in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void token(String value) {
        SharePreferencePersistance.writeConfig(app(), "Last_Token", value);
    }

    /** IDCardActivity as a passed SIM check leaves it: token, local ICCID and PUK, and the extras it passes. */
    private static IDCardActivity open(String mobile, String orderId, String iccId, String puk) {
        return controller(mobile, orderId, iccId, puk).get();
    }

    private static ActivityController<IDCardActivity> controller(String mobile, String orderId, String iccId, String puk) {
        // The token has to be stored before setup, because setup runs create, start and resume
        // right away.
        token(server().tokenFor(mobile));
        // The ICCID and PUK are written into the local store for the order as well as passed as
        // extras.
        MyICCIDDao.getInstance().updateICCID(orderId, iccId);
        MyICCIDDao.getInstance().updatePuk(orderId, puk);
        Intent intent = new Intent(app(), IDCardActivity.class)
                .putExtra("orderId", orderId).putExtra("iccId", iccId).putExtra("puk", puk);
        // setup returns a controller whose screen is already resumed and visible, and the
        // controller can still recreate or destroy it.
        return Robolectric.buildActivity(IDCardActivity.class, intent).setup();
    }

    private static int visibility(IDCardActivity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static void waitVisible(final IDCardActivity screen, final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibility(screen, id) == View.VISIBLE;
            }
        });
    }

    /** Taps a view that starts a card capture, lets the stand-in answer and the fragment's 1 s delay pass. */
    private static void capture(IDCardActivity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the capture's answer posted for now, then one second of main clock lets the
        // delayed upload run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(IDCardActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Front picture taken and its name confirmed: the back side is up. */
    private static void frontConfirmed(IDCardActivity screen) {
        // This leaves the back side showing, for the parts of a test that only care about the
        // back.
        capture(screen, R.id.mExampleImageIv);
        waitVisible(screen, R.id.ll_success);
        screen.findViewById(R.id.btn_confirm).performClick();
        waitVisible(screen, R.id.ll_negative);
    }

    private static PopupWindow popup() {
        return Shadows.shadowOf(app()).getLatestPopupWindow();
    }

    @Test
    public void cardAndFacePicturesOpenOrderInfo() {
        Shadows.shadowOf(app()).grantPermissions(PERMISSIONS);
        IDCardActivity screen = open("19900000007", "RN2503000007", "8986032573497028423", "74270644");

        capture(screen, R.id.mExampleImageIv);
        waitVisible(screen, R.id.ll_success);
        assertEquals(View.GONE, visibility(screen, R.id.ll_normal));
        assertEquals("赵建国", text(screen, R.id.ed_real_name));
        // The number is shown with a lowercase x here, while CertificationActivityTest matches the
        // same order's uppercase X.
        assertEquals("31010419830907528x", text(screen, R.id.tv_positive_idcard));
        assertEquals("上海市徐汇区漕溪北路124弄16号", text(screen, R.id.tv_positive_address));

        screen.findViewById(R.id.btn_confirm).performClick();
        waitVisible(screen, R.id.ll_negative);
        assertEquals(View.GONE, visibility(screen, R.id.ll_positive));

        capture(screen, R.id.im_negative_mExampleImageIv);
        waitVisible(screen, R.id.ll_negative_success);
        assertEquals("2015.08.20-长期", text(screen, R.id.tv_negative_datetime));

        screen.findViewById(R.id.btn_negative_recognition).performClick();
        Intent next = waitStarted(screen);
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RN2503000007", next.getStringExtra("orderId"));
        // Each id is "P", the order id, a dash and digits, for example PRN2503000007-12; the
        // assertion message is the actual pids value.
        assertTrue(next.getStringExtra("pids"), next.getStringExtra("pids").matches(
                "PRN2503000007-(\\d+),PRN2503000007-(\\d+),PRN2503000007-(\\d+)"));
        assertEquals("8986032573497028423", next.getStringExtra("iccId"));
        assertEquals("74270644", next.getStringExtra("puk"));
    }

    @Test
    public void wrongNameShowsMismatchAndExpiredCardStopsFace() {
        Shadows.shadowOf(app()).grantPermissions(PERMISSIONS);
        IDCardActivity screen = open("19900000001", "RN2503000001", "8986032501736867103", "98805834");
        capture(screen, R.id.mExampleImageIv);
        waitVisible(screen, R.id.ll_success);

        // Ticking the checkbox makes the name field editable, so a different name can be typed.
        screen.findViewById(R.id.ckb_real_name).performClick();
        assertTrue(screen.findViewById(R.id.ed_real_name).isEnabled());
        ((EditText) screen.findViewById(R.id.ed_real_name)).setText("张志");
        screen.findViewById(R.id.btn_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup() != null && popup().isShowing();
            }
        });
        assertEquals("姓名与订单登记的证件信息不一致，请核对后重新填写",
                text(popup().getContentView(), R.id.tv_desc_error));
        assertEquals(View.GONE, visibility(screen, R.id.ll_negative));
        // tv_back_edit closes the popup, and the screen stays on the front side with the name open
        // for editing.
        popup().getContentView().findViewById(R.id.tv_back_edit).performClick();
        assertFalse(popup().isShowing());

        // the card of order 6 ran out in 2024: its back is taken, but the face capture is not started
        screen = open("19900000006", "RN2503000006", "8986032547081897211", "");
        frontConfirmed(screen);
        capture(screen, R.id.im_negative_mExampleImageIv);
        waitVisible(screen, R.id.ll_negative_success);
        assertEquals("2004.03.01-2024.03.01", text(screen, R.id.tv_negative_datetime));
        screen.findViewById(R.id.btn_negative_recognition).performClick();
        // The popup is checked right after the click, with no looper step, so the validity refusal
        // is decided within the click itself.
        assertTrue(popup().isShowing());
        assertEquals("身份证已过期或无效，请使用有效期内的身份证重新上传",
                text(popup().getContentView(), R.id.tv_negative_desc));
        // Two more seconds of main clock show that no face capture or next screen starts later.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void refusedUploadsShowFailureAndRetryReturnsToTheSide() throws Exception {
        Shadows.shadowOf(app()).grantPermissions(PERMISSIONS);
        IDCardActivity screen = open("19900000002", "RN2503000002", "8986032527081033298", "45731760");
        // The valid token is kept so each later stage can put it back after "expired" has been
        // stored.
        String valid = SharePreferencePersistance.readConfig(app(), "Last_Token", "");

        // front refused (the login ran out)
        token("expired");
        capture(screen, R.id.mExampleImageIv);
        waitVisible(screen, R.id.ll_fail_layout);
        // The fail layout replaces the whole content area while it shows the refusal.
        assertEquals(View.GONE, visibility(screen, R.id.rl_content));
        assertEquals("登录已失效，请重新登录", text(screen, R.id.tv_upIdcard_fail_result));
        // The retry button returns to the side that failed: the front here, with ll_positive and
        // ll_normal visible, and the back in the next stage.
        screen.findViewById(R.id.btn_real_name_fail_update).performClick();
        assertEquals(View.GONE, visibility(screen, R.id.ll_fail_layout));
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_positive));
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_normal));

        // back refused
        token(valid);
        frontConfirmed(screen);
        token("expired");
        capture(screen, R.id.im_negative_mExampleImageIv);
        waitVisible(screen, R.id.ll_fail_layout);
        assertEquals("登录已失效，请重新登录", text(screen, R.id.tv_upIdcard_fail_result));
        screen.findViewById(R.id.btn_real_name_fail_update).performClick();
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_negative));
        assertEquals(View.GONE, visibility(screen, R.id.ll_positive));

        // face refused: the server takes no non-picture file
        token(valid);
        // After the back's retry, the back is captured again with the valid token before the face
        // step.
        capture(screen, R.id.im_negative_mExampleImageIv);
        waitVisible(screen, R.id.ll_negative_success);
        File dir = Files.createTempDirectory("capture").toFile();
        Files.write(new File(dir, "face.jpg").toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        String before = System.getProperty("capture.dir");
        System.setProperty("capture.dir", dir.getPath());
        try {
            ShadowToast.reset();
            screen.findViewById(R.id.btn_negative_recognition).performClick();
            // A refused face upload shows a toast and starts no screen, unlike
            // CertificationActivity, which opens LivingFailActivity.
            assertEquals("活体识别失败，请点击确认再识别一次", waitToast());
            assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        } finally {
            if (before == null) {
                System.clearProperty("capture.dir");
            } else {
                System.setProperty("capture.dir", before);
            }
        }
    }

    @Test
    public void nothingIsCapturedUntilPermissionsAreGranted() {
        IDCardActivity screen = open("19900000003", "RN2503000003", "8986032560840182247", "");
        screen.findViewById(R.id.mExampleImageIv).performClick();
        // Each click asks only for the first permission still missing: write, then read, then
        // camera.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.mExampleImageIv).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the camera still refused, nothing is captured even after two seconds; the normal
        // view stays and the success view stays gone.
        capture(screen, R.id.mExampleImageIv);
        assertEquals(Manifest.permission.CAMERA,
                Shadows.shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, visibility(screen, R.id.ll_normal));
        assertEquals(View.GONE, visibility(screen, R.id.ll_success));

        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        capture(screen, R.id.mExampleImageIv);
        waitVisible(screen, R.id.ll_success);
    }

    @Test
    public void recreatedScreenShowsOneFragment() {
        ActivityController<IDCardActivity> screen = controller("19900000003", "RN2503000003", "8986032560840182247", "");
        // After recreate the content holds one child, so the screen does not add its fragment
        // again over the restored one.
        screen.recreate();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.ll_content)).getChildCount());
    }

    @Test
    public void answersArrivingAfterTheScreenIsLeftAreDropped() {
        Shadows.shadowOf(app()).grantPermissions(PERMISSIONS);
        // left within the second between the card capture and its upload
        ActivityController<IDCardActivity> left = controller("19900000003", "RN2503000003", "8986032560840182247", "");
        left.get().findViewById(R.id.mExampleImageIv).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed within the second before the delayed upload, and moving the
        // clock then runs that step after the destroy.
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // left while the name check is on its way to a refusal
        left = controller("19900000003", "RN2503000003", "8986032560840182247", "");
        capture(left.get(), R.id.mExampleImageIv);
        waitVisible(left.get(), R.id.ll_success);
        token("expired");
        left.get().findViewById(R.id.btn_confirm).performClick();
        left.pause().stop().destroy();
        // Two seconds of wall time give the refused name check time to come back after the
        // destroy; the test asserts nothing itself.
        final long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void uploadAnsweredWithoutDataCanBeTakenAgain() {
        Shadows.shadowOf(app()).grantPermissions(PERMISSIONS);
        IDCardActivity screen = open("19900000008", "RN2503000038", "8986032583104729561", "");
        String failed = app().getString(R.string.requestFailed);
        capture(screen, R.id.mExampleImageIv);
        assertEquals(failed, waitToast());
        ShadowToast.reset();
        // The second capture gives the same failure toast, so a capture answered without data
        // leaves the front side ready to be taken again.
        capture(screen, R.id.mExampleImageIv);
        assertEquals(failed, waitToast());
    }
}
