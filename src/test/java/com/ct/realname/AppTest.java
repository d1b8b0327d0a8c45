/*
 * Base for the Robolectric tests. Every subclass runs under AppTestRunner and reaches the one
 * StubServer through server(). The wait helpers pump the paused main looper while background
 * threads answer, and both waitStarted and waitToast are built on waitFor.
 */
package com.ct.realname;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Base of the app's tests: the stub backend, and waits that let the main looper run the app's answers. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected static StubServer server() {
        return StubServer.shared();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, not looper time, because answers come from real threads
        // talking to the stub server. Each round idles the looper so their posted callbacks run
        // before the condition is checked.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition become an AssertionError. An AssertionError
            // thrown by the condition is not an Exception, so it passes through unchanged.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    protected static Intent waitStarted(final Activity from) {
        // A one-element array lets the anonymous Callable hand the intent back.
        // getNextStartedActivity removes the intent it returns, so the intent is read only here.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = Shadows.shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for a toast and returns its text. */
    protected static String waitToast() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast already shown in this test satisfies the wait, so the text returned is
                // the latest toast, not necessarily one shown after the call.
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }
}
