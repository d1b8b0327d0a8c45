/*
 * Tests of OrderInfoActivity against server(), using orders set up by OrderSteps: the order rows
 * it shows, the agreement checkbox that gates the confirm button, the agreement screen's picture
 * and its fallback, and refusals shown as toasts. Server answers arrive asynchronously, so each
 * test waits on a view's state or a toast rather than on the calls. Two tests swap the stored
 * token to "stale" to make the server refuse, and must put the real token back before any step
 * that needs a valid login.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.view.View;

import com.ct.realname.R;
import com.ct.realname.SharePreferencePersistance;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the agreement picture is decoded for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderInfoActivityTest extends OrderSteps {

    /**
     * Arguments in the order mobile, order id, SIM card number, PUK; each set must be an order
     * server() knows, or uploads and lookups fail.
     */
    private static final Order ORDER = new Order("19900001506", "RN2503000008", "8986032515274235242", "44936861");
    private static final Order REFUSED = new Order("19900001503", "RN2503000012", "8986032530781374723", "83738030");

    /**
     * Polled by waitFor, which keeps calling until this returns true; a view turning visible is
     * how these tests learn that an answer has been applied.
     */
    private static Callable<Boolean> visible(final View root, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    @Test
    public void showsTheOrderAndActivatesOnceTheAgreementIsTicked() {
        OrderInfoActivity screen = start(OrderInfoActivity.class, orderInfoIntent(ORDER));
        View root = screen.getWindow().getDecorView();
        // layout_salesName is used only as the sign that the order has loaded; the texts below are
        // read after it, when they are final.
        waitFor(visible(root, R.id.layout_salesName));
        assertEquals("畅享19元卡（新入网）", text(root, R.id.orderName));
        assertEquals("19900001506  广州", text(root, R.id.orderPhone));
        assertEquals("19元/月畅享套餐（国内通用流量30GB，通话100分钟）", text(root, R.id.orderType));
        assertEquals("50元", text(root, R.id.depositMoney));
        assertEquals("0元", text(root, R.id.orderMoney));
        assertEquals("预存50元送话费（12个月）", text(root, R.id.agreement));
        assertEquals("5G USIM卡", text(root, R.id.cardType));
        for (int id : new int[]{R.id.layout_phone, R.id.layout_combo, R.id.layout_prestoreCash,
                R.id.layout_realPrice, R.id.layout_agreement, R.id.layout_cardType}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }

        View button = root.findViewById(R.id.btn_ok);
        // The button follows the checkbox: it is disabled until ticked, and a second click unticks
        // it and disables it again, so confirm() starts from an unticked box and its single click
        // enables the button.
        assertFalse(button.isEnabled());
        root.findViewById(R.id.isSelect).performClick();
        assertTrue(button.isEnabled());
        root.findViewById(R.id.isSelect).performClick();
        assertFalse(button.isEnabled());

        Intent next = confirm(screen);
        assertEquals(ORDER.orderId, next.getStringExtra("orderId"));
        assertEquals(ORDER.mobile, next.getStringExtra("phoneNum"));
    }

    @Test
    public void agreementShowsThePictureOrItsFallbackWhenRefused() {
        // Login alone is enough here: the agreement screen only needs the order id and a valid
        // token, not the uploaded pictures.
        login(REFUSED);
        Intent intent = new Intent(app(), OrderInfoActivity.class).putExtra("orderId", REFUSED.orderId);
        OrderInfoActivity screen = start(OrderInfoActivity.class, intent);
        screen.findViewById(R.id.serviceAgreement).performClick();
        Intent agreement = waitStarted(screen);
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(REFUSED.orderId, agreement.getStringExtra("orderId"));

        final AgreementActivity shown = start(AgreementActivity.class, agreement);
        // Checks visibility and the drawable together, since the view may turn visible before the
        // decoded picture is set on it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.findViewById(R.id.iv_agreement).getVisibility() == View.VISIBLE
                        && ((android.widget.ImageView) shown.findViewById(R.id.iv_agreement)).getDrawable() != null;
            }
        });
        assertEquals(View.GONE, shown.findViewById(R.id.layout_defal).getVisibility());
        android.graphics.Bitmap picture = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) shown.findViewById(R.id.iv_agreement)).getDrawable()).getBitmap();
        // Under native graphics the bitmap is really decoded, so sizes above zero show the bytes
        // served were a readable image.
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);

        // a token the backend no longer knows: it refuses the picture
        SharePreferencePersistance.writeConfig(app(), "Last_Token", "stale");
        // Same intent as before; only the token differs, so the picture request is refused, the
        // fallback layout shows and no drawable is set.
        AgreementActivity refused = start(AgreementActivity.class, agreement);
        waitFor(visible(refused.getWindow().getDecorView(), R.id.layout_defal));
        assertNull(((android.widget.ImageView) refused.findViewById(R.id.iv_agreement)).getDrawable());
    }

    @Test
    public void refusedRequestsToastTheServersTextAndStay() {
        Intent intent = orderInfoIntent(REFUSED);
        // Saved so it can be restored later; orderInfoIntent already ran with this valid token, so
        // the uploads and pids are valid.
        String token = SharePreferencePersistance.readConfig(app(), "Last_Token", "");
        SharePreferencePersistance.writeConfig(app(), "Last_Token", "stale");
        OrderInfoActivity screen = start(OrderInfoActivity.class, intent);
        assertEquals("登录已失效，请重新登录", waitToast());
        // On a refusal the order rows stay hidden, so the screen shows nothing from this order.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_salesName).getVisibility());

        // the face picture missing from the ids
        SharePreferencePersistance.writeConfig(app(), "Last_Token", token);
        String pids = intent.getStringExtra("pids");
        // pids is front, back and face ids joined by commas, with face last; cutting at the last
        // comma keeps only two, e.g. "a,b,c" becomes "a,b".
        intent.putExtra("pids", pids.substring(0, pids.lastIndexOf(',')));
        screen = start(OrderInfoActivity.class, intent);
        // Clears the earlier login toast so waitToast returns the one this click shows.
        ShadowToast.reset();
        screen.findViewById(R.id.isSelect).performClick();
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("请上传身份证正面、反面和活体照片", waitToast());
        // The screen stays: the missing picture stops the flow before any next screen is started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
