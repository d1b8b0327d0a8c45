/*
 * Runs the phone-number activation entry screen. The user enters a phone number, fetches an image
 * captcha and types its code, and the login reply then decides which result or next-step screen
 * opens. onClick dispatches taps. getImgCode fetches and shows the captcha, and the captcha taps
 * reach it through isCanGetImgCode's five-second throttle. startCertification checks the input,
 * calls ServiceApi.requestLogin, stores the order fields in shared preferences, and routes on
 * turnCode, or on an orderId through OneHourToJudge, which consults the local MyICCIDDao table.
 * The visibility of tvImgCode works as shared state: it is GONE only after a captcha image is
 * shown, and the failure paths use it to decide whether to fetch a fresh image.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.realname.R;
import com.ct.realname.RealNameApplication;
import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.provider.web.response.TokenResponse;
import com.ct.realname.provider.web.response.ValidationCodeResponse;
import com.ct.realname.ui.Result.GoBussinessActivating;
import com.ct.realname.ui.Result.GoDrawback;
import com.ct.realname.ui.Result.GotoyingyetingActivity;
import com.ct.realname.ui.Result.NeedRengongActivity;
import com.ct.realname.ui.Result.NumberActivationActivity;
import com.ct.realname.ui.Result.RecheckingActivity;
import com.ct.realname.ui.Result.VerifyFailActivity;
import com.ct.realname.ui.Result.VerifyLoadingActivity;
import com.ct.realname.ui.Result.VerifySuccessActivity;
import com.ct.realname.ui.common.BaseFragment;
import com.ct.realname.ui.idcard.IDCardActivity;
import com.ct.realname.ui.kefu.ErrorWeb;
import com.ct.realname.ui.kefu.JDActivity;
import com.ct.realname.util.AppUtil;
import com.ct.realname.util.Log;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;
import com.ct.realname.zxing.activity.CaptureActivity;

/**
 * Both network requests answer through callbacks that may arrive after the fragment has left its
 * activity, so each of the four callbacks returns early when getActivity() is null, before
 * touching views or starting activities.
 */
public class CertificationFragment  extends BaseFragment implements View.OnClickListener {
    /**
     * startCertification requires exactly this length, but the captcha tap only rejects shorter
     * input. A 12-digit entry therefore gets a captcha and is refused at submit.
     */
    private  final int  MIN_PHONE_LENGTH = 11;
    /**
     * Compared with the trimmed code's length, so the only code rejected is an empty or all-blank
     * one.
     */
    private final int MIN_CODE_LENGTH = 0;
    private final String TAG = "CertificationFragment";
    /**
     * Milliseconds that must pass between two accepted captcha requests from the image or label
     * tap.
     */
    private static final int MIN_CLICK_DELAY_TIME = 5000;
    /**
     * Counts taps on the version label and is never reset here. The 21st tap and every later one
     * show the version info.
     */
    private int mClickCount = 0;
    /**
     * Time of the last accepted captcha request. Starting at 0 makes the first tap pass, because
     * the current epoch time is far above 5000.
     */
    private long lastClickTime = 0;
    private ImageView imgCode;
    /**
     * Captcha label. Its visibility is GONE once an image has been decoded and shown, and VISIBLE
     * again after onHiddenChanged.
     */
    private TextView tvImgCode;
    private EditText phoneNum;
    private ImageView ivScan;
    private EditText inputCode;
    private Button mBtn;
    private Button jdbutton;
    private TextView defInfo;
    /**
     * Alert row that is shown only when the login reply carries neither a turnCode nor an orderId,
     * and hidden again when an orderId arrives.
     */
    private RelativeLayout defLayout;
    private TextView tvVersion;


    @Override
    protected View onCreateContentView() {
        // Views are looked up once and kept in fields. All six click listeners go to this
        // fragment's single onClick switch.
        View  view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_certification,null,false);
        phoneNum = (EditText) view.findViewById(R.id.phoneNumber);
        inputCode = (EditText) view.findViewById(R.id.inputCode);
        imgCode = (ImageView) view.findViewById(R.id.imgCode);
        tvImgCode = (TextView)view.findViewById(R.id.tv_imgCode);
        mBtn  = (Button)view.findViewById(R.id.startCertification);
        jdbutton = (Button)view.findViewById(R.id.jdbutton);
        defLayout = (RelativeLayout)view.findViewById(R.id.def_allert);
        defInfo = (TextView)view.findViewById(R.id.tv_allert);
        tvVersion = (TextView)view.findViewById(R.id.version);
        ivScan = (ImageView)view.findViewById(R.id.scan);
        tvImgCode.setOnClickListener(this);
        imgCode.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        jdbutton.setOnClickListener(this);
        tvVersion.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        return view;
    }



    @Override
    public void onClick(View v) {
        // The image and the label share one path. An empty number and a 1–10 character number get
        // different toasts. Only a number of 11 or more characters reaches the throttle, so
        // rejected input does not start the five-second wait.
        switch (v.getId()){
            case R.id.imgCode:
            case R.id.tv_imgCode:
                final String mobile = phoneNum.getText().toString();
                if(mobile.length() == 0){
                    showToast(getActivity(),getString(R.string.phone_num));
                    return;
                }else if(mobile.length() < MIN_PHONE_LENGTH){
                    showToast(getActivity(),getString(R.string.check_phonenum));
                    return;
                }
                isCanGetImgCode();
                break;
            case R.id.startCertification:
                startCertification();
                break;
            case R.id.jdbutton:
                // JDActivity and CaptureActivity are opened with no extras and no state from this
                // screen.
                startActivity(new Intent(getActivity(),JDActivity.class));
                break;
            case R.id.version:
                getVersion();
                break;
            case R.id.scan:
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
        }
    }

    private void startCertification(){
        // The tracking call runs on every submit tap, before any input check.
        TrackingHelper.trkAppAction(getString(R.string.active_action));
        String mobile = phoneNum.getText().toString();
        String code = inputCode.getText().toString().trim();
        // Stored globally before the length check, so the number is recorded even when the submit
        // is refused.
        RealNameApplication.userphone = phoneNum.getText().toString();
        //*************判断手机号输入是否正确**********//
        if(mobile.length() != MIN_PHONE_LENGTH){
            MyToastC.makeText(getActivity(),getString(R.string.check_phonenum),Toast.LENGTH_SHORT).show();
            return;
        }
        // ************判断验证码是否符合要求*******//
        if(code.length()==MIN_CODE_LENGTH){
            MyToastC.makeText(getActivity(),getString(R.string.check_code),Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress view is dismissed in both onSucceed and onError, after the detached check.
        showProgressView(getActivity(),getString(R.string.start_active));

        String versionName = AppUtil.getCurAppVerName(getActivity());
        // The reply's dataObject holds the order fields. A turnCode takes priority over everything
        // else, then an orderId, and otherwise the alert is shown.
        ServiceApi.requestLogin(getActivity(),mobile,code,versionName,new OnResponseListener<TokenResponse>() {
            @Override
            public void onSucceed(TokenResponse response) {
                if(getActivity() == null)return;
                dissProgressView();
                TokenResponse dataObject = response.dataObject;
                if (dataObject != null) {
                    String orderId = dataObject.orderId;
                    String innerText = dataObject.innerText;
                    String innerTitle = dataObject.innerTitle;
                    String simCardNo = dataObject.simCardNo;
                    String isXiaoBai = dataObject.isXiaoBai;
                    String phone = dataObject.phone;
                    String turnCode = dataObject.turnCode;
                    String errortitle = dataObject.statusDescription;
                    String mobileNum = mobile;
                    // A missing phone becomes "", so the stored "phone" preference and the phone
                    // extras below are never null.
                    if (TextUtil.isEmptyOrNull(phone)) {
                        phone="";
                    }

                    // These four values are written for any non-null dataObject before routing,
                    // whatever the turnCode. orderId, isXiaoBai and simCardNo are written as
                    // received and may be null.
                    SharePreferencePersistance.writeConfig(getContext(), "orderId",orderId);
                    SharePreferencePersistance.writeConfig(getContext(), "phone",phone);
                    SharePreferencePersistance.writeConfig(getContext(), "type",isXiaoBai);
                    SharePreferencePersistance.writeConfig(getContext(), "simCardNo",simCardNo);

                    // Blank inner texts become "", so the extras carry empty strings rather than
                    // null.
                    if(TextUtil.isEmptyOrNull(innerTitle)){
                        innerTitle = "";
                    }
                    if(TextUtil.isEmptyOrNull(innerText)){
                        innerText = "";
                    }
                    Log.i(TAG,"待激活订单返回数据有："+"orderId"+orderId+
                            "---simCardNum"+simCardNo+
                            "---isXiaoBai"+isXiaoBai+
                            "---phone"+phone+"---turnCode"+turnCode+"---errortitle"+errortitle);

                    // 服务器返回了状态码时按状态码跳转
                    if(!TextUtil.isEmptyOrNull(turnCode)){
                        // Codes are compared as strings, in this order. Each branch builds its own
                        // extras, and "time" carries statusDescription only when it is non-null.
                        if("503".equals(turnCode)){//正在校验中 排队激活
                            String mPhone = "";
                            if(TextUtil.isEmptyOrNull(phone)){
                                mPhone = "";
                            }else{
                                mPhone = phone;
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNum", mPhone);
                            bundle.putString("orderId", orderId);
                            bundle.putString("mobile", mobileNum);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), VerifyLoadingActivity.class);
                            startActivity(intent);
                        }else if("505".equals(turnCode)){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("status","0");
                            bundle.putString("mobile", mobileNum);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), NumberActivationActivity.class);
                            startActivity(intent);
                        }else if("502".equals(turnCode)){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("status","1");
                            bundle.putString("phone",phone);
                            bundle.putString("mobile",mobileNum);
                            bundle.putString("innerText", innerText);
                            bundle.putString("innerTitle", innerTitle);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), NumberActivationActivity.class);
                            startActivity(intent);
                        }else if("506".equals(turnCode)) {//激活成功
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNum",phone);
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                                bundle.putString("innerText", innerText);
                                bundle.putString("innerTitle", innerTitle);
                            }
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), VerifySuccessActivity.class);
                            startActivity(intent);
                        }else if("504".equals(turnCode)) {//激活失败
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("innerText", innerText);
                            bundle.putString("innerTitle", innerTitle);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), VerifyFailActivity.class);
                            startActivity(intent);
                        }else if("531".equals(turnCode)){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("status","2");
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), GoDrawback.class);
                            startActivity(intent);
                        }else if("532".equals(turnCode)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("status","0");
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), GoDrawback.class);
                            startActivity(intent);
                        }else if("533".equals(turnCode)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("status","1");
                            bundle.putString("phone",phone);
                            intent.putExtra("errortitle",innerTitle);
                            intent.putExtra("errortext",innerText);
                            intent.putExtra("mobile", mobileNum);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), GoDrawback.class);
                            startActivity(intent);
                        }else if("534".equals(turnCode) || "536".equals(turnCode)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("status","0");
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), GoBussinessActivating.class);
                            startActivity(intent);
                        }else if("535".equals(turnCode)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("status","1");
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), GoBussinessActivating.class);
                            startActivity(intent);
                        }else if("509".equals(turnCode)) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),GotoyingyetingActivity.class);
                            intent.putExtra("errortitle",innerTitle);
                            intent.putExtra("errortext",innerText);
                            intent.putExtra("time",errortitle);
                            intent.putExtra("mobile",mobileNum);
                            intent.putExtra("phone",phone);
                            startActivity(intent);
                        }else if("538".equals(turnCode)){//人工核查不通过
                            Intent intent=new Intent();
                            intent.putExtra("phone",mobileNum);
                            // statusDescription (if any) and innerTitle are joined into one title string.
                            intent.putExtra("errortitle",(errortitle == null ? "" : errortitle)+innerTitle);
                            intent.putExtra("errortext",innerText);
                            intent.setClass(getActivity(),NeedRengongActivity.class);
                            startActivity(intent);
                        }else if("539".equals(turnCode)){//人工核查
                            Intent intent=new Intent();
                            intent.putExtra("phone",phone);
                            intent.putExtra("errortitle",(errortitle == null ? "" : errortitle)+innerTitle);
                            intent.putExtra("errortext",innerText);
                            intent.putExtra("mobile",mobileNum);
                            intent.setClass(getActivity(),RecheckingActivity.class);
                            startActivity(intent);
                        }else if("540".equals(turnCode)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("status","2");
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), GoDrawback.class);
                            startActivity(intent);
                        }else if("541".equals(turnCode)) {//订单不符合激活条件
                            showToast(getActivity(),"您的订单不符合激活条件");
                        }else if("508".equals(turnCode)) {//该号码已超过电子渠道激活时间
                            showToast(getActivity(),"该号码已超过电子渠道激活时间");
                        }else if("415".equals(turnCode)) {//未查询到订单,请确认号码是否正确
                            showToast(getActivity(),"未查询到订单,请确认号码是否正确");
                        }else if("542".equals(turnCode)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNum",phone);
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                                bundle.putString("innerText", innerText);
                                bundle.putString("innerTitle", innerTitle);
                            }
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), VerifySuccessActivity.class);
                            startActivity(intent);
                        }else if("543".equals(turnCode)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            if(errortitle != null){
                                bundle.putString("time",errortitle);
                            }
                            bundle.putString("innerText", innerText);
                            bundle.putString("innerTitle", innerTitle);
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), VerifyFailActivity.class);
                            startActivity(intent);
                        }else {
                            // Any other non-empty code shows a toast that ends with the raw code.
                            showToast(getActivity(),"服务器返回错误码异常:"+turnCode);
                        }
                        // After any turnCode branch the method ends here, so an orderId in the
                        // same reply is never acted on.
                        return;
                    }else if (!TextUtil.isEmpty(orderId)) {
                        if(defLayout.getVisibility() == View.VISIBLE){
                            defLayout.setVisibility(View.INVISIBLE);
                        }
                        OneHourToJudge(orderId,simCardNo,isXiaoBai);
                    } else {
                        // With neither turnCode nor orderId, the alert is shown. If an image was
                        // already showing (label GONE), a new captcha is fetched to replace the
                        // one just submitted.
                        if(defLayout.getVisibility() == View.INVISIBLE){
                            defLayout.setVisibility(View.VISIBLE);
                        }
                        if (tvImgCode.getVisibility() == View.GONE) {
                            getImgCode();
                        }
                    }
                }else{
                    // A null dataObject also refreshes a showing captcha, then reports the request
                    // as failed.
                    if (tvImgCode.getVisibility() == View.GONE) {
                        getImgCode();
                    }
                    showToast(getActivity(),getString(R.string.requestFailed));
                }

            }
            @Override
            public void onError(Response response) {
                if(getActivity() == null)return;
                dissProgressView();
                if (tvImgCode.getVisibility() == View.GONE) {
                    getImgCode();
                }
                inputCode.setText("");
                showToast(getActivity(),response.errorDescription);
            }
        });
    }

    /**
     * Reads the ICCID, save time and puk stored for this orderId, and whether a row exists. A
     * recent local record opens IDCardActivity directly. Otherwise isXiaoBai picks between the two
     * SIM screens.
     */
    private void OneHourToJudge(String orderId,String simCardNo,String isXiaoBai){
        Log.i(TAG,"开始激活认证");
        String iccId = "";
        String saveTime="";
        String puk="";
        long time ;
        boolean hasRow = false;
        long timeCurrent = System.currentTimeMillis();
        iccId = MyICCIDDao.getInstance().selectIccIdByOrderId(orderId);
        saveTime = MyICCIDDao.getInstance().selectSaveTimeByOrderId(orderId);
        puk = MyICCIDDao.getInstance().selectPukByOrderId(orderId);

        // A missing save time counts as 0, so time becomes the full current epoch and the one-hour
        // test fails, sending the flow to the else branch.
        if(TextUtils.isEmpty(saveTime)){
            saveTime = "0";
        }
        // Example: a record saved at 1,000 ms checked at 1,801,000 ms gives 1,800,000 ms, which is
        // under the 3,600,000 ms hour.
        time= timeCurrent-Long.parseLong(saveTime);
        // The cursor is used only to learn whether any row exists for the order, and it is closed
        // at once.
        Cursor cursor = MyICCIDDao.getInstance().selectByOrderId(orderId);

        hasRow = cursor.moveToFirst();
        cursor.close();
        // 一小时内且本地有该订单的记录时直接进入身份证认证
        if(time < 1000*60*60 && !TextUtils.isEmpty(iccId) && !TextUtils.isEmpty(saveTime) && hasRow){

            Log.i(TAG,"此订单号在数据库有记录");
            Log.i(TAG,"小于一小时:---saveTime"+saveTime+"-----time----"+time+"----orderId:"+
                    orderId+"sim:"+
                    simCardNo+"type"+ isXiaoBai +"iccId"+iccId+"--cursor--"+hasRow);


            // Passes the orderId, the simCardNo from the server and the puk read from the local
            // table.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            bundle.putString("iccId",simCardNo);
            bundle.putString("puk",puk);
            intent.putExtras(bundle);
            intent.setClass(getActivity(), IDCardActivity.class);
            startActivity(intent);

        }else{
            Log.i(TAG,"大于一小时:---saveTime"+saveTime+
                    "-----time----"+time+"----orderId:"+orderId+
                    "sim:"+ simCardNo +"type"+ isXiaoBai +"iccId"+iccId +"--cursor--"+hasRow);
            // "1" and "2" go to SimCertificationActivity, and any other value, or none, goes to
            // SimOneActivity.
            if("1".equals(isXiaoBai) || "2".equals(isXiaoBai)){
                // Both branches pass the same three extras. Only the target activity differs.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("simCardNo",simCardNo);
                bundle.putString("isXiaoBai",isXiaoBai);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), SimCertificationActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("simCardNo",simCardNo);
                bundle.putString("isXiaoBai",isXiaoBai);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), SimOneActivity.class);
                startActivity(intent);
            }
        }
    }

    private void OneHourToJudge2(String orderId){
        Log.i(TAG,"开始激活认证");
        showToast(getContext(),"开始认证");
        MyICCIDDao.getInstance();
        long timeCurrent = System.currentTimeMillis();
        MyICCIDDao.getInstance().add("001", "2879", "10:00", "", "");
        Log.i(TAG,MyICCIDDao.getInstance().selectIccIdByOrderId(orderId));
        Log.i(TAG,"time"+timeCurrent);
    }
    //避免用户恶意重复点击获取验证码。  当前设置间隔时间为5秒
    private void isCanGetImgCode(){
        // Example: with the last accepted request at 7,000 ms, a tap at 10,000 ms gives 3,000 ms,
        // which is not over 5,000, so it shows the can_getcode toast and lastClickTime stays
        // 7,000. A tap at 12,001 ms is accepted and becomes the new lastClickTime.
        long currentTime = System.currentTimeMillis();
        if( currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
            lastClickTime = currentTime;
            getImgCode();
        }else{
            showToast(getActivity(),getString(R.string.can_getcode));
        }
    }

    /*******************获取图形验证码*****************/
    private void getImgCode() {
        String versionName = AppUtil.getCurAppVerName(getContext());
        Log.i("version","verName-------"+versionName);
        //置灰按钮，等待接口返回。
        if (tvImgCode.getVisibility() == View.VISIBLE) {
            // While the request runs, the label is disabled and shows a waiting text. It is
            // re-enabled on every failure path. On success it is hidden instead.
            tvImgCode.setEnabled(false);
            tvImgCode.setText("正在获取...");
        }
        String mobile = phoneNum.getText().toString();
        // Sends the current phone field as it stands now, which may differ from the text that
        // passed onClick's check if the label path came from startCertification's failure
        // handling.
        ServiceApi.requestValidationCode(getActivity(),mobile,versionName,new OnResponseListener<ValidationCodeResponse>() {
            @Override
            public void onSucceed(ValidationCodeResponse response) {
                if(getActivity() == null)return;
                if(response != null){
                    // dataObject is expected to hold a Base64-encoded image. The bytes are decoded
                    // into a Bitmap for the image view.
                    byte[] imageBytes = Base64.decode(response.dataObject, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    // If the bytes do not form an image, decodeByteArray returns null; the label
                    // is enabled again as when no response came.
                    if (bitmap != null) {
                        // Hiding the label marks that an image is showing. startCertification's
                        // failure paths check for GONE to decide whether to refetch.
                        imgCode.setImageBitmap(bitmap);
                        tvImgCode.setVisibility(View.GONE);
                        return;
                    }
                }
                // Reached when the response is null or its bytes did not decode into an image. The
                // label is restored only if it is still visible.
                if (tvImgCode.getVisibility() == View.VISIBLE) {
                    tvImgCode.setEnabled(true);
                    tvImgCode.setText("点击获取验证码");
                }
                showToast(getActivity(),getString(R.string.requestFailed));
            }

            @Override
            public void onError(Response response) {
                if(getActivity() == null)return;
                // The label is restored before the code is examined, so it is usable again whether
                // a web page, a toast or nothing else follows.
                if (tvImgCode.getVisibility() == View.VISIBLE) {
                    tvImgCode.setEnabled(true);
                    tvImgCode.setText("点击获取验证码");
                }
                // For code "6667", the error data is a url opened in ErrorWeb. Without a url only
                // the toast is shown.
                if("6667".equals(response.code)  ){
                    if(response.dataObject == null || response.dataObject.toString().isEmpty()){
                        showToast(getActivity(),"跳转url地址为空");
                        return;
                    }
                    Intent intent = new Intent(getActivity(), ErrorWeb.class);
                    intent.putExtra("url",response.dataObject.toString());
                    startActivity(intent);
                }else{
                    // Any other error code shows the server's errorDescription as the toast.
                    showToast(getActivity(),response.errorDescription);
                }
            }
        });
    }

    //点击版本号超过20次后，显示版本信息。
    private void getVersion(){
        // Pre-increment means the first 20 taps show nothing. For example, the 21st tap makes
        // mClickCount 21, which is over 20, so the toast appears, and it appears again on every
        // later tap.
        final FragmentActivity ctx = getActivity();
        if (++mClickCount > 20){
            // Builds a multi-line text of version code, version name, channel id, the log flag and
            // the environment setting, shown in one long toast.
            String verinfo = "版本号:"+AppUtil.getCurAppVer(ctx);
            verinfo += "\n版本名:"+AppUtil.getCurAppVerName(ctx);
            verinfo += "\n渠道号:"+ AppUtil.getChannelId(ctx);
            verinfo += "\nLog开关:"+ Log.dbgFlg;
            verinfo += "\n通讯环境:"+AppUtil.getIsDevelopURL(ctx);
            verinfo += "\n异常捕获开关:false";
            showToastLong(ctx,verinfo);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        // Runs on both hiding and showing. The label becomes visible and enabled again and both
        // inputs are cleared. The old bitmap stays in imgCode, but with the label no longer GONE
        // the failure paths stop auto-fetching until a new image is shown.
        super.onHiddenChanged(hidden);
        tvImgCode.setVisibility(View.VISIBLE);
        tvImgCode.setEnabled(true);
        tvImgCode.setText("获取图形验证码");
        phoneNum.setText("");
        inputCode.setText("");
    }
}
