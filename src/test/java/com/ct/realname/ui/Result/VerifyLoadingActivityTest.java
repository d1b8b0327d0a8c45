/*
 * Drives VerifyLoadingActivity under Robolectric against the server's answers for particular
 * orders, and checks which result screen it opens and with which extras. Each test builds the
 * opening intent, either directly through checking or through OrderInfoActivity's confirm step
 * inherited from OrderSteps, and then starts the screen. The screen polls on the main clock, so a
 * result appears only as the test moves the main looper forward. The last test instead joins the
 * screen's worker thread and only then lets the main thread run, to reach the point where the bar
 * is full.
 */
package com.ct.realname.ui.Result;

import android.content.Intent;

import com.ct.realname.R;
import com.ct.realname.ui.newuser.OrderInfoActivity;
import com.ct.realname.ui.newuser.OrderSteps;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyLoadingActivityTest extends OrderSteps {

    /** What CertificationFragment opens the screen with for a login answering 503. */
    private static Intent checking(Order o) {
        // The order is logged in before the intent is used, because the screen starts asking about
        // the order as soon as start brings it up.
        login(o);
        // The same number goes in under both "phoneNum" and "mobile", next to the order id.
        return new Intent(app(), VerifyLoadingActivity.class).putExtra("phoneNum", o.mobile)
                .putExtra("orderId", o.orderId).putExtra("mobile", o.mobile);
    }

    private static Callable<Boolean> progressShown(final VerifyLoadingActivity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any text other than the starting "0%" means the bar has begun to advance, so the
                // screen is past its first step.
                return !text(screen.getWindow().getDecorView(), R.id.tv_progress).equals("0%");
            }
        };
    }

    /** Lets the main clock run (the screen asks again every 5 s) until the screen opens the next one. */
    private static Intent result(final VerifyLoadingActivity screen) {
        // A one-slot array lets the anonymous Callable hand back the intent it found, since it can
        // only change the contents of an effectively final local.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each try moves the main clock one second, so a 5 s interval passes in about five
                // tries; the answers 503, 503, 506 take roughly ten seconds of main clock before a
                // screen is started.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // getNextStartedActivity takes the intent off the shadow's queue, so the array
                // slot is the only place it is kept once found.
                next[0] = shadowOf(screen).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void pollsEveryFiveSecondsUntilTheResult() {
        VerifyLoadingActivity screen = start(VerifyLoadingActivity.class,
                checking(new Order("19900000503", "RN2503000013", "8986032555412843085", "53503599")));
        // Waiting for the bar first shows the screen is running before its text is checked against
        // the percent pattern.
        waitFor(progressShown(screen));
        assertTrue(text(screen.getWindow().getDecorView(), R.id.tv_progress).matches("\\d+%"));
        Intent next = result(screen);       // answers 503, 503, then 506
        assertEquals(VerifySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("实名认证成功", next.getStringExtra("innerTitle"));
        assertEquals("号码将在2小时内完成开通，届时请重启手机。", next.getStringExtra("innerText"));
        // "time" must have the form yyyy-MM-dd HH:mm:ss, for example 2025-03-01 09:05:07.
        assertTrue(next.getStringExtra("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // After opening the success screen the screen finishes itself, which the busy case below
        // does not do.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void activationResultsOpenTheirScreens() {
        // Each row holds the order, the screen expected next, and that screen's title and text.
        Object[][] cases = {
                {new Order("19900001504", "RN2503000009", "8986032597875606211", "99877067"), VerifyFailActivity.class,
                        "实名认证失败", "人像与证件照片比对未通过，请重新认证。"},
                {new Order("19900001538", "RN2503000010", "8986032599820454796", "81033962"), NeedRengongActivity.class,
                        "人工核查不通过", "经人工核查，证件信息与订单不符，请重新认证或到营业厅办理。"},
                {new Order("19900001539", "RN2503000011", "8986032530774521587", "88469769"), RecheckingActivity.class,
                        "人工核查中", "您的资料已转人工核查，结果将以短信通知。"},
        };
        for (Object[] c : cases) {
            Order o = (Order) c[0];
            // The loading intent comes from confirming on OrderInfoActivity, so these cases also
            // check the extras that screen passes on.
            Intent loading = confirm(start(OrderInfoActivity.class, orderInfoIntent(o)));
            Intent next = result(start(VerifyLoadingActivity.class, loading));     // 503, then the result
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            // The fail screen takes innerTitle and innerText, while the other two take errortitle
            // and errortext plus the number under both "phone" and "mobile".
            if (c[1] == VerifyFailActivity.class) {
                assertEquals(c[2], next.getStringExtra("innerTitle"));
                assertEquals(c[3], next.getStringExtra("innerText"));
            } else {
                // endsWith allows the title to carry words in front of the expected part.
                assertTrue(next.getStringExtra("errortitle").endsWith((String) c[2]));
                assertEquals(c[3], next.getStringExtra("errortext"));
                assertEquals(o.mobile, next.getStringExtra("phone"));
                assertEquals(o.mobile, next.getStringExtra("mobile"));
            }
        }
    }

    /** Nothing but 503: once the bar shows 100% the busy screen opens, however late the main thread shows it. */
    @Test
    public void stillCheckingWhenTheBarIsFullOpensBusy() throws Exception {
        VerifyLoadingActivity screen = start(VerifyLoadingActivity.class,
                checking(new Order("19900009503", "RN2503000014", "8986032538394850062", "88045882")));
        waitFor(progressShown(screen));
        // the main thread gets to the bar's steps only after the worker's counter has run to its end
        Field worker = VerifyLoadingActivity.class.getDeclaredField("thread");
        worker.setAccessible(true);
        ((Thread) worker.get(screen)).join(40000);
        // Nothing is started yet, because the steps the worker posted have not run on the main
        // thread.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Running the main looper now applies all the posted steps at once: the bar ends at 100%
        // and the busy screen opens.
        ShadowLooper.idleMainLooper();
        assertEquals("100%", text(screen.getWindow().getDecorView(), R.id.tv_progress));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VerifyBusyActivity.class.getName(), next.getComponent().getClassName());
        // A second null shows the busy screen is opened only once, even though several steps ran
        // together.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Unlike the success case, the screen stays open behind the busy screen.
        assertFalse(screen.isFinishing());
    }
}
