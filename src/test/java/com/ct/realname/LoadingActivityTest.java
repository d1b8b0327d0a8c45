package com.ct.realname;

import android.content.Intent;
import android.net.Uri;

import com.ct.realname.ui.idcard.CertificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Deep link: LoadingActivity opened with LinkType and Link resolves the order through qrCode. */
public class LoadingActivityTest extends AppTest {

    /** Opens LoadingActivity as a link with this query would. */
    public static LoadingActivity openLink(String query) {
        // The query is concatenated as given, without encoding, so callers pass only URL-safe
        // values.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("realname://open?" + query));
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    /** The extras CertificationActivity is started with for the link of this type. */
    public static Intent certificationFor(String link, String type) {
        LoadingActivity loading = openLink("LinkType=" + type + "&Link=" + link);
        Intent next = waitStarted(loading);
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void linkOpensCertificationWithTheOrder() {
        Intent next = certificationFor("RNQR23A7K2", "23");
        // The parsing toast must still be the latest one after the certification screen has
        // started.
        assertEquals("二维码解析中...", waitToast());
        assertEquals("RN2503000034", next.getStringExtra("orderId"));
        assertEquals("田建设", next.getStringExtra("name"));
        assertEquals("440106197708141333", next.getStringExtra("idCard"));
        assertEquals("23", next.getStringExtra("type"));

        // The same helper is reused for the other two link types: each code gives a different
        // order, and the type comes back as an extra.
        assertEquals("RN2503000035", certificationFor("RNQR24B5M8", "24").getStringExtra("orderId"));
        Intent v3 = certificationFor("RNQR27C3P6", "27");
        assertEquals("RN2503000036", v3.getStringExtra("orderId"));
        assertEquals("27", v3.getStringExtra("type"));
    }

    @Test
    public void unknownTypeOrLinkToasts() {
        LoadingActivity loading = openLink("LinkType=9&Link=RNQR23A7K2");
        assertEquals("平台数据异常:未知的链接类型", waitToast());
        assertNull(Shadows.shadowOf(loading).getNextStartedActivity());

        // A known type with a link of another type's order: the backend refuses, nothing opens.
        loading = openLink("LinkType=23&Link=RNQR24B5M8");
        // waitToast would return at once here, because the first case's toast is still the latest,
        // so this waits for the exact refusal text instead.
        waitFor(() -> "二维码无效或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(loading).getNextStartedActivity());
    }
}
