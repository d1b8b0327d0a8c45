/*
 * Lets the user look up an activation order by entering an 11-digit number and an image captcha,
 * then opens the screen the server's answer calls for. Tapping the captcha text or image runs the
 * length checks and the 5-second limit in isCanGetImgCode, and getImgCode then fetches and shows
 * the Base64 image. Submitting sends number and code through ServiceApi.requestLogin; on success
 * the order fields are written to shared preferences and turnCode picks a result screen or a
 * toast. With no turnCode but an orderId, OneHourToJudge picks the next screen from a local
 * database record. Whether tvImgCode is GONE serves as shared state: it means an image is showing,
 * and failure paths then fetch a fresh one.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.ct.realname.util.AppUtil;
import com.ct.realname.util.Log;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;

/**
 * 激活查询页面：输入号码和图形验证码后查询订单并按返回结果跳转
 */
public class ActiveQueryFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Tag passed to every Log call in this class.
	 */
	private final String TAG = "ActiveQueryFragment";
	// 电话号码
	private EditText phoneNum;
	// 图形验证码
	private EditText inputCode;
	/**
	 * Shows the decoded captcha. Tapping it requests a new image, the same as tapping tvImgCode.
	 */
	private ImageView imgCode;
	// 获取图形验证码text
	private TextView tvImgCode;
	// 激活认证按钮
	private Button mBtn;
	// 最短图形验证码
	private final int MIN_CODE_LENGTH = 0;
	// 最短手机号码
	private final int MIN_PHONE_LENGTH = 11;
	// 失败提示布局
	private RelativeLayout defLayout;
	/**
	 * Message inside defLayout. Its text is not set anywhere in this class.
	 */
	private TextView defInfo;
	// 图形验证码发送间隔
	private static final int MIN_CLICK_DELAY_TIME = 5000;
	// 上次获取图形验证码的时间
	private long lastClickTime = 0;

	/**
	 * Inflates the layout with no parent and binds the views. All three clickable views share the
	 * onClick handler below.
	 */
	@Override
	protected View onCreateContentView() {
		// 获取视图
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_active_query, null, false);
		phoneNum = (EditText) view.findViewById(R.id.phoneNumber);
		// 图形验证码
		inputCode = (EditText) view.findViewById(R.id.inputCode);
		imgCode = (ImageView) view.findViewById(R.id.imgCode);
		tvImgCode = (TextView) view.findViewById(R.id.tv_imgCode);
		mBtn = (Button) view.findViewById(R.id.startCertification);
		defLayout = (RelativeLayout) view.findViewById(R.id.def_allert);
		defInfo = (TextView) view.findViewById(R.id.tv_allert);
		// 绑定响应事件
		tvImgCode.setOnClickListener(this);
		imgCode.setOnClickListener(this);
		mBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. The submit button starts the query, and both captcha views fall
		// through to one shared case.
		switch (v.getId()) {
		case R.id.startCertification:
			startCertification();
			break;
		case R.id.tv_imgCode:
		case R.id.imgCode:
			// 获取图形验证码点击事件
			String phonenum = phoneNum.getText().toString();
			// An empty number shows phone_num. Fewer than 11 characters shows check_phonenum.
			// Eleven or more goes on to the rate check, although startCertification later accepts
			// exactly 11.
			if (phonenum.length() == 0) {
				showToast(getActivity(), getString(R.string.phone_num));
			} else if (phonenum.length() < MIN_PHONE_LENGTH) {
				showToast(getActivity(), getString(R.string.check_phonenum));
			} else
				isCanGetImgCode();
			break;
		}
	}

	/**
	 * 启动认证请求事件，请求失败时重新获取图形验证码，成功则按返回结果进行业务流程跳转
	 */
	private void startCertification() {
		// Tracking runs before any validation, so every tap on the button is recorded, even when
		// the input is then rejected.
		TrackingHelper.trkAppAction(getString(R.string.active_action));
		String mobile = phoneNum.getText().toString();

		// The global number is set before the length check, so a rejected number is still stored
		// there.
		RealNameApplication.userphone = phoneNum.getText().toString();// 给全局变量手机号码赋值
		String code = inputCode.getText().toString().trim();
		// Only the length is checked here; the characters are not tested for being digits.
		if (mobile.length() != 11) {
			MyToastC.makeText(getActivity(), getString(R.string.check_phonenum), Toast.LENGTH_SHORT).show();
			return;
		}

		// The code is trimmed first, so input made only of spaces counts as empty.
		if (code.length() == 0) {
			MyToastC.makeText(getActivity(), getString(R.string.check_code),
					Toast.LENGTH_SHORT).show();
			return;
		}

		showProgressView(getActivity(), getString(R.string.start_active));
		// The app version name is sent along with the login request.
		String verName = AppUtil.getCurAppVerName(getActivity());

		ServiceApi.requestLogin(getActivity(), mobile, code, verName,
				new OnResponseListener<TokenResponse>() {
					@Override
					public void onError(Response response) {
						// The callback can arrive after the fragment has left its activity. In
						// that case nothing is touched, and the progress view is not dismissed
						// here.
						if (getActivity() == null)
							return;
						dissProgressView();
						// A GONE text means an image is already showing. A new one is fetched at
						// once and the typed code is cleared, so the next try uses a fresh image.
						// This call skips the 5-second limit in isCanGetImgCode.
						if (tvImgCode.getVisibility() == View.GONE) {
							getImgCode();
						}
						inputCode.setText("");// 清验证码

						showToast(getActivity(), response.errorDescription);
					}

					@Override
					public void onSucceed(TokenResponse response) {

						if (getActivity() == null)
							return;
						dissProgressView();
						// A null dataObject goes to the last else branch, which fetches a new
						// image and shows requestFailed.
						if (response.dataObject != null) {
							String orderId = response.dataObject.orderId;
							String innerText = response.dataObject.innerText;
							String innerTitle = response.dataObject.innerTitle;
							String simCardNo = response.dataObject.simCardNo;
							String isXiaoBai = response.dataObject.isXiaoBai;
							String phone = response.dataObject.phone;
							String turnCode = response.dataObject.turnCode;
							String errortitle = response.dataObject.statusDescription;
							String mobileNum = mobile;
							// Only phone is turned from null into "" before being stored. orderId,
							// isXiaoBai and simCardNo are written exactly as received.
							if (TextUtil.isEmptyOrNull(phone))
								phone = "";
							// 写入配置文件
							SharePreferencePersistance.writeConfig(
									getContext(), "orderId", orderId);
							SharePreferencePersistance.writeConfig(
									getContext(), "phone", phone);
							SharePreferencePersistance.writeConfig(
									getContext(), "type", isXiaoBai);
							SharePreferencePersistance.writeConfig(
									getContext(), "simCardNo", simCardNo);
							// 两个文案展示需要添加的判空条件
							if (TextUtil.isEmptyOrNull(innerTitle))
								innerTitle = "";
							if (TextUtil.isEmptyOrNull(innerText))
								innerText = "";
							// Logs the returned order fields before the branch on turnCode.
							Log.i(TAG, "待激活订单返回数据有：" + "orderId" + orderId + "---"
									+ "simCardNum" + simCardNo + "---" + "isXiaoBai"
									+ isXiaoBai + "---" + "phone" + phone + "---"
									+ "turnCode" + turnCode + "---" + "errortitle"
									+ errortitle);

							// A non-empty turnCode takes priority over orderId. Each known code
							// opens one screen or shows one toast, and any other code shows a
							// toast that includes it.
							if (!TextUtil.isEmptyOrNull(turnCode)) {

								// For 503 the server's phone goes in as "phoneNum" and the typed
								// number as "mobile".
								if ("503".equals(turnCode)) {

									// 跳转验证加载中页面
									if (TextUtil.isEmptyOrNull(phone)) {
										phone = "";
									}
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("phoneNum", phone);
									bundle.putString("orderId", orderId);
									bundle.putString("mobile", mobileNum);
									it.putExtras(bundle);
									it.setClass(getActivity(), VerifyLoadingActivity.class);
									startActivity(it);
								} else if ("505".equals(turnCode)) {

									// 跳转号码激活页面，status为0
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									// "time" carries statusDescription and is added only when it
									// is non-null, here and in the branches below.
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									bundle.putString("status", "0");
									bundle.putString("mobile", mobileNum);
									it.putExtras(bundle);
									it.setClass(getActivity(),NumberActivationActivity.class);
									startActivity(it);
								} else if ("502".equals(turnCode)) {

									// 跳转号码激活页面，status为1
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									// Same screen as 505, but with status "1" and also the server
									// phone and both texts; 505 sends only status "0" and the
									// typed number.
									bundle.putString("status", "1");
									bundle.putString("phone", phone);
									bundle.putString("mobile", mobileNum);
									bundle.putString("innerText", innerText);
									bundle.putString("innerTitle", innerTitle);
									it.putExtras(bundle);
									it.setClass(getActivity(),NumberActivationActivity.class);
									startActivity(it);
								} else if ("506".equals(turnCode)) {

									// 激活成功页面
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									// For 506, and the same for 542, innerText and innerTitle are
									// added only when statusDescription is non-null. The failure
									// screens for 504 and 543 always get them.
									bundle.putString("phoneNum", phone);
									if (errortitle != null) {
										bundle.putString("time", errortitle);
										bundle.putString("innerText", innerText);
										bundle.putString("innerTitle",
												innerTitle);
									}
									it.putExtras(bundle);
									it.setClass(getActivity(),VerifySuccessActivity.class);
									startActivity(it);
								} else if ("504".equals(turnCode)) {

									// 激活失败页面
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);

									}
									bundle.putString("innerText", innerText);
									bundle.putString("innerTitle", innerTitle);
									it.putExtras(bundle);
									it.setClass(getActivity(),VerifyFailActivity.class);
									startActivity(it);
								} else if ("531".equals(turnCode)) {

									// 回单页面，status为2
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									// 531 and 540 both open GoDrawback with status "2", 532 uses
									// "0", and 533 uses "1".
									bundle.putString("status", "2");
									it.putExtras(bundle);
									it.setClass(getActivity(), GoDrawback.class);
									startActivity(it);
								} else if ("532".equals(turnCode)) {

									// 回单页面，status为0
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									bundle.putString("status", "0");
									it.putExtras(bundle);
									it.setClass(getActivity(), GoDrawback.class);
									startActivity(it);
								} else if ("533".equals(turnCode)) {

									// 回单页面，status为1
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									bundle.putString("status", "1");
									// putExtras merges the bundle into the existing extras, so
									// "mobile" set here is kept next to "status" and "time".
									it.putExtra("mobile", mobileNum);
									it.putExtras(bundle);
									it.setClass(getActivity(), GoDrawback.class);
									startActivity(it);
								} else if ("534".equals(turnCode) || "536".equals(turnCode)) {

									// 营业激活页面，status为0
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									// 534 and 536 share this branch with status "0"; 535 below
									// uses "1".
									bundle.putString("status", "0");
									it.putExtras(bundle);
									it.setClass(getActivity(),GoBussinessActivating.class);
									startActivity(it);
								} else if ("535".equals(turnCode)) {

									// 营业激活页面，status为1
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									bundle.putString("status", "1");
									it.putExtras(bundle);
									it.setClass(getActivity(),GoBussinessActivating.class);
									startActivity(it);
								} else if ("509".equals(turnCode)) {

									// 去营业厅页面
									Intent intent = new Intent();
									intent.setClass(getActivity(), GotoyingyetingActivity.class);
									// The extra names differ from the keys of the other branches:
									// innerTitle goes as "errortitle", innerText as "errortext",
									// and statusDescription as "time".
									intent.putExtra("errortitle", innerTitle);
									intent.putExtra("errortext", innerText);
									intent.putExtra("time", errortitle);
									intent.putExtra("mobile", mobileNum);
									intent.putExtra("phone", phone);
									startActivity(intent);

								} else if ("538".equals(turnCode)) {

									// 需要人工认证页面
									Intent intent = new Intent();
									// For 538 the typed number, not the server phone, goes under
									// "phone".
									intent.putExtra("phone", mobileNum);
									// A missing errortitle adds nothing ahead of innerTitle.
									intent.putExtra("errortitle", (errortitle == null ? "" : errortitle)
											+ innerTitle);
									intent.putExtra("errortext", innerText);
									intent.setClass(getActivity(),
											NeedRengongActivity.class);
									startActivity(intent);

								} else if ("539".equals(turnCode)) {

									// 复核详情页
									Intent intent = new Intent();
									// For 539 the server phone goes under "phone" and the typed
									// number under "mobile". The title is built the same way as
									// for 538, e.g. "A" + "B" gives "AB".
									intent.putExtra("phone", phone);
									intent.putExtra("errortitle", (errortitle == null ? "" : errortitle)
											+ innerTitle);
									intent.putExtra("errortext", innerText);
									intent.putExtra("mobile", mobileNum);
									intent.setClass(getActivity(), RecheckingActivity.class);
									startActivity(intent);

								} else if ("540".equals(turnCode)) {

									// 回单页面，status为2
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									bundle.putString("status", "2");
									it.putExtras(bundle);
									it.setClass(getActivity(), GoDrawback.class);
									startActivity(it);
								} else if ("541".equals(turnCode)) {

									// 541, 508 and 415 show only a toast. The user stays on this
									// page, the typed code is kept, and no new image is fetched.
									showToast(getActivity(), "您的订单不符合激活条件");
								} else if ("508".equals(turnCode)) {
									showToast(getActivity(),"该号码已超过电子渠道激活时间");
								} else if ("415".equals(turnCode)) {
									showToast(getActivity(),"未查询到订单,请确认号码是否正确");
								} else if ("542".equals(turnCode)) {
									// 激活成功页面
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									bundle.putString("phoneNum", phone);
									if (errortitle != null) {
										bundle.putString("time", errortitle);
										bundle.putString("innerText", innerText);
										bundle.putString("innerTitle",
												innerTitle);
									}
									it.putExtras(bundle);
									it.setClass(getActivity(),VerifySuccessActivity.class);
									startActivity(it);
								} else if ("543".equals(turnCode)) {
									// 激活失败页面
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									if (errortitle != null) {
										bundle.putString("time", errortitle);
									}
									bundle.putString("innerText", innerText);
									bundle.putString("innerTitle", innerTitle);
									it.putExtras(bundle);
									it.setClass(getActivity(),VerifyFailActivity.class);
									startActivity(it);
								} else {
									showToast(getActivity(), "服务器返回错误码异常:" + turnCode);
								}
							} else if (!TextUtil.isEmpty(orderId)) {
								if (defLayout.getVisibility() == View.VISIBLE) {
									// INVISIBLE hides the message but keeps the space it takes up
									// in the layout.
									defLayout.setVisibility(View.INVISIBLE);// 隐藏失败文案
								}
								OneHourToJudge(orderId, simCardNo, isXiaoBai);

							} else {
								// With neither a turnCode nor an order id, the failure message is
								// shown, but only if it is INVISIBLE at that moment. A new image
								// is fetched when one is already showing.
								if (defLayout.getVisibility() == View.INVISIBLE) {
									defLayout.setVisibility(View.VISIBLE);// 显示失败文案
								}
								if(tvImgCode.getVisibility() == View.GONE) {
									// 获取图形验证码
									getImgCode();
								}
							}
						} else {
							if(tvImgCode.getVisibility() == View.GONE) {
								// 获取图形验证码
								getImgCode();
							}
							// This toast is shown only when dataObject is null. The branch above
							// shows the layout message and no toast.
							showToast(getActivity(),
									getString(R.string.requestFailed));
						}
					}
				});
	}

	/**
	 * 根据本地保存记录的时间判断跳转页面
	 * @param orderId 订单id
	 * @param simCardNo 卡
	 * @param isXiaoBai 随卡，选卡，裸卡类型
	 */
	private void OneHourToJudge(String orderId, String simCardNo,
			String isXiaoBai) {
		Log.i(TAG, "开始激活认证");
		// Makes three lookups by orderId plus a cursor query. All of them read the same order's
		// record.
		MyICCIDDao dao = MyICCIDDao.getInstance();
		// db查询
		String iccId = dao.selectIccIdByOrderId(orderId);
		String saveTime = dao.selectSaveTimeByOrderId(orderId);
		String puk = dao.selectPukByOrderId(orderId);
		long currentTime = System.currentTimeMillis();

		// A null or empty saveTime becomes 0, so spacetime is the full current epoch time and
		// always far above an hour. A saveTime that is not a number makes parseLong throw
		// NumberFormatException.
		long saveTimeValue = Long.parseLong(TextUtils.isEmpty(saveTime) ? "0" : saveTime);
		long spacetime = currentTime - saveTimeValue;
		// The cursor is used only to test that a row exists, and it is closed right away.
		Cursor cursor = dao.selectByOrderId(orderId);
		boolean hasRow = cursor.moveToFirst();
		cursor.close();

		// All four must hold. Example: saved at 1,000,000 ms and now 2,000,000 ms gives 1,000,000,
		// which is under 3,600,000, so the ID card screen opens. A saveTime in the future gives a
		// negative value and also passes.
		if (spacetime < 1000 * 60 * 60 && !TextUtils.isEmpty(iccId)
				&& !TextUtils.isEmpty(saveTime) && hasRow) {
			// 一小时内有记录，进入身份证认证页
			Log.i(TAG, "此订单号在数据库有记录");
			Log.i(TAG, "小于一小时:---saveTime" + saveTimeValue + "-----" + "time----"
					+ spacetime + "----" + "orderId:" + orderId + "puk" + puk
					+ "sim:" + simCardNo + "type" + isXiaoBai + "iccId" + iccId
					+ "--cursor--" + hasRow);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId);
			// The "iccId" extra is filled with the server's simCardNo. The database iccId only
			// decides this branch, while puk comes from the database.
			bundle.putString("iccId", simCardNo);
			bundle.putString("puk", puk);
			intent.putExtras(bundle);
			intent.setClass(getActivity(), IDCardActivity.class);
			startActivity(intent);
		} else {
			Log.i(TAG, "大于一小时:---saveTime" + saveTimeValue + "-----" + "time----"
					+ spacetime + "----" + "orderId:" + orderId + "sim:"
					+ simCardNo + "type" + isXiaoBai + "iccId" + iccId
					+ "--cursor--" + hasRow);
			// 待激活，按卡类型进入2种页面
			if ("1".equals(isXiaoBai) || "2".equals(isXiaoBai)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				bundle.putString("simCardNo", simCardNo);
				bundle.putString("isXiaoBai", isXiaoBai);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), SimCertificationActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				bundle.putString("simCardNo", simCardNo);
				bundle.putString("isXiaoBai", isXiaoBai);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), SimOneActivity.class);
				startActivity(intent);

			}
		}

	}

	/**
	 * 超过发送间隔时获取图形验证码
	 */
	private void isCanGetImgCode() {
		// Taps rejected by the check leave lastClickTime as it was, so they do not make the wait
		// longer.
		long currentTime = System.currentTimeMillis();
		// The check uses strict greater-than. lastClickTime starts at 0, so the first tap passes.
		// Taps at t and t+4000 give a toast; a tap at t+5001 fetches. A gap of exactly 5000 is
		// rejected.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			getImgCode();
		} else
			showToast(getActivity(), getString(R.string.can_getcode));
	}

	/**
	 * Has no rate limit of its own. The limit is applied only by isCanGetImgCode, and the login
	 * failure paths call this method directly.
	 */
	private void getImgCode() {
		String verName = AppUtil.getCurAppVerName(getContext());
		Log.i("version", "verName-------" + verName);
		// The visible text is disabled while the request runs, so it cannot start a second
		// request. The failure paths re-enable it.
		if (tvImgCode.getVisibility() == View.VISIBLE) {
			tvImgCode.setEnabled(false);
			tvImgCode.setText("正在获取...");
		}
		// The number is read when the request is made and is not checked here. From the login
		// callbacks it is whatever the field holds at that moment.
		String phonenum = phoneNum.getText().toString();
		ServiceApi.requestValidationCode(getActivity(), phonenum, verName,
				new OnResponseListener<ValidationCodeResponse>() {
					@Override
					public void onError(Response response) {
						if (getActivity() == null)
							return;
						// The text is restored only while it is visible. If an image is already
						// showing, that image stays in place.
						if (tvImgCode.getVisibility() == View.VISIBLE) {
							tvImgCode.setEnabled(true);
							tvImgCode.setText("获取图形验证码");
						}
						// Code "6667" carries a page address in dataObject, which is opened in
						// ErrorWeb instead of showing a toast; without an address only a toast shows.
						if ("6667".equals(response.code)) {
							// Both a null dataObject and one whose string form is empty count as
							// having no address.
							if (response.dataObject == null || response.dataObject.toString().isEmpty()) {
								showToast(getActivity(), "跳转url地址为空");
								return;
							}
							Intent intent = new Intent(getActivity(),
									ErrorWeb.class);
							intent.putExtra("url",
									response.dataObject.toString());
							startActivity(intent);
						} else {
							showToast(getActivity(),
									response.errorDescription);
						}
					}

					@Override
					public void onSucceed(ValidationCodeResponse response) {
						if (getActivity() == null)
							return;
						// A null response skips the decode and falls through to the requestFailed
						// toast.
						if (response != null) {
							// dataObject holds the Base64 text of the image. If the bytes do not
							// decode to a bitmap, the text is enabled again as on a failed request.
							byte[] bt = Base64.decode(response.dataObject,
									Base64.DEFAULT);
							Bitmap img = BitmapFactory.decodeByteArray(bt, 0,
									bt.length);
							if (img != null) {
								imgCode.setImageBitmap(img);
								// Hiding the text marks an image as loaded; the login callbacks
								// check for this.
								tvImgCode.setVisibility(View.GONE);
								return;
							}
						}
						// Reached when the response is null or the bytes do not decode to a
						// bitmap.
						if (tvImgCode.getVisibility() == View.VISIBLE) {
							tvImgCode.setEnabled(true);
							tvImgCode.setText("获取图形验证码");
						}
						showToast(getActivity(),
								getString(R.string.requestFailed));
					}
				});

	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs both when the fragment is hidden and when it is shown again. The text is made
		// visible, so the page counts as having no image and login failures will not fetch a new
		// one. The old bitmap stays in imgCode, and lastClickTime is not reset.
		tvImgCode.setVisibility(View.VISIBLE);
		tvImgCode.setEnabled(true);
		tvImgCode.setText("获取图形验证码");
		phoneNum.setText("");
		inputCode.setText("");
	}

}
