/*
 * Form for requesting an electronic agreement: the user enters a phone number, a name, an ID
 * number and a graphic verification code fetched from the server. Tapping the code image or its
 * label checks the first three fields, allows at most one request per five seconds and calls
 * getImgCode, which decodes the Base64 image in the response. The start button checks all four
 * fields and sends them with the app version to requestBusiness. On success, the returned token
 * and the entered values go to NewAgreementSuccessActivity and the form is reset. The visibility
 * of tvImgCode doubles as state: visible while no code image has been loaded, gone once one is
 * shown.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.provider.web.response.ValidationCodeResponse;
import com.ct.realname.provider.web.response.model.BusinessResponse;
import com.ct.realname.ui.common.BaseFragment;
import com.ct.realname.ui.kefu.ErrorWeb;
import com.ct.realname.util.AppUtil;
import com.ct.realname.util.Log;
import com.ct.realname.util.TextUtil;

/*
 * 用途：预览电子协议
 */
public class AgreementVoucherFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvImgCode;
    private EditText phoneNum, name, id_card, inputCode;
    private Button mBtn;
    private ImageView imgCode;
    /**
     * This is only a lower bound: any entry of 11 or more characters passes, while 10 characters
     * gets the length toast.
     */
    private final int MIN_PHONE_LENGTH = 11;


    private RelativeLayout defLayout;
    private TextView defInfo;

    /**
     * Starts at zero, so the first tap always passes the five-second check in isCanGetImgCode.
     */
    private long lastClickTime = 0;

    private String token;

    /**
     * goAgreement fills these and goSuccess later reads them to build the extras; the onClick
     * branch uses local variables with the same names instead.
     */
    private String idCard, vCode, phone, userName, version;

    @Override
    protected View onCreateContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_agreement, null, false);
        phoneNum = view.findViewById(R.id.phoneNumber);
        name = view.findViewById(R.id.name);
        id_card = view.findViewById(R.id.id_card);
        inputCode = view.findViewById(R.id.inputCode);
        imgCode = view.findViewById(R.id.imgCode);
        tvImgCode = view.findViewById(R.id.tv_imgCode);

        defLayout = view.findViewById(R.id.def_allert);
        defInfo = view.findViewById(R.id.tv_allert);

        mBtn = view.findViewById(R.id.startAgreement);
        tvImgCode.setOnClickListener(this);
        imgCode.setOnClickListener(this);

        mBtn.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgCode:
            case R.id.tv_imgCode:
                String phone = phoneNum.getText().toString();
                String userName = name.getText().toString();
                String idCard = id_card.getText().toString();

                // The checks run in a fixed order and stop at the first failure, so an empty phone
                // shows only the empty-phone toast even when the name and ID are empty as well.
                if (phone.length() == 0) {
                    showToast(getActivity(), getString(R.string.phone_num));
                    return;
                }
                //号码长度不对
                if (phone.length() < MIN_PHONE_LENGTH) {
                    showToast(getActivity(), getString(R.string.check_phonenum));
                    return;
                }
                //用户名和身份证为空
                if (TextUtil.isEmptyOrNull(userName) || TextUtil.isEmptyOrNull(idCard)) {
                    showToast(getActivity(), getString(R.string.name));
                    return;
                }
                isCanGetImgCode();
                break;
            case R.id.startAgreement:
                goAgreement();
                break;
            default:
                break;
        }

    }

    /**
     * Repeats the phone, name and ID checks from onClick and also requires a non-empty
     * verification code before sending; the content of the code is not checked here.
     */
    private void goAgreement() {
        vCode = inputCode.getText().toString();
        phone = phoneNum.getText().toString();
        userName = name.getText().toString();
        idCard = id_card.getText().toString();
        version = AppUtil.getCurAppVerName(getActivity());

        if (phone.length() == 0) {
            showToast(getActivity(), getString(R.string.phone_num));
            return;
        }
        //号码长度不对
        if (phone.length() < MIN_PHONE_LENGTH) {
            showToast(getActivity(), getString(R.string.check_phonenum));
            return;
        }
        //用户名和身份证为空
       if (TextUtil.isEmptyOrNull(userName) || TextUtil.isEmptyOrNull(idCard)) {
            showToast(getActivity(), getString(R.string.name));
            return;
        }

        if (TextUtil.isEmptyOrNull(vCode)) {
            showToast(getContext(), getString(R.string.check_code));
            return;
        }


        showProgressView(getActivity());
        // Both callbacks close the progress view opened above, but only while the fragment is
        // still attached to an activity.
        ServiceApi.requestBusiness(getActivity(), phone, vCode, userName, idCard, version,"20002", new OnResponseListener<BusinessResponse>() {
            @Override
            public void onSucceed(BusinessResponse object) {
                if (getActivity() == null) {
                    return;
                }
                dissProgressView();
                BusinessResponse data = object.dataObject;
                // When the response carries no dataObject, the progress view closes and nothing
                // else happens: no navigation and no message.
                if (data != null) {
                    token = data.token;
                    goSuccess();
                }
            }

            @Override
            public void onError(Response object) {
                if (getActivity() == null) {
                    return;
                }
                dissProgressView();
                // After a failed submission, a new code image is fetched only when one is already
                // shown, and this call skips the five-second throttle in isCanGetImgCode; the
                // typed code is cleared either way.
                if(tvImgCode.getVisibility()==View.GONE){
                    getImgCode();
                }
                inputCode.setText("");
                showToast(getActivity(),object.errorDescription);
            }
        });

    }


    /**
     * These extras keys are the ones NewAgreementSuccessActivity.getData reads. After that
     * activity starts, the four inputs are cleared and the code label goes back to visible and
     * enabled, so returning to this screen shows an empty form.
     */
    private void goSuccess() {
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("version", version);
        bundle.putString("phone", phone);
        bundle.putString("name" , userName);
        bundle.putString("idCard" , idCard);
        bundle.putString("version" , version);
        it.putExtras(bundle);
        it.setClass(getActivity(), NewAgreementSuccessActivity.class);
        startActivity(it);

        tvImgCode.setVisibility(View.VISIBLE);
        tvImgCode.setEnabled(true);
        tvImgCode.setText("获取图形验证码");

        phoneNum.setText("");
        inputCode.setText("");
        name.setText("");
        id_card.setText("");
    }

    private static final int MIN_CLICK_DELAY_TIME = 5000;

    /**
     * Allows a request only when strictly more than 5000 ms have passed since the last allowed
     * one. For example, after a request at 0 ms, a tap at 3000 ms gets a toast and a tap at 6000
     * ms sends a request. A tap at exactly 5000 ms is also refused, and a refused tap does not
     * move lastClickTime.
     */
    private void isCanGetImgCode() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            getImgCode();
        } else {
            showToast(getActivity(), getString(R.string.can_getcode));
        }

    }

    private void getImgCode() {
        String verName = AppUtil.getCurAppVerName(getContext());
        Log.i("version", "verName-------" + verName);

        // The busy label appears only while no code image is shown; when an existing image is
        // refreshed, the label stays hidden.
        if(tvImgCode.getVisibility()==View.VISIBLE){
            tvImgCode.setEnabled(false);
            tvImgCode.setText("正在获取...");
        }

        // 请求验证码
        String mobile = phoneNum.getText().toString();
        ServiceApi.requestValidationCode(getActivity(), mobile, verName, new OnResponseListener<ValidationCodeResponse>() {
            @Override
            public void onSucceed(ValidationCodeResponse object) {
                if (getActivity() == null) {
                    return;
                }
                if (object != null) {
                    // dataObject is read as Base64 image bytes; if no bitmap can be decoded, the
                    // code falls through to the same label reset and toast as a response with no
                    // object.
                    byte[] decode = Base64.decode(object.dataObject, Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    if (bmp != null) {
                        imgCode.setImageBitmap(bmp);
                        tvImgCode.setVisibility(View.GONE);
                        return;
                    }
                }
                if(tvImgCode.getVisibility()==View.VISIBLE){
                    tvImgCode.setEnabled(true);
                    tvImgCode.setText("获取图形验证码");
                }
                showToast(getActivity(), getString(R.string.requestFailed));
            }

            @Override
            public void onError(Response failure) {
                if (getActivity() == null) {
                    return;
                }
                if(tvImgCode.getVisibility()==View.VISIBLE){
                    tvImgCode.setEnabled(true);
                    tvImgCode.setText("获取图形验证码");
                }

                // For code "6667", dataObject carries a URL that is opened in ErrorWeb. Without a
                // URL only the toast is shown.
                if("6667".equals(failure.code)){
                    if(failure.dataObject == null || failure.dataObject.toString().isEmpty()){
                        showToast(getActivity(), "跳转url地址为空");
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ErrorWeb.class);
                    intent.putExtra("url",failure.dataObject.toString());
                    startActivity(intent);
                }else{
                    showToast(getActivity(), failure.errorDescription);
                }
            }
        });
    }

    /**
     * Runs both when the fragment is hidden and when it is shown again; each time it clears the
     * four inputs and restores the code label, so nothing typed survives switching away.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tvImgCode.setVisibility(View.VISIBLE);
        tvImgCode.setEnabled(true);
        tvImgCode.setText("获取图形验证码");

        phoneNum.setText("");
        inputCode.setText("");
        name.setText("");
        id_card.setText("");
    }
}
