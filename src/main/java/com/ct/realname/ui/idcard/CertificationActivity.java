/*
 * Runs an identity check in three captures: the card's front, then its back, then a live face
 * image. The DetectionAuthentic SDK takes each one, and each is written to a file and posted
 * through ServiceApi.requestUpLoadIdCard as type 1, 2 or 3. goThisActivity turns a scanned code
 * into the orderId, name and idCard extras that getData stores. The front upload fills the OCR
 * fields, btn_confirm checks them against those extras and then with the server in upname, and a
 * server result of "0" sets isChoosePhoto to 1 to move to the back stage. The back upload stores
 * isValid, and only "1" lets face capture start; its upload opens AbilityActivity, or
 * LivingFailActivity on error. ISUPDATEING and isChoosePhoto are shared by the click handler, the
 * SDK callbacks and the upload callbacks, and every step switches layout visibility by hand.
 */
package com.ct.realname.ui.idcard;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.CheckIdcardResponse;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.provider.web.response.ScanQrCodeResponse;
import com.ct.realname.provider.web.response.UploadIdCardResponse;
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.util.IDCardTools;
import com.ct.realname.util.Log;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;
import com.ct.realname.widget.TitleBar;
import com.gzt.faceid5sdk.DetectionAuthentic;
import com.gzt.faceid5sdk.listener.ResultListener;
import com.oliveapp.libimagecapture.datatype.DetectedRect;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Description：识别身份证
 */

public class CertificationActivity extends BaseActivity implements View.OnClickListener ,ResultListener {

    /**
     * Log tag passed to most Log calls here and also prefixed to their messages.
     */
    private String TAG = "IDCardFragment";
    private View inflate;
    private Dialog dialog;
    private Button btn_selectphotos, choosePhoto, takePhoto, btn_cancel;
    private ImageView tv_arrow_1, tv_arrow_2, image_canel, mExampleImageIv_fail;
    private TextView tv_instrution, tv_instrution2, tv_negative_fail_pass, tv_back_edit, tv_upIdcard_fail_result;
    /**
     * Stage selector read by both card capture callbacks: 0 uploads the capture as the front (type
     * 1), 1 uploads it as the back (type 2). It becomes 1 only when upname's server check returns
     * "0". checkIdCard sets it back to 0 on a local mismatch, and it also picks which panel the
     * retry button restores.
     */
    private int isChoosePhoto = 0;
    private int ISCHOOSEDELETE = 0;
    /**
     * Holds the popup most recently built by showPop. The close handlers in onClick dismiss this
     * one, so each new showPop call replaces the reference to any older popup.
     */
    private PopupWindow popupWindow;
    private EditText ed_real_name;
    private ImageView im_bg_red_info, im_bg_red_negative_info;
    private CheckBox ckb_real_name;
    private LinearLayout ll_success, ll_normal, ll_negative_normal, ll_negative_success, ll_negative_layout;
    private RelativeLayout ll_positive, ll_negative, rl_content, rl_real_name_fail;
    private TitleBar titleBar;
    /**
     * Server picture ids from the type 1, 2 and 3 uploads. All three are joined for
     * AbilityActivity, and the first two are passed to LivingFailActivity.
     */
    private String picStr_positive, picStr_negative, picStr_recognition;
    /**
     * Order id from the extras. It is sent with every upload and with the name check.
     */
    private String orderId;
    private Button btn_confirm, btn_negative_recognition, btn_negative_update, btn_real_name_fail, btn_real_name_fail_update;
    //参数
    public static CertificationActivity activity;
    private TextView tv_title_recognition_selector;
    private TextView tv_title_negative_selector;
    private ImageView tv_negative;
    private ImageView mExampleImageIv;
    private ImageView image_canel_fail_pass;
    private ImageView im_negative_mExampleImageIv;
    /**
     * True while a card capture is being uploaded. While it is set, taps on the front and back
     * example images show a wait toast instead of starting a capture. Capture callbacks set it
     * just before uploading; the back success branch, an empty response, checkIdCard and the retry
     * buttons clear it.
     */
    private boolean ISUPDATEING = false;
    /**
     * isValidStr comes from the back upload and gates face capture on "1". id_codeStr is the
     * lowercased number read from the front. real_name_positive is the trimmed name taken from the
     * edit box on confirm.
     */
    private String isValidStr, id_codeStr, real_name_positive, pids;
    private TextView tv_positive_address, tv_negative_datetime, tv_positive_idcard, tv_positive_agreementId;
    /**
     * Name and id number from the intent extras. checkIdCard uses them as the reference values,
     * and goLivingFailActivity passes them on.
     */
    private String realName, idCode;
    /**
     * Request codes handed to ActivityCompat.requestPermissions, one code for each permission
     * asked for in requestPermission.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 101;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 102;
    private static final int PERMISSION_CAMERA = 103;
    /**
     * SDK entry, fetched again from DetectionAuthentic.getInstance before each capture with this
     * activity as the ResultListener that receives the capture callbacks.
     */
    private DetectionAuthentic authentic;
    private int PHOTO_FLAG=1;
    /**
     * Name read from the front upload and shown in the editable field. The confirm step compares
     * the field's current text, which the user may have changed after unlocking it.
     */
    private String real_name;


    /**
     * Returns the instance stored by the most recently created screen. It is null until initView
     * has run once, and again once that screen is destroyed.
     */
    public static CertificationActivity getInstance() {
        return activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance's destroy from clearing the handle after a
        // newer instance has already replaced it.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    protected void initViews() {
        // The content view and the static instance are set before the intent extras are read,
        // because getData may start capture with this activity right away.
        initView();
        getData();

    }

    /**
     * Binds the views of the screen and registers this activity as click listener on the buttons,
     * the check box and both example images. Popup controls are bound later, in showPop, each time
     * a popup is built.
     */
    private void initView() {
        setContentView(R.layout.fragment_idcard2);
        // Set right after the layout, so getInstance returns this screen from here on.
        activity = this;
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle("身份认证");
        titleBar.setBack(false);
        tv_arrow_1 = (ImageView) findViewById(R.id.tv_arrow_1);
        tv_arrow_2 = (ImageView) findViewById(R.id.tv_arrow_2);
        // The front step's arrow starts selected; a successful upname moves the selection to the
        // back step.
        tv_arrow_1.setSelected(true);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);

        tv_title_recognition_selector = (TextView) findViewById(R.id.tv_title_recognition_selector);
        tv_title_negative_selector = (TextView) findViewById(R.id.tv_title_negative_selector);

        mExampleImageIv = (ImageView) findViewById(R.id.mExampleImageIv);
        // Tapping the front example image is what starts a front capture through initPicture.
        mExampleImageIv.setOnClickListener(this);
        im_negative_mExampleImageIv = (ImageView) findViewById(R.id.im_negative_mExampleImageIv);
        im_negative_mExampleImageIv.setOnClickListener(this);

        tv_negative = (ImageView) findViewById(R.id.tv_negative);
        ll_positive = (RelativeLayout) findViewById(R.id.ll_positive);
        ll_negative = (RelativeLayout) findViewById(R.id.ll_negative);
        im_bg_red_info = (ImageView) findViewById(R.id.im_bg_red_info);
        im_bg_red_negative_info = (ImageView) findViewById(R.id.im_bg_red_negative_info);
        btn_negative_recognition = (Button) findViewById(R.id.btn_negative_recognition);
        btn_negative_recognition.setOnClickListener(this);
        ckb_real_name = (CheckBox) findViewById(R.id.ckb_real_name);
        ckb_real_name.setOnClickListener(this);
        ll_success = (LinearLayout) findViewById(R.id.ll_success);
        ll_normal = (LinearLayout) findViewById(R.id.ll_normal);
        ll_negative_normal = (LinearLayout) findViewById(R.id.ll_negative_normal);
        ll_negative_layout = (LinearLayout) findViewById(R.id.ll_negative_layout);
        btn_real_name_fail = (Button) findViewById(R.id.btn_real_name_fail);
        btn_real_name_fail.setOnClickListener(this);
        btn_real_name_fail_update = (Button) findViewById(R.id.btn_real_name_fail_update);
        btn_real_name_fail_update.setOnClickListener(this);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        btn_negative_update = (Button) findViewById(R.id.btn_negative_update);
        btn_negative_update.setOnClickListener(this);
        ll_negative_success = (LinearLayout) findViewById(R.id.ll_negative_success);
        rl_real_name_fail = (RelativeLayout) findViewById(R.id.ll_fail_layout);
        ed_real_name = (EditText) findViewById(R.id.ed_real_name);
        tv_instrution = (TextView) findViewById(R.id.tv_instrution);
        tv_instrution2 = (TextView) findViewById(R.id.tv_instrution2);
        mExampleImageIv_fail = (ImageView) findViewById(R.id.mExampleImageIv_fail);
        tv_upIdcard_fail_result = (TextView) findViewById(R.id.tv_upIdcard_fail_result);

        tv_positive_idcard = (TextView) findViewById(R.id.tv_positive_idcard);
        tv_positive_address = (TextView) findViewById(R.id.tv_positive_address);
        tv_positive_agreementId = (TextView) findViewById(R.id.tv_positive_agreementId);
        tv_negative_datetime = (TextView) findViewById(R.id.tv_negative_datetime);

    }

    /**
     * Dispatches every click by view id. The popup close controls also arrive here, because
     * showPop registers this activity on them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The name is read from the edit box, so a correction typed after ticking the
                // check box is what gets compared, with surrounding spaces removed by trim.
                real_name_positive = ed_real_name.getText().toString().trim();
                checkIdCard(id_codeStr, real_name_positive);
                break;
            case R.id.btn_negative_recognition:
                // isValidStr is set only by a successful back upload, so before that it is null
                // and the popup shows instead of face capture.
                if (TextUtils.equals(isValidStr, "1")) {
                    ll_positive.setVisibility(View.GONE);
                    initFace();
                } else {
                    showPop(R.layout.dialog_idcard_negative, "用户证件信息与订单不一致，请重新上传");
                }
                break;
            case R.id.btn_negative_update:
                // Returns the back stage to its upload state: the success panel is hidden and the
                // example image is reset and made clickable again, so a new back capture can
                // start.
                ISUPDATEING = false;
                ll_positive.setVisibility(View.GONE);
                ll_negative.setVisibility(View.VISIBLE);
                ll_negative_success.setVisibility(View.GONE);
                im_bg_red_negative_info.setVisibility(View.GONE);
                ll_negative_layout.setVisibility(View.VISIBLE);
                im_negative_mExampleImageIv.setImageResource(R.drawable.idcard_upload_negative);
                im_negative_mExampleImageIv.setClickable(true);

                break;
            case R.id.btn_real_name_fail:
                // Resets the front stage in the same way, making the front example image clickable
                // again for a new capture.
                ISUPDATEING = false;
                ll_success.setVisibility(View.GONE);
                im_bg_red_info.setVisibility(View.GONE);
                ll_normal.setVisibility(View.VISIBLE);
                mExampleImageIv.setImageResource(R.drawable.idcard_upload_positive);
                mExampleImageIv.setClickable(true);
                break;
            case R.id.btn_real_name_fail_update:
                // Retry from the failure layout. isChoosePhoto decides whether the front (0) or
                // back (1) upload panel returns, and the failure layout is hidden in both cases.
                dissProgressView();
                ISUPDATEING = false;
                if (isChoosePhoto == 0) {
                    rl_content.setVisibility(View.VISIBLE);
                    rl_real_name_fail.setVisibility(View.GONE);
                    ll_positive.setVisibility(View.VISIBLE);
                    ll_success.setVisibility(View.GONE);
                    im_bg_red_info.setVisibility(View.GONE);
                    ll_normal.setVisibility(View.VISIBLE);
                    mExampleImageIv.setImageResource(R.drawable.idcard_upload_positive);
                    mExampleImageIv.setClickable(true);
                } else if (isChoosePhoto == 1) {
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
            case R.id.ckb_real_name:
                // Ticking the box unlocks the name field, puts the cursor at the end of its text
                // and forces the soft keyboard open. Unticking locks the field, hides the keyboard
                // and warns when the field is empty.
                if (ckb_real_name.isChecked()) {
                    ed_real_name.setEnabled(true);
                    ed_real_name.requestFocus();
                    ed_real_name.setSelection(ed_real_name.getText().toString().length());
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(ed_real_name, InputMethodManager.SHOW_FORCED);
                } else {
                    ed_real_name.setEnabled(false);
                    ed_real_name.clearFocus();
                    IDCardTools.closeIMS(CertificationActivity.this);
                    if (TextUtil.isEmptyOrNull(ed_real_name.getText().toString())) {
                        showToast(this ,"身份证姓名未填写");
                    }

                }
                break;

            case R.id.mExampleImageIv:
                // The event is tracked even when the capture is then refused because an upload is
                // still running.
                TrackingHelper.trkAppAction("身份证正面上传");

                if (!ISUPDATEING) {
                    tv_arrow_1.setSelected(true);
                    initPicture("正面");

                }else showToast(this ,"正在上传,请稍候...");

                break;

            case R.id.image_canel:
                // Both close controls of the edname popup only dismiss it and leave the stage
                // state as it is.
                popupWindow.dismiss();
                break;
            case R.id.tv_back_edit:
                popupWindow.dismiss();
                break;
            case R.id.im_negative_mExampleImageIv:
                TrackingHelper.trkAppAction("身份证背面上传");

                if (!ISUPDATEING) {
                    initPicture("背面");

                }else showToast(this ,"正在上传,请稍候...");
                break;
            case R.id.tv_negative_fail_pass:
                popupWindow.dismiss();
                break;
            case R.id.image_canel_fail_pass:
                popupWindow.dismiss();
                break;
            case R.id.btn_cancel:
                TrackingHelper.trkAppAction("取消上传");
                dialog.dismiss();
                break;
            default:
                break;
        }
    }



    /**
     * Compares the OCR result of the front side with the order's idCard and name extras. The
     * parameter ocrIdCode is the number read from the card; realName shadows the
     * field, hence this.realName for the extra. If either extra is empty the mismatch popup always
     * shows. id_codeStr holds the lowercased OCR value, so the numbers are compared ignoring case.
     */
    private void checkIdCard(String ocrIdCode, String realName) {
        // Clears the flag that the front upload's success branch leaves set, so the example images
        // accept taps again after the check.
        ISUPDATEING = false;
        showProgressView(this, "正在验证");
        if (TextUtils.isEmpty(idCode) || TextUtils.isEmpty(this.realName)) {
            dissProgressView();
            showPop(R.layout.dialog_idcard_edname, "用户证件信息与订单不一致，请重新上传");
        } else {
            // Example: extra idCard "1234X" and OCR "1234x" match, since the numbers are compared
            // ignoring case. The names must be equal exactly, so one differing character shows the
            // popup.
            if (idCode.equalsIgnoreCase(ocrIdCode) && TextUtils.equals(realName, this.realName)) {
                // The server check runs only when both values match locally, and the progress view
                // stays up until its callback closes it.
                upname(realName);
            } else {
                dissProgressView();
                showPop(R.layout.dialog_idcard_edname, "用户证件信息与订单不一致，请重新上传");
                // Keeps the retry button on the front stage after a mismatch.
                isChoosePhoto = 0;
            }

        }
    }

    /**
     * Asks the server to check the name against the order. Result "0" switches the screen to the
     * back stage, "1" shows the mismatch popup with the server's text when it has any, and any
     * other result only closes the progress view.
     */
    private void upname(final String realName) {

        ServiceApi.requestCheckIdcard(this, orderId, realName, new OnResponseListener<CheckIdcardResponse>() {
            @Override
            public void onSucceed(CheckIdcardResponse response) {
                dissProgressView();
                // The payload is the response's dataObject; when it is null only a toast is shown
                // and the stage stays the same.
                CheckIdcardResponse checkIdcardResponse = response.dataObject;

                if (checkIdcardResponse == null) {
                    showToast(CertificationActivity.this, "服务器返回数据为空");
                } else {
                    if (TextUtils.equals(checkIdcardResponse.getResult(), "0")) {
                        Log.i(TAG, TAG + "checkIdcardResponse" + checkIdcardResponse.toString());
                        // From here on, both capture callbacks upload as type 2.
                        isChoosePhoto = 1;
                        tv_negative.setSelected(true);
                        tv_title_negative_selector.setSelected(true);
                        tv_arrow_1.setSelected(false);
                        ll_positive.setVisibility(View.GONE);
                        ll_negative.setVisibility(View.VISIBLE);
                        ll_normal.setVisibility(View.GONE);
                        ll_negative_normal.setVisibility(View.GONE);
                    } else if (TextUtils.equals(checkIdcardResponse.getResult(), "1")) {
                        showPop(R.layout.dialog_idcard_edname, TextUtils.isEmpty(response.errorDescription) ? "用户证件信息与订单不一致，请重新上传" : response.errorDescription);
                    }
                }
            }

            @Override
            public void onError(Response response) {
                dissProgressView();
                // An error with no description falls back to the network failure text.
                showPop(R.layout.dialog_idcard_edname, TextUtils.isEmpty(response.errorDescription) ? "网络连接失败，请检查网络" : response.errorDescription);

            }
        });

    }


    /**
     * SDK callback for a captured card image. The work is posted one second later on a Handler
     * bound to the calling thread's looper, and it turns the bytes into a Bitmap and then into a
     * file before uploading as type 1 or type 2, depending on isChoosePhoto.
     */
    @Override
    public void onIDCardImageCaptured(final byte[] bytes, final DetectedRect detectedRect) {
        // Integer division: 250000 bytes logs as 244 kb.
        Log.i("保存图片之前的byte" + bytes.length / 1024 + "kb");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressView(CertificationActivity.this, "正在上传,请稍候...");

                try {
                    Log.w(TAG + "--Request----活体--", "bytes:" + new String(bytes, "UTF-8"));
                    //返回的是图片文件
                    if (isChoosePhoto == 0) {
                        Bitmap bitmap = IDCardTools.Bytes2Bimap(bytes);

                        if (bitmap != null) {
                            File file = IDCardTools.toFile2(bitmap);
                            if (null != file) {

                                // Set before the request, so a tap during the upload gets the wait
                                // toast instead of a second capture.
                                ISUPDATEING = true;
                                upIDCard_positive(CertificationActivity.this, orderId, 1, file, bitmap);

                            } else {
                                Log.i(TAG, TAG + "onSucceed---filename- bitmap转file失败->> ");
                            }
                        }
                    } else if (bytes != null && isChoosePhoto == 1) {
                        Bitmap bitmap = IDCardTools.Bytes2Bimap(bytes);

                        if (bitmap != null) {
                            File file = IDCardTools.toFile2(bitmap);
                            if (null != file) {
                                ISUPDATEING = true;
                                upIDCard_positive(CertificationActivity.this, orderId, 2, file, bitmap);
                            } else {
                                Log.i(TAG, TAG + "onSucceed---filename- bitmap转file失败->> ");
                            }
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // If no upload started, because the bitmap or the file was null, the progress view
                // is closed here. A started upload closes it in its own callback instead.
                if (!ISUPDATEING) {
                    dissProgressView();
                }
                // The detected rectangle is only logged; it takes no part in the upload.
                if (detectedRect != null) {
                    Log.w(TAG + "--Request", "识别到人脸：detectedRect:" + detectedRect.toString());
                } else {
                    Log.w("Request", "没有识别到人脸：detectedRect is null");
                }
            }
        }, 1000);
    }

    /**
     * SDK callback for an automatic card capture. It follows the same delayed
     * Bitmap-to-file-to-upload path as onIDCardImageCaptured, has no detected rectangle, and
     * checks the bytes for null in both branches.
     */
    @Override
    public void onIDCardAutoCaptured(final byte[] bytes) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressView(CertificationActivity.this, "正在上传,请稍候...");

                try {
                    Log.w(TAG + "--Request----活体--", "bytes:" + new String(bytes, "UTF-8"));
                    //返回的是图片文件
                    if (bytes != null && isChoosePhoto == 0) {
                        Bitmap bitmap = IDCardTools.Bytes2Bimap(bytes);

                        if (bitmap != null) {
                            File file = IDCardTools.toFile2(bitmap);
                            if (null != file) {
                                // As in the manual capture path, the flag is set just before the
                                // request, so the example images are locked during the upload.
                                ISUPDATEING = true;
                                upIDCard_positive(CertificationActivity.this, orderId, 1, file, bitmap);

                            } else {
                                Log.i(TAG, TAG + "onSucceed---filename- bitmap转file失败->> ");
                            }
                        }
                    } else if (bytes != null && isChoosePhoto == 1) {
                        Bitmap bitmap = IDCardTools.Bytes2Bimap(bytes);

                        if (bitmap != null) {
                            File file = IDCardTools.toFile2(bitmap);
                            if (null != file) {
                                ISUPDATEING = true;
                                upIDCard_positive(CertificationActivity.this, orderId, 2, file, bitmap);
                            } else {
                                Log.i(TAG, TAG + "onSucceed---filename- bitmap转file失败->> ");
                            }
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The progress view stays up only when an upload was actually started.
                if (!ISUPDATEING) {
                    dissProgressView();
                }
            }
        }, 1000);
    }

    /**
     * SDK callback for the live face image. The bytes are written straight to a file, without
     * Bitmap decoding or the one-second delay, and uploaded as type 3 with no bitmap; ISUPDATEING
     * is not changed.
     */
    @Override
    public void onFaceImageCaptured(byte[] bytes) {
        Log.i("实名制活体", "获取到活体照片时"+bytes.length);
        // When byte2File returns null, a toast is shown and no upload is made.
        File file = IDCardTools.byte2File(bytes);
        if (file!=null){
            upIDCard_positive(CertificationActivity.this, orderId, 3, file, null);
        }else showToast(this,"图片获取失败,请下载最新版本实名制app!");


    }

    @Override
    public void onSDKUsingFail(String errorMessage, String errorCode) {
        //错误返回
        Log.w(TAG + "--Request", "获取失败时: errorMessage:" + errorMessage + " errorCode:" + errorCode);
        // Only the message is shown to the user.
        showToast(this,errorMessage);

    }

    /**
     * Starts the SDK's live capture, but only when requestPermission reports that all three
     * permissions are already held. Any exception from the SDK is only printed. It is called from
     * the back stage confirm and from getData.
     */
    private void initFace() {
        authentic = DetectionAuthentic.getInstance(this, this);
        if (requestPermission()) {
            try {
                authentic.autenticateToCaptureAction(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Checks write, then read, then camera permission, asks only for the first one that is missing
     * and returns false. It returns true only when all three are granted. Example: write granted
     * and read denied requests code 101 for read alone, and camera is not asked in this call.
     */
    private boolean requestPermission() {
        //文件读写权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {//读写权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {//读权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE);
            return false;
        } else {//相机权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                return false;
            }
        }
        return true;
    }


    /**
     * The side string picks the SDK mode: "正面" passes 0 and "背面" passes 1. Any other string starts
     * no capture, and so does a false result from requestPermission.
     */
    private void initPicture(String s) {
        authentic = DetectionAuthentic.getInstance(this, this);

        if (requestPermission()) {
            try {
                if (s.equals("正面")) {
                    authentic.autenticateToCaptureIdCard(this, 0);
                } else if (s.equals("背面")) {
                    authentic.autenticateToCaptureIdCard(this, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }






    /**
     * Uploads a capture file of the given type and updates the screen from the reply. Type 1 fills
     * the front fields, type 2 stores the back's validity result, and type 3 opens
     * AbilityActivity. bitmap is only used to display the captured image and is null for type 3.
     * Each typed success branch deletes the file, and so does every error.
     */
    private void upIDCard_positive(final Context context, String orderid, final int type, File file, final Bitmap bitmap) {
        ServiceApi.requestUpLoadIdCard(context, orderid, type, file, new OnResponseListener<UploadIdCardResponse>() {
            @Override
            public void onSucceed(UploadIdCardResponse response) {
                // The progress view is closed first, whatever the reply holds.
                dissProgressView();

                UploadIdCardResponse uploadResponse = response.dataObject;
                Log.i(TAG, TAG + "onSucceed---filename--onSucceed->> " + response.code + "Meg---" + response.toString());
                if (uploadResponse != null) {
                    if (type == 1) {// 正面
                        Log.i(TAG, TAG + "onSucceed---filename--->>" + uploadResponse.toString());
                        // The picture id is kept for the joined pids string and for the fail
                        // screen.
                        picStr_positive = uploadResponse.pic;
                        real_name = uploadResponse.realName;
                        id_codeStr = uploadResponse.idCode;
                        // Shown with a lowercase check letter; checkIdCard compares ignoring case.
                        id_codeStr = id_codeStr.toLowerCase();

                        // The OCR name goes into the edit box that btn_confirm later reads.
                        ed_real_name.setText(real_name);
                        tv_positive_idcard.setText(id_codeStr);
                        tv_positive_address.setText(uploadResponse.addr);
                        tv_positive_agreementId.setText(uploadResponse.agreementId);
                        mExampleImageIv.setImageBitmap(bitmap);
                        // After success the front image stops taking taps, so only
                        // btn_real_name_fail or the retry button can start another front capture.
                        mExampleImageIv.setClickable(false);
                        im_bg_red_info.setVisibility(View.VISIBLE);
                        ll_normal.setVisibility(View.GONE);
                        ll_success.setVisibility(View.VISIBLE);
                        IDCardTools.deleteFile(file);
                    } else if (type == 2) {// 反面
                        // The back stage clears the upload flag here. The front stage instead
                        // leaves it set until checkIdCard runs.
                        ISUPDATEING = false;
                        // This value is compared with "1" in onClick before face capture is
                        // allowed.
                        isValidStr = uploadResponse.isValid;
                        picStr_negative = uploadResponse.pic;
                        ll_positive.setVisibility(View.GONE);
                        tv_negative_datetime.setText(uploadResponse.validPeriod);

                        im_bg_red_negative_info.setVisibility(View.VISIBLE);
                        im_negative_mExampleImageIv.setImageBitmap(bitmap);
                        im_negative_mExampleImageIv.setClickable(false);

                        ll_negative_layout.setVisibility(View.GONE);
                        ll_negative_normal.setVisibility(View.VISIBLE);
                        ll_negative_success.setVisibility(View.VISIBLE);
                        IDCardTools.deleteFile(file);

                    } else if (type == 3) {// 活体
                        picStr_recognition = uploadResponse.pic;

                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderid);
                        // Example: ids "a1", "b2" and "c3" give "a1,b2,c3". An id that is still
                        // null appears as the text null because of string concatenation.
                        bundle.putString("pids", picStr_positive + "," + picStr_negative + "," + picStr_recognition);
                        Intent intent = new Intent(CertificationActivity.this, AbilityActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        IDCardTools.deleteFile(file);

                    }
                } else {
                    Log.i(TAG, TAG + "onSucceed---filename--为空->>");
                    // An empty payload clears the flag so new captures can start, then shows the
                    // generic request failure text.
                    ISUPDATEING = false;
                    showToast(CertificationActivity.this, getString(R.string.requestFailed));

                }
            }


            @Override
            public void onError(Response response) {

                String errorDescription = response.errorDescription;
                // The capture file is deleted before the screen is updated, for every type.
                IDCardTools.deleteFile(file);
                dissProgressView();
                // Front and back failures both show the failure layout with the captured image and
                // the server's message. isChoosePhoto is left unchanged, so the retry button
                // returns to the same stage.
                if (type == 1) {
                    ll_positive.setVisibility(View.GONE);
                    ll_negative.setVisibility(View.GONE);

                    mExampleImageIv_fail.setImageBitmap(bitmap);
                    mExampleImageIv_fail.setClickable(false);
                    rl_content.setVisibility(View.GONE);
                    rl_real_name_fail.setVisibility(View.VISIBLE);
                    tv_upIdcard_fail_result.setText(errorDescription);
                } else if (type == 2) {
                    ll_positive.setVisibility(View.GONE);
                    ll_negative.setVisibility(View.GONE);

                    mExampleImageIv_fail.setImageBitmap(bitmap);
                    mExampleImageIv_fail.setClickable(false);
                    rl_content.setVisibility(View.GONE);
                    rl_real_name_fail.setVisibility(View.VISIBLE);
                    tv_upIdcard_fail_result.setText(errorDescription);
                } else if (type == 3) {


                    // A failed face upload goes to the separate fail screen instead of the failure
                    // layout.
                    goLivingFailActivity();

                }
                Log.i(TAG, TAG + "onSucceed---filename--onError->> " + response.code + "Meg---" + response.errorDescription);
            }
        });


    }

    /**
     * Inflates layoutRes into a full-screen focusable popup anchored at R.id.ll_parent and wires
     * this activity as the click listener of its close controls. The message text is set only for
     * dialog_idcard_edname. Every call builds a new PopupWindow and stores it in popupWindow. The
     * progress view is closed first, so it does not remain on screen with the popup.
     */
    public void showPop(int layoutRes, String strMessage) {
        dissProgressView();
        View pop = LayoutInflater.from(this).inflate(layoutRes, null);
        popupWindow = new PopupWindow(pop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation((View) this.findViewById(R.id.ll_parent), Gravity.CENTER, 0, 0);

        if (layoutRes == R.layout.dialog_idcard_edname) {
            image_canel = (ImageView) pop.findViewById(R.id.image_canel);
            image_canel.setOnClickListener(this);
            TextView tv_desc_error = (TextView) pop.findViewById(R.id.tv_desc_error);
            tv_desc_error.setText(strMessage);

            tv_back_edit = (TextView) pop.findViewById(R.id.tv_back_edit);
            tv_back_edit.setOnClickListener(this);
        } else if (layoutRes == R.layout.dialog_idcard_negative) {
            tv_negative_fail_pass = (TextView) pop.findViewById(R.id.tv_negative_fail_pass);
            tv_negative_fail_pass.setOnClickListener(this);

            image_canel_fail_pass = (ImageView) pop.findViewById(R.id.image_canel_fail_pass);
            image_canel_fail_pass.setOnClickListener(this);
        }

        // 设置动画
        popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // 设置背景颜色
        ColorDrawable colorDrawable = new ColorDrawable();
        popupWindow.setBackgroundDrawable(colorDrawable);
        // Applies the animation and background set after showing to the popup already on screen.
        popupWindow.update();
    }

    /**
     * Resolves a scanned code on the server and opens this screen. The orderId, name, idCard and
     * type extras set here are the ones getData reads. Nothing opens when dataObject is null.
     */
    public static void goThisActivity(final Context context, String code, final String type) {
        MyToastC.showToast(context, "二维码解析中...");

        // The order argument is passed as null, since the scan is what yields the order id.
        ServiceApi.requestScanQrCode(context, null, type, code, new OnResponseListener<ScanQrCodeResponse>() {
            @Override
            public void onSucceed(ScanQrCodeResponse response) {
                ScanQrCodeResponse scanQrCodeResponse = response.dataObject;
                if (scanQrCodeResponse != null) {
                    String id = scanQrCodeResponse.id;
                    String name = scanQrCodeResponse.name;
                    String idcard = scanQrCodeResponse.idCard;
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", id);
                    bundle.putString("name", name);
                    bundle.putString("idCard", idcard);
                    // type is passed through unchanged; getData treats "24" as a special case.
                    bundle.putString("type", type);
                    Intent intent = new Intent(context, CertificationActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    MyToastC.showToast(context, "服务器数据返回异常,请重试");

                }
            }

            @Override
            public void onError(Response response) {
                MyToastC.showToast(context, TextUtils.isEmpty(response.errorDescription) ? "网络异常,请重试" : response.errorDescription);
            }
        });
    }


    /**
     * Copies the order id, name and id number extras into fields. Without extras these stay null,
     * and checkIdCard then always shows the mismatch popup.
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            orderId = bundle.getString("orderId");
            realName = bundle.getString("name");
            idCode = bundle.getString("idCard");

           String type=bundle.getString("type")   ;

            // For type "24", face capture is started and this screen is finished right away,
            // within the same call.
            if(TextUtils.equals(type,"24")){
                initFace();
                finish();
            }
        }
    }


    /**
     * Gives the failure screen the order extras, both card picture ids and type "25". The face
     * picture id is not included.
     */
    private void goLivingFailActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "25");//活体失败页面
        bundle.putString("orderId", orderId);
        bundle.putString("name",  realName);
        bundle.putString("idCard", idCode);
        bundle.putString("picId1", picStr_positive);
        bundle.putString("picId2", picStr_negative);
        Intent intent = new Intent(CertificationActivity.this, LivingFailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
