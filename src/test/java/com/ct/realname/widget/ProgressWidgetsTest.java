package com.ct.realname.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ct.realname.AppTest;
import com.ct.realname.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The progress widgets lay out and follow their progress. */
public class ProgressWidgetsTest extends AppTest {

    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void progressViewSizesItsBarToTheProgress() {
        ProgressView view = new ProgressView(host);
        view.setProgress(25, "25%"); // before the first layout: applied when measured
        host.setContentView(view, new ViewGroup.LayoutParams(400, 40));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View foreground = view.getChildAt(1);
        assertEquals(View.VISIBLE, foreground.getVisibility());
        assertEquals(100, foreground.getWidth());
        assertEquals("25%", ((TextView) view.getChildAt(2)).getText().toString());
        view.setProgress(60);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(240, foreground.getWidth());
        view.setProgress(0.05f);
        assertEquals(View.GONE, foreground.getVisibility());
    }

    @Test
    public void progressWebViewShowsItsBarWhileLoading() {
        ProgressWebView web = new ProgressWebView(host, null);
        ProgressBar bar = (ProgressBar) web.getChildAt(0);
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void saundProgressBarDrawsItsLayersAtTheProgress() {
        View screen = LayoutInflater.from(host).inflate(R.layout.activity_verify_loading, null);
        SaundProgressBar bar = (SaundProgressBar) screen.findViewById(R.id.progress_bar);
        ((android.view.ViewGroup) bar.getParent()).removeView(bar);
        layout(bar, 300, 12);
        int plain = bar.getMeasuredHeight();
        bar.setProgress(50);
        bar.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        Drawable progress = layers.findDrawableByLayerId(R.id.progress);
        Drawable pattern = layers.findDrawableByLayerId(R.id.pattern);
        assertEquals(150, progress.getBounds().width());
        assertEquals(progress.getBounds().left + 1, pattern.getBounds().left);
        assertEquals(progress.getBounds().right - 1, pattern.getBounds().right);

        // an indicator above the bar adds its height
        Drawable indicator = new ColorDrawable(0xFFFF8A00);
        indicator.setBounds(0, 0, 40, 20);
        bar.setProgressIndicator(indicator);
        bar.requestLayout();
        layout(bar, 300, 12);
        assertEquals(plain + 20, bar.getMeasuredHeight());
    }

    @Test
    public void saundProgressBarDrawsItsIndicatorOverThePlatformBar() {
        SaundProgressBar bar = new SaundProgressBar(host, null, android.R.attr.progressBarStyleHorizontal);
        assertNull(((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(R.id.progress));
        Drawable indicator = new ColorDrawable(0xFFFF8A00);
        indicator.setBounds(0, 0, 40, 20);
        bar.setProgressIndicator(indicator);
        bar.setProgress(50);
        layout(bar, 300, 32);
        bar.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
        assertEquals(50, bar.getProgress());
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
