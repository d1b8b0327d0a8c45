/*
 * Tests the start-up ad. MainActivity asks the server for an ad, stores its title and text under
 * the key "ad" through MyAdDao, and starts AdActivity only when they differ from what is already
 * stored. adShownAtStart starts MainActivity, waits until its title field is set and returns the
 * AdActivity intent, if any. The database persists between starts, which is what the once-only
 * rule depends on. answerWithoutAnAdShowsNone empties the server's ad list by reflection and puts
 * it back in finally.
 */
package com.ct.realname.ui.newuser;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.view.View;

import com.ct.realname.AppTest;
import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.db.MyAdDao;
import com.ct.realname.provider.web.HttpClientHelper;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The ad MainActivity asks for at start: stored in the local database and shown once per title and text. */
public class AdTest extends AppTest {

    /**
     * Both must equal the server's ad exactly, since the test compares the extras, the stored row
     * and the shown text with them.
     */
    private static final String TITLE = "新人开卡礼";
    private static final String DESC = "激活成功后首月赠送10GB通用流量，登录客户端即可领取。";

    @Test
    public void newAdIsShownOnceAndAChangedOneAgain() {
        // Empties addata through the database behind a selectByAd cursor, so the first start finds
        // no stored ad, whatever earlier tests left behind.
        MyAdDao dao = MyAdDao.getInstance();
        Cursor rows = dao.selectByAd("ad");
        ((SQLiteCursor) rows).getDatabase().delete("addata", null, null);
        rows.close();

        Intent ad = adShownAtStart();
        assertEquals(TITLE, ad.getStringExtra("title"));
        assertEquals(DESC, ad.getStringExtra("desc"));
        // After the start, the stored row already holds the server's title and text.
        assertEquals(TITLE, dao.selectTitleByAd("ad"));
        assertEquals(DESC, dao.selectDescByAd("ad"));
        AdActivity page = start(AdActivity.class, ad);
        View root = page.getWindow().getDecorView();
        assertEquals(TITLE, text(root, R.id.tv_bigTitle));
        assertEquals(DESC, text(root, R.id.tv_desc));
        root.findViewById(R.id.bt_close).performClick();
        assertTrue(page.isFinishing());

        // The same title and text are now stored, so a second start opens no AdActivity.
        assertNull(adShownAtStart());

        // an older ad in the database: the server's one is new again
        dao.updateTitle("ad", "春节购机礼");
        ad = adShownAtStart();
        assertEquals(TITLE, ad.getStringExtra("title"));
        assertEquals(TITLE, dao.selectTitleByAd("ad"));
        // The changed ad replaces the row instead of adding one, so "ad" keeps a single row.
        Cursor all = dao.selectByAd("ad");
        assertEquals(1, all.getCount());
        all.close();
    }

    /** With no ad for the shop the answer has no data item: nothing is shown, and the main screen stays. */
    @Test
    public void answerWithoutAnAdShowsNone() {
        // Reaches the server's "data" field and then its "ads" list; the copy in kept lets the
        // finally block restore the list for later tests.
        List<Object> ads = ReflectionHelpers.getField(ReflectionHelpers.getField(server(), "data"), "ads");
        List<Object> kept = new ArrayList<>(ads);
        ads.clear();
        try {
            MainActivity main = start(MainActivity.class, new Intent());
            // The title field never gets set when there is no ad, so the test waits for OkHttp's
            // running call count to reach zero instead, then idles the main looper so any queued
            // callback runs before the checks.
            final Dispatcher calls = ((OkHttpClient) ReflectionHelpers.getField(HttpClientHelper.getInstance(), "mOkHttpClient")).getDispatcher();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return calls.getRunningCallCount() == 0;
                }
            });
            ShadowLooper.idleMainLooper();
            assertNull(ReflectionHelpers.getField(main, "title"));
            assertFalse(main.isFinishing());
        } finally {
            ads.addAll(kept);
        }
    }

    /** Starts MainActivity, waits for its ad answer and returns the AdActivity it started, or null. */
    private static Intent adShownAtStart() {
        final MainActivity main = start(MainActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null title means MainActivity has handled the ad answer.
                return ReflectionHelpers.getField(main, "title") != null;
            }
        });
        Intent found = null, i;
        // Drains every started intent and keeps the last one aimed at AdActivity; the others
        // MainActivity starts are skipped, and the drained queue is left empty.
        while ((i = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
            ComponentName c = i.getComponent();
            if (c != null && c.getClassName().equals(AdActivity.class.getName())) found = i;
        }
        return found;
    }
}
