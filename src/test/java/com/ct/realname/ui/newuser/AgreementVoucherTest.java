/*
 * Covers the 协议凭证 tab (MainActivity with tabFlag 2, whose fragment has the tag "2"). submit types
 * the phone, name and ID number, fetches an image code and reads that code back from the test
 * server, then taps startAgreement. startedOf waits for the NewAgreementSuccessActivity intent,
 * whose phone, name, idCard and version extras the agreement page uses. That page loads the
 * agreement picture and shows the mail form. Each send then ends in a local toast, the success
 * panel or the fail panel carrying the server's text, and 再发一次 returns from a panel to the form.
 */
package com.ct.realname.ui.newuser;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ct.realname.AppTest;
import com.ct.realname.MainActivity;
import com.ct.realname.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 协议凭证 tab: the form asks getToken, the agreement picture loads, the agreement is mailed. */
public class AgreementVoucherTest extends AppTest {

    /**
     * The three values must match the server's order; the refusal test changes only the name.
     */
    private static final String MOBILE = "19900000506";
    private static final String NAME = "何建平";
    private static final String ID_CARD = "510107198311031995";

    @Test
    public void agreementIsShownAndMailed() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("tabFlag", 2));
        // Looks the tab up by the fragment tag "2", which matches the tabFlag passed to
        // MainActivity.
        View form = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        submit(form, NAME);
        Intent next = startedOf(main, NewAgreementSuccessActivity.class);
        assertEquals(NewAgreementSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("phone"));
        assertEquals(NAME, next.getStringExtra("name"));
        assertEquals(ID_CARD, next.getStringExtra("idCard"));
        assertEquals("3.0.0", next.getStringExtra("version"));
        // The concatenation is empty only if all three fields were cleared after the successful
        // submit.
        assertEquals("", text(form, R.id.phoneNumber) + text(form, R.id.name) + text(form, R.id.inputCode));

        final NewAgreementSuccessActivity agreement = start(NewAgreementSuccessActivity.class, next);
        final View page = agreement.getWindow().getDecorView();
        // The mail form appears once the agreement has loaded; the test then checks that the
        // picture is set and the layout_defal panel stays GONE.
        waitFor(visible(page, R.id.sendEMail));
        assertNotNull(((ImageView) page.findViewById(R.id.iv_agreement)).getDrawable());
        assertEquals(View.GONE, page.findViewById(R.id.layout_defal).getVisibility());

        // Clearing the toasts makes waitToast return this send's message and not an older one.
        ShadowToast.reset();
        // An address without a domain is refused on the screen itself: a toast appears, no
        // progress dialog is left showing, and the form stays visible.
        send(page, "he.jianping@");
        assertEquals("请检查您邮箱格式是否正确", waitToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no progress over the form
        assertEquals(View.VISIBLE, page.findViewById(R.id.send).getVisibility());

        send(page, "he.jianping@example.com");
        waitFor(visible(page, R.id.send_success));
        assertEquals("电子协议已发送至 he.jianping@example.com，请注意查收", text(page, R.id.success_text));
        assertEquals(View.GONE, page.findViewById(R.id.send).getVisibility());
        // The server writes the sent mail to its outbox file; the To header proves the typed
        // address was used.
        String mail = new String(Files.readAllBytes(server().outbox()), StandardCharsets.UTF_8);
        assertTrue(mail.contains("To: he.jianping@example.com"));

        // the form takes a '|', which reaches the server as typed and its address check refuses: the fail panel
        // with the server's text; 再发一次 brings the form back
        page.findViewById(R.id.btn_send_onemore).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.send).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.send_success).getVisibility());
        // This address passes the screen's own check, so the refusal and the fail_text message
        // come from the server.
        send(page, "he|jianping@example.com");
        waitFor(visible(page, R.id.send_fail));
        assertEquals("邮箱地址格式不正确", text(page, R.id.fail_text));
        page.findViewById(R.id.btn_send_onemore).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.send).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.send_fail).getVisibility());
    }

    @Test
    public void refusedHolderAndTokenShowNoAgreement() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("tabFlag", 2));
        final View form = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        ShadowToast.reset();
        // A name that differs from the order's is refused by the server with its message, and the
        // image code field is emptied.
        submit(form, "何建国");
        assertEquals("姓名或身份证号码与订单登记信息不一致", waitToast());
        assertEquals("", text(form, R.id.inputCode));
        // the refused code is used up and a new one is fetched at once: it opens the agreement
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // lastCode is non-null again once the server has issued the replacement code,
                // which is then typed with the correct name.
                return server().lastCode(MOBILE) != null;
            }
        });
        ((EditText) form.findViewById(R.id.name)).setText(NAME);
        ((EditText) form.findViewById(R.id.inputCode)).setText(server().lastCode(MOBILE));
        form.findViewById(R.id.startAgreement).performClick();
        Intent next = startedOf(main, NewAgreementSuccessActivity.class);

        // a token the server doesn't know: no picture, no mail form
        View page = start(NewAgreementSuccessActivity.class, next.putExtra("token", "0000")).getWindow().getDecorView();
        waitFor(visible(page, R.id.layout_defal));
        assertEquals(View.GONE, page.findViewById(R.id.sendEMail).getVisibility());
    }

    /** Types the form, fetches the image code and submits. */
    private static void submit(final View form, String name) {
        ((EditText) form.findViewById(R.id.phoneNumber)).setText(MOBILE);
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.id_card)).setText(ID_CARD);
        // Tapping the label asks for a picture; the label turns GONE once it has arrived, and only
        // then does the server hold a code to read.
        form.findViewById(R.id.tv_imgCode).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.findViewById(R.id.tv_imgCode).getVisibility() == View.GONE;
            }
        });
        ((EditText) form.findViewById(R.id.inputCode)).setText(server().lastCode(MOBILE));
        form.findViewById(R.id.startAgreement).performClick();
    }

    /** Waits until the screen has started one of this type (the others it started are passed over), and returns its intent. */
    public static Intent startedOf(final android.app.Activity from, final Class<?> type) {
        // A one-element array, because the anonymous Callable can only use final locals; found[0]
        // carries a match across polls.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                // Each poll drains the queue and discards intents of other types; if several
                // match, the last one wins.
                while ((i = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                    ComponentName c = i.getComponent();
                    if (c != null && c.getClassName().equals(type.getName())) found[0] = i;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void send(View page, String address) {
        ((EditText) page.findViewById(R.id.emailAddress)).setText(address);
        page.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Builds a condition for waitFor that holds only for VISIBLE, not for GONE or INVISIBLE.
     */
    private static Callable<Boolean> visible(final View root, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }
}
