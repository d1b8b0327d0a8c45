/*
 * Tests the update check MainActivity runs at start, against the stub server's answer. Tasks is
 * installed as the AsyncTask executor, so downloads run on real threads that a test can hold back
 * and release. The dialog is a separate ConfirmDialogActivity built from the intent MainActivity
 * started, and answer() carries its result back by hand. installer() then waits for the
 * ACTION_VIEW intent that opens the downloaded APK.
 */
package com.ct.realname.provider.update;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ct.realname.AppTest;
import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.util.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static com.ct.realname.ui.newuser.AgreementVoucherTest.startedOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The self-update at start (server: latest 3.1.0, forced below 2.0.0): the dialog, the download with
 * the notification or the progress dialog, the installer. The app's version is set through the
 * package manager; the check sends it as currentVersion.
 */
public class ClientUpdateTest extends AppTest {

    private final Tasks tasks = new Tasks();
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every AsyncTask execute goes through Tasks, so holding and the running count cover the
        // app's update tasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // shutdownNow interrupts tasks still running so they do not outlive this test.
        tasks.pool.shutdownNow();
    }

    @Test
    public void optionalUpdateDownloadsWithThePausableNotification() throws Exception {
        ConfirmDialogActivity dialog = dialogAtStart();
        View root = dialog.getWindow().getDecorView();
        assertEquals("软件升级", text(root, R.id.tv_title));
        assertEquals("发现新版本 3.1.0\n1. 优化身份证拍摄识别\n2. 修复已知问题", text(root, R.id.tv_content));
        // A visible cancel button marks the update as optional.
        assertEquals(View.VISIBLE, root.findViewById(R.id.bt_no).getVisibility());

        tasks.hold = true; // the download waits until the notification's button has paused it
        answer(dialog, R.id.bt_yes);
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(nm).getNotification(UpdateNotification.DOWN_NOTIFICATION_ID);
        assertEquals("正在下载实名制...", text(notificationView(notification), R.id.name));
        // Tapping while the download is held pauses it, and the same Notification object then
        // carries the paused text.
        tap(notification);
        assertEquals("实名制下载已暂停，点击继续", text(notificationView(notification), R.id.name));
        tasks.release();

        // what a paused download leaves: part of the file (marked, to tell a resumed download from
        // a new one) and the size stored when it began
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/update.apk"));
        byte[] expected = apk.clone();
        // For example, a resume keeps bytes 0 to 9999 as 'x' and fetches the rest from offset
        // 10000, which gives expected. A fresh download would rewrite those bytes with the APK's
        // own and fail the final comparison.
        Arrays.fill(expected, 0, 10000, (byte) 'x');
        File file = new File(Environment.getExternalStorageDirectory(), "com.ct.realname.apk");
        Files.write(file.toPath(), Arrays.copyOf(expected, 10000));
        // The stored size is the whole APK's length, as a download records when it begins.
        Setting.setUpdateFileSize(main, apk.length);

        tap(notification);
        Intent install = installer();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // No download notification remains once the installer intent has appeared.
        assertNull(Shadows.shadowOf(nm).getNotification(UpdateNotification.DOWN_NOTIFICATION_ID));
    }

    @Test
    public void forcedUpdateDownloadsWithTheProgressDialog() throws Exception {
        // With version code 190 the server answers with a forced update, as the hidden cancel
        // button below shows.
        setVersionCode(190);
        ConfirmDialogActivity dialog = dialogAtStart();
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_no).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_notice).getVisibility());
        // Back is consumed and the dialog stays open, so a forced update cannot be dismissed.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isFinishing());

        tasks.hold = true;
        answer(dialog, R.id.bt_yes);
        // A forced download shows a ProgressDialog instead of the notification, and holding the
        // task keeps it on screen long enough to check.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        tasks.release();
        Intent install = installer();
        // Completion dismisses the dialog, and the installer points at a file equal to the full
        // served APK.
        assertFalse(progress.isShowing());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
    }

    @Test
    public void upToDateOrIgnoredVersionShowsNothing() {
        // Version code 310 gets no dialog, while 300 gets the optional one for 3.1.0.
        setVersionCode(310);
        assertNoDialogAtStart();

        setVersionCode(300);
        ConfirmDialogActivity dialog = dialogAtStart();
        answer(dialog, R.id.bt_no); // cancelled alone: offered again
        assertEquals("", Setting.getIgnoreVer(app));
        dialog = dialogAtStart();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_notice).getVisibility());
        assertEquals("不再提示该版本", text(dialog.getWindow().getDecorView(), R.id.tv_notice_msg));
        // Ticking the notice before cancelling stores the offered version as ignored, so the next
        // start stays silent.
        dialog.findViewById(R.id.ll_notice).performClick();
        answer(dialog, R.id.bt_no);
        assertEquals("3.1.0", Setting.getIgnoreVer(app));
        assertNoDialogAtStart();
    }

    /** Starts MainActivity and the update dialog it asks for. */
    private ConfirmDialogActivity dialogAtStart() {
        main = start(MainActivity.class, new Intent());
        // startedOf supplies the intent MainActivity started for ConfirmDialogActivity, so the
        // dialog gets the same extras.
        return start(ConfirmDialogActivity.class, startedOf(main, ConfirmDialogActivity.class));
    }

    private void assertNoDialogAtStart() {
        ShadowToast.reset();
        main = start(MainActivity.class, new Intent());
        // running is raised inside execute, so a check submitted during setup already counts.
        // Waiting for zero and then idling once more lets its result reach the main thread before
        // the checks.
        waitFor(tasks.done());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        // Each call removes an intent, so the loop drains all of them and fails if any one opens
        // the dialog.
        for (Intent i; (i = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(ConfirmDialogActivity.class.getName()));
        }
    }

    private void setVersionCode(int code) {
        // The version must be set before MainActivity starts, because the check runs at start.
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    /** Taps the dialog's button and hands its result back to MainActivity. */
    private void answer(Activity dialog, int button) {
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        Intent ask = dialog.getIntent();
        // Results are not returned on their own. receiveResult matches the dialog's own intent to
        // MainActivity's request and passes along the dialog's result code and data.
        Shadows.shadowOf(main).receiveResult(ask, Shadows.shadowOf(dialog).getResultCode(), Shadows.shadowOf(dialog).getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the notification's progress area (its button), as the user does. */
    private void tap(Notification notification) {
        notificationView(notification).findViewById(R.id.llPro).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private View notificationView(Notification notification) {
        // Each call inflates the RemoteViews anew, so the text read reflects the content view
        // currently set on that notification.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Waits for the installer intent (started on the screen or on the application). */
    private Intent installer() {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The installer may be started from the activity or from the application, so both
                // queues are read. Intents other than ACTION_VIEW are consumed and skipped.
                for (Intent i : Arrays.asList(Shadows.shadowOf(main).getNextStartedActivity(), Shadows.shadowOf(app).getNextStartedActivity())) {
                    if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The AsyncTasks' executor: threads of its own, a count of running tasks, and holding tasks back. */
    private static class Tasks implements Executor {
        final ExecutorService pool = Executors.newCachedThreadPool();
        final AtomicInteger running = new AtomicInteger();
        final List<Runnable> held = new ArrayList<>();
        volatile boolean hold;

        @Override
        public synchronized void execute(final Runnable task) {
            // While hold is set, tasks queue up instead of running, so nothing submitted meanwhile
            // starts before release.
            if (hold) {
                held.add(task);
                return;
            }
            // Counting at submission rather than when the thread starts keeps done() from seeing
            // zero in the gap before a task begins.
            running.incrementAndGet();
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        running.decrementAndGet();
                    }
                }
            });
        }

        /** Lets held tasks (a cancelled one does nothing) and later ones run. */
        synchronized void release() {
            // hold is cleared first so the resubmitted tasks go to the pool, not back into held.
            // execute locks the same object, which this method already holds.
            hold = false;
            for (Runnable task : held) execute(task);
            held.clear();
        }

        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return running.get() == 0;
                }
            };
        }
    }
}
