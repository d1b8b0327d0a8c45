/*
 * Test helpers that start MainActivity, switch its tabs, type into a tab's fields, fetch an image
 * code and pick out the next screen a tab starts. startMain must run first, because openTab and
 * nextStarted read the main field it sets. fetchCode reads the code back from server() rather than
 * from the picture, so it only has to wait for the picture to change.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ct.realname.AppTest;
import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.provider.update.ConfirmDialogActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the tests that drive MainActivity's tabs: open a tab, type, fetch an image code, see what it starts. */
abstract class MainTabTest extends AppTest {

    /**
     * Indexed by tab number: openTab clicks BUTTONS[tab] and then looks up the fragment tagged
     * with that same number, so this order must match the tags MainActivity gives its fragments.
     */
    static final int[] BUTTONS = {R.id.tab_activation, R.id.tab_authenticate, R.id.tab_agreement};

    protected MainActivity main;

    protected MainActivity startMain() {
        main = start(MainActivity.class, new Intent());
        return main;
    }

    /** Switches to the tab by its radio button and returns the tab fragment's view. */
    protected View openTab(int tab) {
        main.findViewById(BUTTONS[tab]).performClick();
        // Runs the fragment switch the click posted, so the fragment and its view exist before the
        // lookup below, which would otherwise find nothing.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)).getView();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types the number, taps the code picture and waits until the picture is shown; returns the code. */
    protected static String fetchCode(View root, final String mobile) {
        type(root, R.id.phoneNumber, mobile);
        final View label = root.findViewById(R.id.tv_imgCode);
        final ImageView picture = (ImageView) root.findViewById(R.id.imgCode);
        // Kept so the wait can tell a new picture from the old one, because the wait needs a
        // different drawable object and not just a non-null one.
        final Drawable before = picture.getDrawable();
        picture.performClick();
        // Both conditions must hold: the label hidden and the drawable replaced; either alone can
        // be true before the answer has been applied.
        waitFor(() -> label.getVisibility() == View.GONE && picture.getDrawable() != before);
        return server().lastCode(mobile);
    }

    /** The next screen the tab opened, passing over the update dialog and the ad MainActivity itself opens. */
    protected Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = Shadows.shadowOf(main).getNextStartedActivity();
            // Started screens are drained one per poll; the update dialog and AdActivity are
            // passed over, so the first other screen wins and ends the wait.
            if (i != null && !ConfirmDialogActivity.class.getName().equals(i.getComponent().getClassName())
                    && !AdActivity.class.getName().equals(i.getComponent().getClassName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }
}
