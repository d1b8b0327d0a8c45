package com.ct.realname.provider.update;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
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
import java.io.FileOutputStream;
import java.io.OutputStream;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The self-update at start: the version check (server: latest 3.1.0, forced below 2.0.0), the
 * dialog, the download with the notification or the progress dialog, the installer. The app's
 * version is set through the package manager (the check sends it as currentVersion).
 */
public class ClientUpdateTest extends AppTest {

    private static final String APK = "com.ct.realname.apk";
    private final Tasks tasks = new Tasks();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        tasks.pool.shutdownNow();
    }

    @Test
    public void optionalUpdateDownloadsWithThePausableNotification() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        Intent ask = startedOf(main, ConfirmDialogActivity.class);
        assertEquals("软件升级", ask.getStringExtra("title"));
        ConfirmDialogActivity dialog = start(ConfirmDialogActivity.class, ask);
        View root = dialog.getWindow().getDecorView();
        assertEquals("发现新版本 3.1.0\n1. 优化身份证拍摄识别\n2. 修复已知问题", text(root, R.id.tv_content));
        assertEquals("取消升级", text(root, R.id.bt_no));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_notice).getVisibility());

        // the download is held back until the notification's button has paused it
        tasks.hold = true;
        root.findViewById(R.id.bt_yes).performClick();
        answer(main, ask, dialog);
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(nm).getNotification(UpdateNotification.DOWN_NOTIFICATION_ID);
        assertEquals("正在下载实名制...", notificationText(notification));

        clickButton(notification);
        assertEquals("实名制下载已暂停，点击继续", notificationText(notification));
        tasks.hold = false;
        tasks.releaseHeld();

        // what a paused download leaves: part of the file (marked here, to tell a resumed download
        // from a new one), and the size stored when it began
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/update.apk"));
        byte[] expected = apk.clone();
        Arrays.fill(expected, 0, 10000, (byte) 'x');
        File file = new File(Environment.getExternalStorageDirectory(), APK);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(expected, 0, 10000);
        }
        Setting.setUpdateFileSize(main, apk.length);

        clickButton(notification);
        Intent install = installer(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        assertNull(Shadows.shadowOf(nm).getNotification(UpdateNotification.DOWN_NOTIFICATION_ID));
    }

    @Test
    public void forcedUpdateDownloadsWithTheProgressDialog() throws Exception {
        setVersionCode(190);
        MainActivity main = start(MainActivity.class, new Intent());
        Intent ask = startedOf(main, ConfirmDialogActivity.class);
        ConfirmDialogActivity dialog = start(ConfirmDialogActivity.class, ask);
        View root = dialog.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.bt_no).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_notice).getVisibility());
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isFinishing());

        root.findViewById(R.id.bt_yes).performClick();
        tasks.hold = true;
        answer(main, ask, dialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        tasks.hold = false;
        tasks.releaseHeld();
        Intent install = installer(main);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(progress.isShowing());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/update.apk")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void upToDateOrIgnoredVersionShowsNothing() {
        setVersionCode(310);
        assertNull(dialogAtStart());

        // cancelled without 'no more notice': offered again at the next start
        setVersionCode(300);
        MainActivity main = start(MainActivity.class, new Intent());
        Intent ask = startedOf(main, ConfirmDialogActivity.class);
        ConfirmDialogActivity dialog = start(ConfirmDialogActivity.class, ask);
        dialog.findViewById(R.id.bt_no).performClick();
        answer(main, ask, dialog);
        assertEquals("", Setting.getIgnoreVer(app));

        main = start(MainActivity.class, new Intent());
        ask = startedOf(main, ConfirmDialogActivity.class);
        dialog = start(ConfirmDialogActivity.class, ask);
        assertEquals("不再提示该版本", ((android.widget.TextView) dialog.findViewById(R.id.tv_notice_msg)).getText().toString());
        dialog.findViewById(R.id.ll_notice).performClick();
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_nomore)).isChecked());
        dialog.findViewById(R.id.bt_no).performClick();
        answer(main, ask, dialog);
        assertEquals("3.1.0", Setting.getIgnoreVer(app));

        assertNull(dialogAtStart());
    }

    /** Starts MainActivity, lets its version check finish and returns the dialog it started, or null. */
    private Intent dialogAtStart() {
        ShadowToast.reset();
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(tasks.done());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        Intent i;
        while ((i = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ConfirmDialogActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private void setVersionCode(int code) {
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    /** Hands the dialog's result back to the screen that asked for it. */
    private static void answer(MainActivity main, Intent ask, Activity dialog) {
        assertTrue(dialog.isFinishing());
        Shadows.shadowOf(main).receiveResult(ask, Shadows.shadowOf(dialog).getResultCode(), Shadows.shadowOf(dialog).getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the progress area of the notification, as the user does. */
    private void clickButton(Notification notification) {
        View view = notification.contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.llPro).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private String notificationText(Notification notification) {
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return text(view, R.id.name);
    }

    /** Waits for the downloads to end and returns the installer intent (started on the screen or the application). */
    private Intent installer(final MainActivity main) {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent i : Arrays.asList(Shadows.shadowOf(main).getNextStartedActivity(), Shadows.shadowOf(app).getNextStartedActivity())) {
                    if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static Intent startedOf(final Activity from, final Class<?> type) {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                while ((i = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                    ComponentName c = i.getComponent();
                    if (c != null && c.getClassName().equals(type.getName())) found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The AsyncTasks' executor: runs them on threads of its own, counts the running ones, holds them back on demand. */
    private static class Tasks implements Executor {
        final ExecutorService pool = Executors.newCachedThreadPool();
        final AtomicInteger running = new AtomicInteger();
        final List<Runnable> held = new ArrayList<>();
        volatile boolean hold;

        @Override
        public synchronized void execute(final Runnable task) {
            if (hold) {
                held.add(task);
                return;
            }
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

        synchronized void releaseHeld() {
            List<Runnable> release = new ArrayList<>(held);
            held.clear();
            for (Runnable task : release) execute(task);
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
