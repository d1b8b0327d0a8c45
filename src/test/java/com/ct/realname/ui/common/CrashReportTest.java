/*
 * Checks that MyCrashHandler, set as the default uncaught-exception handler, stores the exception
 * text in the "insight" preferences and passes the exception on, once, to the handler it replaced.
 * It also checks that a later MainActivity start sends the stored text as a crashEvent and empties
 * it. The test swaps the process-wide default handler, so a finally block puts back the one from
 * before. The second half resets a static flag so that the tracking's setup runs again as in a new
 * process, and turns on the library's debug logging to read the queued request from the log under
 * "ADBMobile".
 */
package com.ct.realname.ui.common;

import android.app.Application;
import android.content.Intent;

import com.adobe.mobile.Config;
import com.ct.realname.AppTest;
import com.ct.realname.MainActivity;
import com.ct.realname.helper.BaseTrackingHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** MyCrashHandler records an uncaught exception and hands it on; the tracking reports it at the next start. */
public class CrashReportTest extends AppTest {

    @Test
    public void crashIsRecordedHandedOnAndReportedAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        final MyCrashHandler handler = MyCrashHandler.getInstance();
        final List<Throwable> handedOn = new ArrayList<>();
        Throwable first = new IllegalStateException("测试崩溃");
        Throwable second = new IllegalStateException("再次崩溃");
        // Kept so that the process-wide handler is restored even when an assertion fails.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    handedOn.add(e);
                }
            });
            handler.init(app);
            // The second init must not take the handler itself as the one it replaced, or a crash
            // would be passed to itself instead of to the recording handler.
            handler.init(app); // as at the next application start: still hands on to the one it replaced
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
            // Called directly with a fresh thread named worker-7, so the stored text is
            // "uncaughtException__", the thread name, "__", then the exception's toString.
            handler.uncaughtException(new Thread("worker-7"), first);
            assertEquals(Arrays.asList(first), handedOn);
            assertTrue(app.getSharedPreferences("insight", 0).getString("exception", "")
                    .startsWith("uncaughtException__worker-7__java.lang.IllegalStateException: 测试崩溃"));

            // a handler put over it that hands back to it (as Bugly's does), taken over by a later init: no loop
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    handedOn.add(e);
                    // This passes the exception back into the handler; the exact list [first,
                    // second] below shows that second is recorded once and the call does not loop.
                    handler.uncaughtException(t, e);
                }
            });
            handler.init(app);
            handler.uncaughtException(new Thread("worker-8"), second);
            assertEquals(Arrays.asList(first, second), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // the next start (a new process: the tracking's once-per-process setup runs again) reports and clears it
        ReflectionHelpers.setStaticField(BaseTrackingHelper.class, "info_firstStart", true);
        Config.setDebugLogging(true);
        try {
            start(MainActivity.class, new Intent());
        } finally {
            Config.setDebugLogging(false);
        }
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
            // The queued request must carry the crash event and the worker-8 text, whose colon is
            // URL-encoded as %3A; worker-8 shows the later crash replaced the first one stored.
            reported |= item.msg.contains("Request Queued") && item.msg.contains("customEvents=crashEvent")
                    && item.msg.contains("exception=uncaughtException__worker-8__java.lang.IllegalStateException%3A");
        }
        assertTrue(reported);
        // Once the report is queued, the stored exception is emptied, so it is not sent again at a
        // later start.
        assertEquals("", app.getSharedPreferences("insight", 0).getString("exception", ""));
    }
}
