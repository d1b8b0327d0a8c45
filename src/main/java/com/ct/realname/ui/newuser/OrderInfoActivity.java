/*
 * Shows the details of one order fetched from the server and lets the user activate it. initViews
 * reads orderId, pids, iccId and puk from the launching intent, binds every view and only then
 * starts the detail request. The detail callback fills whichever rows have data and records the
 * phone number. The confirm button sends the activation with the stored ids and, on a non-null
 * response, opens VerifyLoadingActivity with orderId and that number. The select image toggles
 * whether the confirm button is enabled, so it gates activation.
 */
package com.ct.realname.ui.newuser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.realname.R;
import com.ct.realname.entity.PhoneAddress;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.OrderActiveResponse;
import com.ct.realname.provider.web.response.QueryOrderDetailResponse;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.ui.Result.VerifyLoadingActivity;
import com.ct.realname.ui.common.BaseActivity;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Value views for the detail rows; each is filled only when its field in the detail response
     * is non-empty.
     */
    private TextView   orderName,orderPhone,orderType,orderMoney,agreement,cardType,depositMoney,serviceAgreement;
    /**
     * Row containers that getOrderDetail makes visible when the matching value is present.
     */
    private LinearLayout layoutSalesName,layoutCombo,layoutPrestoreCash,layoutPhoneNum,layoutCardType,layoutAgreement,layoutRealPrice;
    private ImageView imgSelect;
    /**
     * Separator views; getOrderDetail reveals each one together with one particular row.
     */
    private View vName,vPhone,vAgree,vCombo,vType;
    private Button mBtn;
    /**
     * orderId keys both requests and the agreement screen. phonenumber stays null until the detail
     * response arrives and is then forwarded to VerifyLoadingActivity.
     */
    private String orderId,phonenumber;
    /**
     * These are passed unchanged to the activation request and stay null when the intent has no
     * extras.
     */
    private String pids,iccId,puk;

    @Override
    protected void initViews() {
        // Extras are optional here; without them every id stays null and is passed to the requests
        // as null.
        Bundle bGet = getIntent().getExtras();
        if (bGet!=null){
            orderId = bGet.getString("orderId");
            pids = bGet.getString("pids");
            iccId = bGet.getString("iccId");
            puk= bGet.getString("puk");
        }

        setContentView(R.layout.activity_orderinfo);

        orderName = findViewById(R.id.orderName);
        orderPhone = findViewById(R.id.orderPhone);
        agreement = findViewById(R.id.agreement);
        orderType = findViewById(R.id.orderType);
        cardType = findViewById(R.id.cardType);
        depositMoney = findViewById(R.id.depositMoney);
        serviceAgreement = findViewById(R.id.serviceAgreement);
        imgSelect = findViewById(R.id.isSelect);
        orderMoney = findViewById(R.id.orderMoney);
        mBtn = findViewById(R.id.btn_ok);

        layoutAgreement = findViewById(R.id.layout_agreement);
        layoutCardType = findViewById(R.id.layout_cardType);
        layoutSalesName = findViewById(R.id.layout_salesName);
        layoutPhoneNum = findViewById(R.id.layout_phone);
        layoutCombo = findViewById(R.id.layout_combo);
        layoutPrestoreCash = findViewById(R.id.layout_prestoreCash);
        layoutRealPrice = findViewById(R.id.layout_realPrice);
        vName = findViewById(R.id.view_name);
        vPhone = findViewById(R.id.view_phone);
        vAgree = findViewById(R.id.view_agree);
        vCombo = findViewById(R.id.view_combo);
        vType = findViewById(R.id.view_cardtype);

        // Runs only after all views are bound, because the success callback writes to them and
        // changes row visibility.
        getOrderDetail();

        imgSelect.setOnClickListener(this);
        serviceAgreement.setOnClickListener(this);
        mBtn.setOnClickListener(this);

    }
    /**
     * Dispatches the three clickable views: the confirm button, the select image and the agreement
     * link.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                orderActive();
                break;
            case R.id.isSelect:
                // The button's enabled state is the only record of the selection, so each tap
                // reads it and flips both the image and the button.
                if (mBtn.isEnabled()){
                    imgSelect.setImageResource(R.drawable.orderinfo_circle_unselected);
                    mBtn.setEnabled(false);
                }else {
                    imgSelect.setImageResource(R.drawable.orderinfo_circle_selected);
                    mBtn.setEnabled(true);
                }
                break;
            case R.id.serviceAgreement:
                Intent intent = new Intent();
                intent.setClass(OrderInfoActivity.this, AgreementActivity.class);
                // The agreement screen receives only the order id.
                intent.putExtra("orderId",orderId);
                startActivity(intent);
                break;
                default:
        }
    }

    /**
     * Shows a progress view and requests the detail for orderId; both callbacks hide the progress
     * view before touching the UI.
     */
    private void getOrderDetail(){
        showProgressView(this);
        ServiceApi.requestQueryOrderDetail(this, orderId, new OnResponseListener<QueryOrderDetailResponse>() {
            @Override
            public void onSucceed(QueryOrderDetailResponse response) {
                dissProgressView();
                QueryOrderDetailResponse orderInfo = response.dataObject;
                // A null dataObject is treated as failure and shown as a short toast, and no rows
                // are changed.
                if (null != orderInfo) {
                    String salesName = orderInfo.salesName;
                    String realPrice = orderInfo.realPrice;
                    String number = orderInfo.number;
                    // Kept for orderActive, which forwards it as phoneNum.
                    phonenumber = orderInfo.number;
                    StringBuffer sb = new StringBuffer();
                    // A missing number or city name is left out, so the phone row shows only
                    // what the server sent.
                    if (null != number) {
                        sb.append(number);
                    }
                    String uimName = orderInfo.uimName;
                    String comboName = orderInfo.comboName;
                    String contractName= orderInfo.contractName;
                    String prestoreCash = orderInfo.prestoreCash;
                    PhoneAddress phoneAddress = orderInfo.phoneAddress;
                    // Example: number "123" and cityName "A" give "123  A"; with a null number the
                    // result is "  A", which is still non-empty and so shows the phone row.
                    if (null != phoneAddress && null != phoneAddress.cityName){
                        sb.append("  "+phoneAddress.cityName);
                    }

                    // Rows keep whatever visibility the layout gives them; this code only makes
                    // rows visible and never hides them.
                    if (!TextUtils.isEmpty(salesName)){
                        layoutSalesName.setVisibility(View.VISIBLE);
                        orderName.setText(salesName);
                    }
                    if (!TextUtils.isEmpty(sb.toString())){
                        layoutPhoneNum.setVisibility(View.VISIBLE);
                        vName.setVisibility(View.VISIBLE);
                        orderPhone.setText(sb.toString());
                    }
                    if (!TextUtils.isEmpty(comboName)){
                        layoutCombo.setVisibility(View.VISIBLE);
                        vAgree.setVisibility(View.VISIBLE);
                        orderType.setText(comboName);
                    }
                    if (!TextUtils.isEmpty(prestoreCash)){
                        layoutPrestoreCash.setVisibility(View.VISIBLE);
                        vType.setVisibility(View.VISIBLE);
                        depositMoney.setText(prestoreCash);
                    }
                    if (!TextUtils.isEmpty(realPrice)){
                        layoutRealPrice.setVisibility(View.VISIBLE);
                        // The price is shown with a fixed unit suffix appended.
                        orderMoney.setText(realPrice+"元");
                    }
                    // The agreement row reveals vPhone along with it, and the card-type row below
                    // reveals vCombo.
                    if (!TextUtil.isEmptyOrNull(contractName)){
                        layoutAgreement.setVisibility(View.VISIBLE);
                        vPhone.setVisibility(View.VISIBLE);
                        agreement.setText(contractName);
                    }
                    if (!TextUtil.isEmptyOrNull(uimName)){
                        layoutCardType.setVisibility(View.VISIBLE);
                        vCombo.setVisibility(View.VISIBLE);
                        cardType.setText(uimName);
                    }
                }else {
                    MyToastC.makeText(OrderInfoActivity.this,getString(R.string.requestFailed),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response error) {
                dissProgressView();
                // The server's error description becomes the toast text.
                OrderInfoActivity.this.showToast(OrderInfoActivity.this, error.errorDescription);
            }
        });
    }

    /**
     * Records a tracking action, shows a progress message and sends the activation with orderId,
     * pids, puk and iccId from the intent.
     */
    private void orderActive(){
        TrackingHelper.trkAppAction("确认");
        showProgressView(this,getString(R.string.order_active));
        ServiceApi.requestOrderActivite(this, orderId,pids,puk,iccId, new OnResponseListener<OrderActiveResponse>() {
            @Override
            public void onSucceed(OrderActiveResponse response) {
                dissProgressView();
                // Any non-null response counts as success; its fields are not inspected.
                if (null != response){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId",orderId);
                    // phonenumber is null if the detail request has not yet succeeded.
                    bundle.putString("phoneNum",phonenumber);
                    intent.putExtras(bundle);
                    intent.setClass(OrderInfoActivity.this, VerifyLoadingActivity.class);
                    // This screen is not finished, so back navigation returns here.
                    startActivity(intent);
                }else {
                    MyToastC.makeText(OrderInfoActivity.this,getString(R.string.requestFailed),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response error) {
                dissProgressView();
                OrderInfoActivity.this.showToast(OrderInfoActivity.this, error.errorDescription);
            }
        });

    }
}
