/*
 * Puts the app in the state a mid-flow order screen expects, without driving the earlier screens.
 * login writes the token and the order fields to preferences and sets the static user phone;
 * orderInfoIntent then uploads three capture files one after another through ServiceApi and packs
 * the returned picture ids into OrderInfoActivity's extras; confirm ticks the agreement and
 * submits. Tests call login or orderInfoIntent before starting an order screen, since those
 * screens read the stored token.
 */
package com.ct.realname.ui.newuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ct.realname.AppTest;
import com.ct.realname.R;
import com.ct.realname.RealNameApplication;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.provider.web.response.UploadIdCardResponse;
import com.ct.realname.ui.Result.VerifyLoadingActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * Steps of the order tests that start mid-flow: the state a login leaves, the three pictures
 * uploaded as IDCardFragment uploads them, and OrderInfoActivity confirmed.
 */
public abstract class OrderSteps extends AppTest {

    /** An order of stubs/server/orders.json. */
    protected static class Order {
        public final String mobile, orderId, simCardNo, puk;

        public Order(String mobile, String orderId, String simCardNo, String puk) {
            this.mobile = mobile;
            this.orderId = orderId;
            this.simCardNo = simCardNo;
            this.puk = puk;
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the login of CertificationFragment leaves: token, typed number, saved order fields. */
    protected static void login(Order o) {
        // The token comes from server() for this number; a token it doesn't know makes every later
        // request refused, as OrderInfoActivityTest relies on.
        SharePreferencePersistance.writeConfig(app(), "Last_Token", server().tokenFor(o.mobile));
        RealNameApplication.userphone = o.mobile;
        SharePreferencePersistance.writeConfig(app(), "orderId", o.orderId);
        SharePreferencePersistance.writeConfig(app(), "phone", o.mobile);
        SharePreferencePersistance.writeConfig(app(), "type", "0");
        SharePreferencePersistance.writeConfig(app(), "simCardNo", o.simCardNo);
    }

    /** Logs in, uploads front, back and face, and gives the intent IDCardFragment opens OrderInfoActivity with. */
    protected static Intent orderInfoIntent(Order o) {
        login(o);
        String[] names = {"front.jpg", "back.jpg", "face.jpg"};
        final String[] pics = new String[3];
        // Uploads run one at a time: each waits for its own answer before the next starts, with
        // kind i + 1, so front is 1, back 2 and face 3.
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // The capture.dir system property can point at another directory; otherwise
            // stubs/capture is resolved against the working directory.
            File file = new File(System.getProperty("capture.dir", "stubs/capture"), names[i]);
            ServiceApi.requestUpLoadIdCard(app(), o.orderId, i + 1, file, new OnResponseListener<UploadIdCardResponse>() {
                @Override
                public void onSucceed(UploadIdCardResponse response) {
                    pics[n] = response.dataObject.pic;
                }

                @Override
                public void onError(Response error) {
                    // A failure still fills the slot, so the wait below ends; the "error ..." text
                    // then ends up inside pids rather than failing the test here.
                    pics[n] = "error " + error.errorDescription;
                }
            });
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pics[n] != null;
                }
            });
        }
        Intent intent = new Intent(app(), OrderInfoActivity.class);
        intent.putExtra("orderId", o.orderId);
        // Joined in upload order, so the face id is always last; OrderInfoActivityTest cuts it off
        // at the last comma.
        intent.putExtra("pids", pics[0] + "," + pics[1] + "," + pics[2]);
        intent.putExtra("iccId", o.simCardNo);
        intent.putExtra("puk", o.puk);
        return intent;
    }

    /** Once the order's rows are shown, ticks the agreement and confirms; gives the intent of the VerifyLoadingActivity it opens. */
    protected static Intent confirm(final Activity orderInfo) {
        // Waits until layout_phone is visible, meaning the order's answer has been applied, before
        // ticking and tapping.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orderInfo.findViewById(R.id.layout_phone).getVisibility() == View.VISIBLE;
            }
        });
        // One click ticks the box only because it starts unticked; if the box were already ticked
        // this click would untick it and disable the button.
        orderInfo.findViewById(R.id.isSelect).performClick();
        orderInfo.findViewById(R.id.btn_ok).performClick();
        Intent next = waitStarted(orderInfo);
        assertEquals(VerifyLoadingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
