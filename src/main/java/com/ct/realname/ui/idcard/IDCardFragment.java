/*
 * Drives an activation screen where the user photographs the front of an ID card, then the back,
 * then takes a live face photo, and uploads each one against the orderId taken from the fragment
 * arguments. Images come either from the gallery through onActivityResult or from the detection
 * SDK's ResultListener callbacks. Each image is turned into a File and sent through
 * upIDCard_positive with type 1 (front), 2 (back) or 3 (face). The field isChoosePhoto decides
 * which side a captured image belongs to: it starts at 0 and is set to 1 only after the name check
 * in onClick succeeds. ISUPDATEING is the shared busy flag that blocks new captures while a card
 * upload is pending, and a successful face upload forwards the collected picture ids to
 * OrderInfoActivity.
 */
package com.ct.realname.ui.idcard;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct.realname.R;
import com.ct.realname.db.MyICCIDDao;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.CheckIdcardResponse;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.provider.web.response.UploadIdCardResponse;
import com.ct.realname.ui.common.BaseFragment;
import com.ct.realname.ui.newuser.OrderInfoActivity;
import com.ct.realname.util.IDCardTools;
import com.ct.realname.util.Log;
import com.ct.realname.util.TextUtil;
import com.ct.realname.widget.TitleBar;
import com.gzt.faceid5sdk.DetectionAuthentic;
import com.gzt.faceid5sdk.listener.ResultListener;
import com.oliveapp.libimagecapture.datatype.DetectedRect;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Acts both as the click listener for every view wired in initView, showPop and showDialog and as
 * the SDK's ResultListener, so capture results come back into this same instance and read its
 * fields directly.
 */
public class IDCardFragment extends BaseFragment implements View.OnClickListener, ResultListener {


    /**
     * Root view inflated in onCreateContentView; showPop looks up R.id.ll_parent inside it as the
     * popup anchor, so it must be set before any popup is shown.
     */
    private View view;
    private TextView tv_title_recognition_selector,tv_title_negative_selector,tv_negative_datetime;
    //选择照片类型Dialog
    private Dialog dialog;
    private Button btn_cancel, choosePhoto, takePhoto,btn_selectphotos;
    private ImageView mExampleImageIv, //正面大图
            mExampleImageIv_fail, //识别失败,大图
            im_negative_mExampleImageIv, //反面上传大图
            im_bg_red_info, im_bg_red_negative_info,  //上传成功 正反面 背景图
            tv_arrow_1//上传的解释箭头--->正面
    ;
    private ImageView tv_arrow_2, tv_negative;  //上传的解释箭头--->正面、反面
    private PopupWindow popupWindow;
    private RelativeLayout ll_positive,ll_negative,rl_content,rl_real_name_fail;
    //识别成功
    private CheckBox ckb_real_name;
    private EditText ed_real_name;
    private LinearLayout ll_success, ll_normal, ll_negative_normal,ll_negative_layout,ll_negative_success;

    private Button btn_real_name_fail, btn_real_name_fail_update, btn_negative_recognition, btn_negative_update, btn_confirm;//取消,更新  ,反面 识别->>下一步

    private View inflate;
    private TextView tv_instrution, tv_instrution2, tv_desc, tv_upIdcard_fail_result, tv_positive_idcard, tv_positive_address, tv_positive_agreementId;
    private ImageView image_canel, image_canel_fail_pass;//正反面上传识别弹框  X
    private TextView tv_back_edit, tv_negative_fail_pass;//修改  忽略
    private String code; //返回时的状态码
    /**
     * isValidStr holds the back side's validity flag from a type 2 upload, and
     * btn_negative_recognition branches on it. id_codeStr holds the lowercased ID number from a
     * type 1 upload.
     */
    private String isValidStr, id_codeStr;
    private String upId_errorDescription;

    private String orderId; //后台的orderId
    //成功后 请求的后台数据
    private String picStr_positive, picStr_negative, picStr_recognition, real_name, pids;

    private TitleBar titleBar;
    private String TAG = "IDCardFragment";
    //请求接口后传送到--OrderInfo
    private Bundle bundle;
//选择图片相关
private static final int PERMISSION_READ_EXTERNAL_STORAGE=101;//读取手机内存权限
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE=102;//写入手机内存权限
    private static final int PERMISSION_CAMERA=103;//打开相机权限
    /**
     * 0 means front and 1 means back; checkUpload and both card-capture callbacks map it to upload
     * type 1 or 2.
     */
    private int isChoosePhoto =0;//选择照片的类型  正面、反面
    private int ISCHOOSEDELETE =0;
    private int PHOTO_FLAG =1;
    /**
     * Set to true just before a front or back upload starts. It is cleared by a back-side success,
     * by a response without data, and by the confirm, cancel and retry buttons. While it is true,
     * taps on the example images only show a toast.
     */
    private boolean ISUPDATEING = false; //是否正在上传照片 防止重复提交
    /**
     * Text for the mismatch popup; showPop replaces a null or empty value with a default message.
     */
    private String errorDesc =""; //后台反馈客户信息不一致的详细描述
    /**
     * Fetched again with getInstance, passing this as the listener, before every capture in
     * initFace and initPicture.
     */
    private DetectionAuthentic authentic; //识别sdk

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateContentView() {
        // With a null root, the layout's own root layout parameters are not applied at inflation.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_idcard2, null, false);
        bundle = getArguments();
        // The fragment must be created with an arguments bundle containing "orderId"; without
        // arguments, bundle is null and getString throws a NullPointerException.
        orderId = bundle.getString("orderId");
        initView();
        return view;
    }

    /**
     * Binds the views and click listeners; it needs view to be inflated first, which is why
     * onCreateContentView calls it right after inflating.
     */
    private void initView() {
        titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        titleBar.setTitle("新卡号激活");
        titleBar.setBack(false);
        tv_arrow_1 = (ImageView) view.findViewById(R.id.tv_arrow_1);
        tv_arrow_2 = (ImageView) view.findViewById(R.id.tv_arrow_2);
        // Selecting the front arrow marks the front step as current; a successful name check later
        // deselects it and selects the back indicators.
        tv_arrow_1.setSelected(true);
        rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);

        tv_title_recognition_selector= (TextView) view.findViewById(R.id.tv_title_recognition_selector);
        tv_title_negative_selector= (TextView) view.findViewById(R.id.tv_title_negative_selector);

        // Only builds the photo-source dialog; nothing in initView shows it.
        showDialog();
        mExampleImageIv = (ImageView) view.findViewById(R.id.mExampleImageIv);
        mExampleImageIv.setOnClickListener(this);
        im_negative_mExampleImageIv = (ImageView) view.findViewById(R.id.im_negative_mExampleImageIv);
        im_negative_mExampleImageIv.setOnClickListener(this);

        tv_negative = (ImageView) view.findViewById(R.id.tv_negative);
        ll_positive = (RelativeLayout) view.findViewById(R.id.ll_positive);
        ll_negative = (RelativeLayout) view.findViewById(R.id.ll_negative);
        im_bg_red_info = (ImageView) view.findViewById(R.id.im_bg_red_info);
        im_bg_red_negative_info = (ImageView) view.findViewById(R.id.im_bg_red_negative_info);
//反面 识别->>下一步
        btn_negative_recognition = (Button) view.findViewById(R.id.btn_negative_recognition);
        btn_negative_recognition.setOnClickListener(this);


        ckb_real_name = (CheckBox) view.findViewById(R.id.ckb_real_name);
        ckb_real_name.setOnClickListener(this);
        ll_success = (LinearLayout) view.findViewById(R.id.ll_success);
        ll_normal = (LinearLayout) view.findViewById(R.id.ll_normal);
        ll_negative_normal = (LinearLayout) view.findViewById(R.id.ll_negative_normal);
        ll_negative_layout = (LinearLayout) view.findViewById(R.id.ll_negative_layout);
//正面识别失败--取消,更新
        btn_real_name_fail = (Button) view.findViewById(R.id.btn_real_name_fail);
        btn_real_name_fail.setOnClickListener(this);
        btn_real_name_fail_update = (Button) view.findViewById(R.id.btn_real_name_fail_update);
        btn_real_name_fail_update.setOnClickListener(this);
//正面识别通过--下一步
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
//反面识别通过--更新
        btn_negative_update = (Button) view.findViewById(R.id.btn_negative_update);
        btn_negative_update.setOnClickListener(this);

        ll_negative_success = (LinearLayout) view.findViewById(R.id.ll_negative_success);
        // The view with id ll_fail_layout is the one failure panel shared by front and back upload
        // errors.
        rl_real_name_fail = (RelativeLayout) view.findViewById(R.id.ll_fail_layout);
//正面识别成功
        ed_real_name = (EditText) view.findViewById(R.id.ed_real_name);
        tv_instrution = (TextView) view.findViewById(R.id.tv_instrution);
        tv_instrution2 = (TextView) view.findViewById(R.id.tv_instrution2);
//正面识别失败
        mExampleImageIv_fail = (ImageView) view.findViewById(R.id.mExampleImageIv_fail);
        tv_upIdcard_fail_result = (TextView) view.findViewById(R.id.tv_upIdcard_fail_result);
        tv_positive_idcard = (TextView) view.findViewById(R.id.tv_positive_idcard);
        tv_positive_address = (TextView) view.findViewById(R.id.tv_positive_address);
        tv_positive_agreementId = (TextView) view.findViewById(R.id.tv_positive_agreementId);
        tv_negative_datetime = (TextView) view.findViewById(R.id.tv_negative_datetime);


    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, TAG + "---onActivityResult--" + requestCode + "-resultCode-" + resultCode);
        if (resultCode == FragmentActivity.RESULT_OK) {
            switch (requestCode) {
                //相册
                case 1:
                    //正面照片->接口:  isChoosePhoto = 0     反面图片-> 接口 isChoosePhoto = 1
                    Log.i(TAG, TAG + "PHOTO_PICKED_WITH_DATA--->>");
                    // A null uri skips the upload entirely, so no progress view is opened for it.
                    Uri uri = data.getData();
                    Log.i(TAG + "Lew1", "uri:" + uri);
                    if (uri != null) {
                        checkUpload(uri);
                    }
                    break;
                //相册
                case 2:
                    //正面照片->接口:  isChoosePhoto = 0     反面图片-> 接口 isChoosePhoto = 1
                    Log.i(TAG, TAG + "PHOTO_PICKED_NEGATIVE_WITH_DATA--->>");
                    Uri uri2 = data.getData();
                    Log.i(TAG + "Lew1", "uri:" + uri2);
                    if (uri2 != null) {
                        checkUpload(uri2);
                    }
                    break;

            }

        }
    }

    /**
     * @param uri //根据 uri获取图片路径,然后提交接口
     */
    private void checkUpload(Uri uri) {
        // The progress view is opened only while the activity is alive. Every failure branch below
        // closes it, and for a started upload the response callback closes it.
        if (!getActivity().isFinishing()) {
            showProgressView(getActivity(), "正在上传,请稍候...");
        }

        final String filePath = IDCardTools.imGetPath(uri, getActivity());
        if (!filePath.equals("")) {
            // The file is decoded with bounds of 800 by 800 and passed through getBitmapByte; a
            // null result goes to the else branch further down.
            Bitmap imBit = IDCardTools.getBitmapByte(IDCardTools.decodeSampledBitmapFromResource(filePath, 800, 800));
            if (imBit != null) {

                if (isChoosePhoto==0){
                    //身份证正面
                    Log.i(TAG, TAG + "onSucceed---filename--orderId->>" + orderId);
                    try {

                        Log.i(TAG, TAG + "onSucceed---filename-->>" + filePath);
                        File f = IDCardTools.toFile2(imBit);
                        if (f != null) {
                            // The busy flag is set only once a File exists, so a failed conversion
                            // leaves the example images tappable.
                            ISUPDATEING = true;
                            upIDCard_positive(getActivity(), orderId, 1, f, imBit);
                        } else {
                            Log.i(TAG, TAG + "onSucceed---照片转换为空-->>");
                            dissProgressView();
                            showToast(getActivity(), "亲，请重新选择一张身份证照片哦!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (isChoosePhoto==1){
                    //身份证反面
                    try {
                        Log.i(TAG, TAG + "onSucceed---filename-->>" + filePath);
                        File f = IDCardTools.toFile2(imBit);
                        if (f != null) {
                            ISUPDATEING = true;
                            // Same steps as the front branch, but sent as type 2 so the back-side
                            // success handling runs.
                            upIDCard_positive(getActivity(), orderId, 2, f, imBit);
                        } else {
                            Log.i(TAG, TAG + "onSucceed---照片转换为空-->>");
                            dissProgressView();
                            showToast(getActivity(), "亲，请重新选择一张身份证照片哦!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (isChoosePhoto==0){
                    dissProgressView();
                    showToast(getActivity(), "真实图片不存在，请重新选择");
                    Log.i(TAG, TAG + "error--图片--1-->>");
                    ll_positive.setVisibility(View.VISIBLE);
                    rl_real_name_fail.setVisibility(View.GONE);
                }else if (isChoosePhoto==1){
                    dissProgressView();
                    showToast(getActivity(), "真实图片不存在，请重新选择");
                    Log.i(TAG, TAG + "error--背面图片--1-->>");
                    ll_positive.setVisibility(View.GONE);
                    ll_negative.setVisibility(View.VISIBLE);
                    rl_real_name_fail.setVisibility(View.GONE);
                }
            }
        } else {
            dissProgressView();
            Log.i(TAG, TAG + "error--图片--2-->>");
            showToast(getActivity(), "真实图片不存在，请重新选择");
            // Only the front panel is reshown here. The failure panel is set INVISIBLE rather than
            // GONE, so it keeps its layout space.
            ll_positive.setVisibility(isChoosePhoto == 0 ? View.VISIBLE : View.GONE);
            rl_real_name_fail.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel://dialog  orderId
                TrackingHelper.trkAppAction("取消上传");
                dialog.dismiss();
                break;


            case R.id.tv_back_edit:
                popupWindow.dismiss();
                break;
            // The checkbox toggles editing of the recognized name. Checking it enables the field
            // and opens the keyboard; unchecking it disables the field, hides the keyboard and
            // warns if the name is empty.
            case R.id.ckb_real_name:
                if (ckb_real_name.isChecked()) {
                    ed_real_name.setEnabled(true);
                    ed_real_name.requestFocus();
                    //将光标移动到文本末尾
                    ed_real_name.setSelection(ed_real_name.getText().toString().length());
                    //弹出软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard open even though the field was only just
                    // enabled and focused in code.
                    inputMethodManager.showSoftInput(ed_real_name, InputMethodManager.SHOW_FORCED);
                } else {
                    ed_real_name.setEnabled(false);
                    ed_real_name.clearFocus();
//               隐藏键盘
                    IDCardTools.closeIMS(getActivity());
                    if (TextUtil.isEmptyOrNull(ed_real_name.getText().toString())) {
                        showToast(getActivity(), "身份证姓名未填写");
                    }
                }
                break;
            // Sends the trimmed name and orderId for checking. A result of "0" moves to the back
            // step, "1" opens the mismatch popup, any other result only closes the progress view,
            // and onError opens the popup with the server's description.
            case R.id.btn_confirm: //下一步按钮,验证真假姓名
                Log.i("正面bug------1");
                // A successful front upload leaves the busy flag set, so clearing it here is what
                // lets the back example image accept taps after the step change.
                ISUPDATEING = false;
                if (!getActivity().isFinishing()) {
                    showProgressView(getActivity(), "正在验证");
                }
                // The local variable hides the real_name field; the value sent is whatever is in
                // the edit box now, including any user edits.
                String real_name = ed_real_name.getText().toString().trim();
                ServiceApi.requestCheckIdcard(getActivity(), orderId, real_name, new OnResponseListener<CheckIdcardResponse>() {
                    @Override
                    public void onSucceed(CheckIdcardResponse response) {
                        // The response can arrive after the fragment is detached; getActivity is
                        // null then, and the UI update is skipped.
                        if (getActivity() == null) {
                            return;
                        }
                        dissProgressView();
                        CheckIdcardResponse checkIdcardResponse = response.dataObject;
                        if (TextUtils.equals(checkIdcardResponse.getResult(), "0")) {
//验证成功 -> 跳转到反面上传照片 页面
                            Log.i(TAG, TAG + "checkIdcardResponse" + checkIdcardResponse.toString());
                            // From here on, gallery picks and SDK card captures are uploaded as
                            // the back side, type 2.
                            isChoosePhoto=1; //反面
                            tv_negative.setSelected(true);
                            tv_title_negative_selector.setSelected(true);
                            tv_arrow_1.setSelected(false);
                            ll_positive.setVisibility(View.GONE);
                            ll_negative.setVisibility(View.VISIBLE);
                            ll_normal.setVisibility(View.GONE);
                            ll_negative_normal.setVisibility(View.GONE);

                        } else if (TextUtils.equals(checkIdcardResponse.getResult(), "1")) {
//验证失败 -> 客户信息不一致 -> 弹框

                            try {
                                // An empty server description falls back to a default text;
                                // showPop substitutes its own default only if errorDesc is still
                                // empty.
                                errorDesc = TextUtils.isEmpty(response.errorDescription) ? "用户证件信息与订单不一致，请重新上传" : response.errorDescription;
                                showPop(R.layout.dialog_idcard_edname);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        if (getActivity() == null) {
                            return;
                        }
                        dissProgressView();
                        // The description may be null here; showPop then substitutes its default
                        // text before displaying it.
                        errorDesc = response.errorDescription;
                        showPop(R.layout.dialog_idcard_edname);
                    }
                });
                break;
            case R.id.image_canel://正面  上传信息有误,取消操作
                popupWindow.dismiss();
                break;
            case R.id.image_canel_fail_pass:
                popupWindow.dismiss();
                break;
            // Starts SDK capture of side 0 unless a card upload is pending; the result comes back
            // in onIDCardImageCaptured or onIDCardAutoCaptured.
            case R.id.mExampleImageIv:
                TrackingHelper.trkAppAction("身份证正面上传");
                if (!ISUPDATEING) {
                    tv_arrow_1.setSelected(true);
                    initPicture("正面");
                } else {
                    showToast(getActivity(), "正在上传,请稍候...");
                }
                break;
            case R.id.im_negative_mExampleImageIv:
                TrackingHelper.trkAppAction("身份证背面上传");
                if (!ISUPDATEING) {
                    initPicture("背面");

                } else {
                    showToast(getActivity(), "正在上传,请稍候...");
                }
                break;
            // Restores the front placeholder image and makes it clickable again so the front can
            // be captured anew.
            case R.id.btn_real_name_fail:// 取消按钮  (忽略->必须上传)
                ISUPDATEING = false;
                ll_success.setVisibility(View.GONE);
                im_bg_red_info.setVisibility(View.GONE);
                ll_normal.setVisibility(View.VISIBLE);
                mExampleImageIv.setImageResource(R.drawable.idcard_upload_positive);
                mExampleImageIv.setClickable(true);
                break;
            // Retry from the failure panel. isChoosePhoto decides whether the front or the back
            // upload panel returns, and in both cases the placeholder image is made clickable
            // again.
            case R.id.btn_real_name_fail_update: //忽略信息有误,重新上传
                dissProgressView();
                ISUPDATEING = false;
                if (isChoosePhoto==0){
//忽略信息有语
                    rl_content.setVisibility(View.VISIBLE);
                    rl_real_name_fail.setVisibility(View.GONE);
                    ll_positive.setVisibility(View.VISIBLE);
                    ll_success.setVisibility(View.GONE);
                    im_bg_red_info.setVisibility(View.GONE);
                    ll_normal.setVisibility(View.VISIBLE);
                    mExampleImageIv.setImageResource(R.drawable.idcard_upload_positive);
                    mExampleImageIv.setClickable(true);
                }
                else if (isChoosePhoto==1){
//点击背面,信息有语
                    ll_positive.setVisibility(View.GONE);
                    rl_content.setVisibility(View.VISIBLE);
                    rl_real_name_fail.setVisibility(View.GONE);
                    ll_negative.setVisibility(View.VISIBLE);
                    ll_negative_success.setVisibility(View.GONE);
                    im_bg_red_negative_info.setVisibility(View.GONE);
                    ll_normal.setVisibility(View.GONE);
                    im_negative_mExampleImageIv.setImageResource(R.drawable.idcard_upload_negative);
                    im_negative_mExampleImageIv.setClickable(true);
                }
                break;
//反面 识别->>下一步
            case R.id.btn_negative_recognition:
                TrackingHelper.trkAppAction("身份证背面上传成功确认");
                // A value of "0" opens the invalid-back popup, null, empty or "1" starts face
                // capture, and any other value does nothing. For example, isValid "1" leads to
                // initFace, "0" leads to the popup, and "2" leads to neither.
                if (!TextUtil.isEmptyOrNull(isValidStr) && !isValidStr.equals("1")) {
                    if (isValidStr.equals("0")) {
                        showPop(R.layout.dialog_idcard_negative);
                    }
                } else {
                    //接口 ->isValid  0 值为 无效   1值为有效
                    ll_positive.setVisibility(View.GONE);
                    Log.i(TAG, "身份证号为" + id_codeStr);
                    // Face capture; its image arrives in onFaceImageCaptured and is uploaded as
                    // type 3.
                    initFace();
                }
                break;
            //反面,更新
            case R.id.btn_negative_update:
                // Clears the busy flag and brings back the back upload panel with a clickable
                // placeholder, so the back can be captured again.
                ISUPDATEING = false;
                ll_positive.setVisibility(View.GONE);
                ll_negative.setVisibility(View.VISIBLE);
                ll_negative_success.setVisibility(View.GONE);
                im_bg_red_negative_info.setVisibility(View.GONE);
                ll_negative_layout.setVisibility(View.VISIBLE);
                im_negative_mExampleImageIv.setImageResource(R.drawable.idcard_upload_negative);
                im_negative_mExampleImageIv.setClickable(true);
                break;
//            反面 忽略
            case R.id.tv_negative_fail_pass:
                // Ignoring the invalid-back notice only closes the popup; face capture is not
                // started here.
                popupWindow.dismiss();
                break;
        }
    }

    //获取活体- --------------------------------
    private void initFace() {
        // Registers this fragment as the listener before checking permissions. If a permission is
        // missing, a request is made and the method returns, so the user has to tap again once it
        // is granted.
        authentic = DetectionAuthentic.getInstance(getActivity(), this);
        if (!requestPermission()) { // 要申请存储权限和照相机权限
            return;
        }

        try {
            authentic.autenticateToCaptureAction(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取拍照权限-- ------------------------------------------------------
    private boolean requestPermission() {
        // Checks write storage, read storage and camera in that order and requests only the first
        // one missing, returning false. With all three missing, three separate calls are needed
        // before it returns true.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            return false;
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return false;
        }
        return true;
    }


    //获取身份证信息-------------------------正面 反面----------------------------------------------------------------------------------
    private void initPicture(String type) {
        // Passes side 0 to the SDK for "正面" and side 1 for "背面"; any other string starts no
        // capture.
        authentic = DetectionAuthentic.getInstance(getActivity(), this);
        if (!requestPermission()) { //----------------------------------------------------------- 要申请存储权限和照相机权限
            return;
        }
        try {
            if (type.equals("正面")) {
                authentic.autenticateToCaptureIdCard(getActivity(), 0);
            } else if (type.equals("背面")) {
                authentic.autenticateToCaptureIdCard(getActivity(), 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 获取活体照片的--回调
    @Override
    public void onFaceImageCaptured(final byte[] bytes) {
        // A null image shows a retry toast, and a failed file conversion is only logged. The
        // upload passes a null bitmap because a face result updates no image view, and the busy
        // flag is not set for it.
        Log.w("Request", "获取到活体照片时");


        try {
            // The raw image bytes are turned into a String only for logging; UTF-8 is supported on
            // every Java platform, so the catch block is not reached in practice.
            Log.w("Request", "bytes:" + (bytes != null ? new String(bytes, "UTF-8") : null));
            if (bytes != null) {
                File file = IDCardTools.byte2File(bytes);
                if (file != null) {
                    upIDCard_positive(getActivity(), orderId, 3, file, null);
                } else {
                    Log.w(TAG + "-图片转换失败-Request", "获取失败时:");
                }
            } else {
                showToast(getActivity(), "活体识别失败,请点击确认再识别一次");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIDCardImageCaptured(final byte[] bytes, final DetectedRect detectedRect) {

        // new Handler() binds to the Looper of the calling thread, so the runnable runs on the
        // thread that delivered this callback, 1000 ms later.
        Handler handler = new Handler();
//添加延迟
        handler.postDelayed(new Runnable() {
            public void run() {
                // The user may have left the screen during the delay; the capture is dropped then.
                if (getActivity() == null) {
                    return;
                }
                if (!getActivity().isFinishing()) {
                    showProgressView(getActivity(), "正在上传,请稍候...");
                }
                try {
                    Log.w(TAG + "--Request----活体--", "bytes:" + (bytes != null ? new String(bytes, "UTF-8") : null));
                    Bitmap bitmap;
                    // Only sides 0 and 1 are uploaded. Null bytes, an undecodable bitmap or a
                    // failed file conversion skip the upload and close the progress view.
                    if (bytes != null && isChoosePhoto ==0) {
                        bitmap= IDCardTools.Bytes2Bimap(bytes);
                        if (bitmap != null) {
                            File f = IDCardTools.toFile2(bitmap);
                            if (f != null) {
                                ISUPDATEING = true;
                                upIDCard_positive(getActivity(), orderId, 1, f, bitmap);
                            } else {
                                Log.i(TAG, TAG + "onSucceed---filename- bitmap转file失败->> ");
                            }
                        }
                    }

                    else if (bytes != null && (isChoosePhoto ==1)) {
                        bitmap= IDCardTools.Bytes2Bimap(bytes);
                        if (bitmap != null) {
                            File f = IDCardTools.toFile2(bitmap);
                            if (f != null) {
                                ISUPDATEING = true;
                                upIDCard_positive(getActivity(), orderId, 2, f, bitmap);
                            } else {
                                Log.i(TAG, TAG + "onSucceed---filename- bitmap转file失败->> ");
                            }
                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // If no upload is pending, the progress view opened above is closed here; when an
                // upload was started, its response closes it instead.
                if (!ISUPDATEING) {
                    dissProgressView();
                }
                // The detected rectangle is only logged; it has no effect on the upload.
                if (detectedRect != null) {
                    Log.w(TAG + "--Request", "识别到人脸：detectedRect:" + detectedRect.toString());
                } else {
                    Log.w("Request", "没有识别到人脸：detectedRect is null");
                }

            }
        }, 1000);//  1秒

    }

    @Override
    public void onIDCardAutoCaptured(final byte[] bytes) {
        // Same delayed upload path as onIDCardImageCaptured, without a detected rectangle to log.
        Handler handler = new Handler();
//添加延迟
        handler.postDelayed(new Runnable() {
            public void run() {
                // The user may have left the screen during the delay; the capture is dropped then.
                if (getActivity() == null) {
                    return;
                }
                if (!getActivity().isFinishing()) {
                    showProgressView(getActivity(), "正在上传,请稍候...");
                }
                try {
                    Log.w(TAG + "--Request----活体--", "bytes:" + (bytes != null ? new String(bytes, "UTF-8") : null));
                    Bitmap bitmap;
                    if (bytes != null && isChoosePhoto ==0) {
                        bitmap= IDCardTools.Bytes2Bimap(bytes);
                        if (bitmap != null) {
                            File f = IDCardTools.toFile2(bitmap);
                            if (f != null) {
                                ISUPDATEING = true;
                                upIDCard_positive(getActivity(), orderId, 1, f, bitmap);
                            } else {
                                Log.i(TAG, TAG + "onSucceed---filename- bitmap转file失败->> ");
                            }
                        }
                    }

                    else if (bytes != null && (isChoosePhoto ==1)) {
                        bitmap= IDCardTools.Bytes2Bimap(bytes);
                        if (bitmap != null) {
                            File f = IDCardTools.toFile2(bitmap);
                            if (f != null) {
                                ISUPDATEING = true;
                                upIDCard_positive(getActivity(), orderId, 2, f, bitmap);
                            } else {
                                Log.i(TAG, TAG + "onSucceed---filename- bitmap转file失败->> ");
                            }
                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!ISUPDATEING) {
                    dissProgressView();
                }
            }
        }, 1000);//  1秒
    }

    @Override
    public void onSDKUsingFail(String errorMessage, String errorCode) {
        // Only error code "2002" produces a long toast; every other failure is only logged.
        Log.w(TAG + "--Request", "获取失败时: errorMessage:" + errorMessage + " errorCode:" + errorCode);
        if (errorCode.equals("2002")) {
            showToastLong(getActivity(), "活体识别失败,请点击确认再识别一次");
        }
    }



    //User Info show pop
    public void showPop(int layoutId) {

        // Builds a new full-screen popup on each call and replaces the popupWindow field, so the
        // close buttons dismiss the most recent popup.
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        // true makes the popup focusable so it takes key input.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation((View) this.view.findViewById(R.id.ll_parent), Gravity.CENTER, 0, 0);

//id 不一致
        if (layoutId == R.layout.dialog_idcard_edname) {
            // Fills the mismatch text, falling back to a default when errorDesc is null or empty,
            // and wires the close and edit buttons to onClick.
            tv_desc = (TextView) view.findViewById(R.id.tv_desc_error);
            if (TextUtil.isEmptyOrNull(errorDesc)) {
                errorDesc = "用户证件信息与订单不一致，请重新上传~";
            }
            tv_desc.setText(errorDesc);
            image_canel = (ImageView) view.findViewById(R.id.image_canel);
            image_canel.setOnClickListener(this);
            tv_back_edit = (TextView) view.findViewById(R.id.tv_back_edit);
            tv_back_edit.setOnClickListener(this);
        }
//反面
        else if (layoutId == R.layout.dialog_idcard_negative) {
            // Wires the back-side popup's ignore and close controls to onClick, where both only
            // dismiss it.
            tv_negative_fail_pass = (TextView) view.findViewById(R.id.tv_negative_fail_pass);
            tv_negative_fail_pass.setOnClickListener(this);
            image_canel_fail_pass = (ImageView) view.findViewById(R.id.image_canel_fail_pass);
            image_canel_fail_pass.setOnClickListener(this);
                    TextView negativeDesc = (TextView) view.findViewById(R.id.tv_negative_desc);
        }
        popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // new ColorDrawable() has color 0, so the popup background is transparent.
        ColorDrawable cd = new ColorDrawable();
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.update();
    }

    //选择照片的地方---------------- 主入口
    public void showDialog() {
        // Builds the photo-source dialog with cancel, choose and take buttons, all routed to
        // onClick; this method does not show it.
        dialog = new Dialog(getActivity(), R.style.dialog);
        inflate = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_idcard, null);

        btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        choosePhoto = (Button) inflate.findViewById(R.id.choosePhoto);
        choosePhoto.setOnClickListener(this);

        takePhoto = (Button) inflate.findViewById(R.id.takePhoto);
        takePhoto.setOnClickListener(this);


        // 将布局设置给Dialog
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        // 获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        // 设置Dialog从窗体底部弹出
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        // Setting y to the display height pushes the dialog window toward the bottom edge.
        lp.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();// 新位置Y坐标
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 高度

        // 当Window的Attributes改变时系统会调用此函数
        dialog.onWindowAttributesChanged(lp);

    }

    /**
     * 	上传身份证 正反面 接口
     * @param orderId //订单id
     * @param type // 提交图片的类型  正面-1  反面-2  识别-3
     * @param picFile  提交的照片
     * @param imgBit //bitmap  供更新UI使用
     */

    private void upIDCard_positive(final Context mContext, final String orderId, final int type, final File picFile, final Bitmap imgBit) {

        // Every upload goes through here, with type 1 for the front, 2 for the back and 3 for the
        // face. The temporary file is deleted after any error and after a success that carries
        // data; it is kept when dataObject is null.
        ServiceApi.requestUpLoadIdCard(mContext, orderId, type, picFile, new OnResponseListener<UploadIdCardResponse>() {
            @Override
            public void onSucceed(UploadIdCardResponse response) {
                if (getActivity() == null) {
                    return;
                }
                dissProgressView();
                UploadIdCardResponse dataObject = response.dataObject;
                Log.i(TAG, TAG + "onSucceed---filename--onSucceed->> " + response.code + "Meg---" + response.toString());
                // A response without data clears the busy flag and shows a request-failed toast,
                // so the user can capture again.
                if (dataObject != null) {
                    if (type == 1) {
//正面
                        Log.i(TAG, TAG + "onSucceed---filename--->>" + dataObject.toString());
                        picStr_positive = dataObject.pic;
                        real_name = dataObject.realName;
                        id_codeStr = dataObject.idCode;
                        // Lowercases the ID number, so a trailing "X" is shown as "x".
                        id_codeStr = id_codeStr.toLowerCase();//接口返回的字符串 X大写 ,变成小写
                        ed_real_name.setText(real_name);
                        tv_positive_idcard.setText(id_codeStr);
                        tv_positive_address.setText(dataObject.addr);
                        tv_positive_agreementId.setText(dataObject.agreementId);
                        mExampleImageIv.setImageBitmap(imgBit);  //保持展示正面
                        // The front image is made unclickable, so it cannot be recaptured until
                        // the cancel or retry button restores it.
                        mExampleImageIv.setClickable(false);
                        im_bg_red_info.setVisibility(View.VISIBLE);
                        ll_normal.setVisibility(View.GONE);
                        ll_success.setVisibility(View.VISIBLE);
                        IDCardTools.deleteFile(picFile);
                    } else if (type == 2) {
                        // Of the answers with data, only the back side clears the busy flag here.
                        // After a front success the example image is made unclickable instead.
                        ISUPDATEING = false;
                        //背面 反馈isValid：0：无效 1：有效
                        isValidStr = dataObject.isValid;
                        picStr_negative = dataObject.pic;
                        ll_positive.setVisibility(View.GONE);
                        // Shows the validity period from the back side; isValidStr saved above
                        // decides what the next button does.
                        tv_negative_datetime.setText(dataObject.validPeriod);
                        im_bg_red_negative_info.setVisibility(View.VISIBLE);
                        im_negative_mExampleImageIv.setImageBitmap(imgBit);  //保持展示背面
                        im_negative_mExampleImageIv.setClickable(false);
                        ll_negative_layout.setVisibility(View.GONE);
                        ll_negative_normal.setVisibility(View.VISIBLE);
                        ll_negative_success.setVisibility(View.VISIBLE);
                        IDCardTools.deleteFile(picFile);
                    } else if (type == 3) {
                        //识别
                        Log.i(TAG, TAG + "onSucceed--type-333-filename--->>" + dataObject.toString());
                        picStr_recognition = dataObject.pic;
                        IDCardTools.deleteFile(picFile);
                        //得到数据库中的iccid和puk号
                        MyICCIDDao myICCIDDao = MyICCIDDao.getInstance();
                        String iccId = myICCIDDao.selectIccIdByOrderId(orderId);
                        String puk = myICCIDDao.selectPukByOrderId(orderId);
                        if (TextUtil.isEmptyOrNull(puk)) {
                            puk = "";
                        }
                        if (TextUtil.isEmptyOrNull(iccId)) {
                            iccId = "";
                        }
                        // For example, ids "p1", "p2" and "p3" become "p1,p2,p3" in the order
                        // front, back, face.
                        bundle.putString("pids", picStr_positive + "," + picStr_negative + "," + picStr_recognition);
                        bundle.putString("iccId", iccId);
                        bundle.putString("puk", puk);
                        Log.i("RN_CLIENT", "iccid" + iccId);
                        // Starts the order screen with the enriched bundle; this fragment is left
                        // in place.
                        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    Log.i(TAG, TAG + "onSucceed---filename--为空->>");
                    ISUPDATEING = false;
                    showToast(getActivity(), getString(R.string.requestFailed));//请求失败
                }

            }

            @Override
            public void onError(Response response) {
                if (getActivity() == null) {
                    return;
                }

                code = response.code;
                String desc = response.errorDescription;
                IDCardTools.deleteFile(picFile);

                dissProgressView();
                // Front and back errors share one failure panel, which shows the failed image and
                // the server text; the retry button then uses isChoosePhoto to pick the panel to
                // return to.
                if (type == 1) {
                    ll_positive.setVisibility(View.GONE);
                    ll_negative.setVisibility(View.GONE);
                    mExampleImageIv_fail.setImageBitmap(imgBit); //展示失败照片
                    mExampleImageIv_fail.setClickable(false);
                    rl_content.setVisibility(View.GONE);
                    rl_real_name_fail.setVisibility(View.VISIBLE);
                    tv_upIdcard_fail_result.setText(desc);

                } else if (type == 2) {
                    ll_positive.setVisibility(View.GONE);
                    ll_negative.setVisibility(View.GONE);
                    mExampleImageIv_fail.setImageBitmap(imgBit); //展示失败照片
                    mExampleImageIv_fail.setClickable(false);
                    rl_content.setVisibility(View.GONE);
                    rl_real_name_fail.setVisibility(View.VISIBLE);
                    tv_upIdcard_fail_result.setText(desc);
                } else if (type == 3) {
                    // A face upload error only shows a toast; pressing the back next button again
                    // starts a new face capture.
                    showToast(getActivity(), "活体识别失败，请点击确认再识别一次");

                }

                Log.i(TAG, TAG + "onSucceed---filename--onError->> " + response.code + "Meg---" + response.errorDescription);
            }
        });
    }


}
