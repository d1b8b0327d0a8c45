/*
 * Drives the launcher and the tabbed MainActivity, advancing the paused main looper by hand. The
 * three parallel arrays map a tab index to its radio button, its selected and unselected top
 * icons, and its fragment class. assertTab checks all of these plus TabHost's current tab, so each
 * test only chooses which tab to expect after a launch, a click, a broadcast or key presses.
 */
package com.ct.realname;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ct.realname.ui.Result.VerifyBusyActivity;
import com.ct.realname.ui.newuser.ActiveQueryFragment;
import com.ct.realname.ui.newuser.AgreementVoucherFragment;
import com.ct.realname.ui.newuser.CertificationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 8, job 1: the start screen, the three tabs, the back-to-main broadcast and leaving with Back. */
public class MainActivityTest extends AppTest {

    private static final int[] BUTTONS = {R.id.tab_activation, R.id.tab_authenticate, R.id.tab_agreement};
    private static final int[][] ICONS = {{R.drawable.tab_new_selected, R.drawable.tab_new_copy},
            {R.drawable.tab_check_selected, R.drawable.tab_check}, {R.drawable.tab_down_selected, R.drawable.tab_down}};
    private static final Class<?>[] FRAGMENTS = {CertificationFragment.class, ActiveQueryFragment.class, AgreementVoucherFragment.class};

    @Test
    public void loadingOpensMainAfterOneSecond() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Advancing 900 ms and then 100 ms pins the hand-off between those points: nothing is
        // started at 900 ms, while by 1000 ms MainActivity is started and the launcher is
        // finishing.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(Shadows.shadowOf(loading).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        MainActivity main = start(MainActivity.class, next);
        assertTab(main, 0);
    }

    @Test
    public void radioButtonsAndBroadcastSwitchTabs() {
        MainActivity main = start(MainActivity.class, new Intent());
        // Starting from tab 0, the order 1, 2, 0, 2 moves right, returns to the first tab and
        // jumps two. Each tab is therefore checked both as the new selection and as the one left.
        for (int tab : new int[]{1, 2, 0, 2}) {
            main.findViewById(BUTTONS[tab]).performClick();
            ShadowLooper.idleMainLooper();
            assertTab(main, tab);
        }
        // From tab 2, the back-to-main broadcast must land on tab 1, not on the first tab.
        main.sendBroadcast(new Intent("com.ct.realname.ACTION_BACK_MAIN"));
        ShadowLooper.idleMainLooper();
        assertTab(main, 1);
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        MainActivity main = start(MainActivity.class, new Intent());
        // A second live activity shows that the final Back finishes other activities too, not only
        // MainActivity.
        VerifyBusyActivity other = start(VerifyBusyActivity.class, new Intent());

        back(main);
        assertEquals(main.getString(R.string.second_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Exactly 3 s later, the second press no longer counts as a second click. It shows the
        // exit hint again, making two toasts, and MainActivity stays.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // 2.9 s after the previous press is inside the window, so this press exits, finishing both
        // activities without a further toast.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The given tab is current and shown, its button blue with the selected icon, the others grey. */
    private static void assertTab(MainActivity main, int tab) {
        TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(tab, host.getCurrentTab());
        for (int i = 0; i < 3; i++) {
            RadioButton button = (RadioButton) main.findViewById(BUTTONS[i]);
            int color = i == tab ? R.color.tab_textcolor_selected : R.color.tab_textcolor_unselected;
            assertEquals(main.getResources().getColor(color), button.getCurrentTextColor());
            int icon = ICONS[i][i == tab ? 0 : 1];
            // Comparing ConstantState instances checks that the drawable came from the expected
            // resource, since separate getDrawable calls return distinct objects. Index 1 of
            // getCompoundDrawables is the top drawable.
            assertSame(main.getResources().getDrawable(icon).getConstantState(),
                    button.getCompoundDrawables()[1].getConstantState());
        }
        // Fragments are tagged with their tab index as a string.
        android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        assertEquals(FRAGMENTS[tab], shown.getClass());
        assertTrue(shown.isVisible());
    }
}
