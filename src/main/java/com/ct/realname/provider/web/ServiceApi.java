/*
 * Static entry points for each server call. Every method fills one request object with its
 * arguments, picks how it is sent and hands it to postAsync, which passes it to the shared
 * HttpClientHelper. The method name set on the request decides the transport: "GET" sends the URL
 * as is, "UpLoadFile" sends a multipart file, and any other name becomes a POST with an empty
 * form. Results come back asynchronously to the given listener on the main thread; none of these
 * methods returns a value.
 */
package com.ct.realname.provider.web;

import android.content.Context;

import com.ct.realname.provider.web.request.AdRequest;
import com.ct.realname.provider.web.request.BusinessRequest;
import com.ct.realname.provider.web.request.CheckIdcardRequest;
import com.ct.realname.provider.web.request.CheckUimCodeRequest;
import com.ct.realname.provider.web.request.CustomerLinkRequest;
import com.ct.realname.provider.web.request.OrderActiveRequest;
import com.ct.realname.provider.web.request.OrderBindRequest;
import com.ct.realname.provider.web.request.QueryOrderDetailRequest;
import com.ct.realname.provider.web.request.QueryOrderRequest;
import com.ct.realname.provider.web.request.Request;
import com.ct.realname.provider.web.request.SEmailRequest;
import com.ct.realname.provider.web.request.ScanQrCodeRequest;
import com.ct.realname.provider.web.request.TokenRequest;
import com.ct.realname.provider.web.request.UploadIdCardRequest;
import com.ct.realname.provider.web.request.ValidationCodeRequest;
import com.ct.realname.provider.web.response.AdResponse;
import com.ct.realname.provider.web.response.CheckIdcardResponse;
import com.ct.realname.provider.web.response.CheckUimCodeResponse;
import com.ct.realname.provider.web.response.CustomerLinkResponse;
import com.ct.realname.provider.web.response.OrderActiveResponse;
import com.ct.realname.provider.web.response.OrderBindResponse;
import com.ct.realname.provider.web.response.QueryOrderDetailResponse;
import com.ct.realname.provider.web.response.QueryOrderResponse;
import com.ct.realname.provider.web.response.ScanQrCodeResponse;
import com.ct.realname.provider.web.response.TokenResponse;
import com.ct.realname.provider.web.response.UploadIdCardResponse;
import com.ct.realname.provider.web.response.ValidationCodeResponse;
import com.ct.realname.provider.web.response.model.BusinessResponse;
import com.ct.realname.provider.web.response.model.SEResponse;

import java.io.File;

public class ServiceApi {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ServiceApi () {

    }

    /**
     * Sent with GET, and with whatever token is stored, since HttpClientHelper puts Last_Token
     * into the URL whenever one is saved.
     */
    public static void requestValidationCode(Context context, String mobile, String version, OnResponseListener<ValidationCodeResponse> listener) {
        ValidationCodeRequest request = new ValidationCodeRequest();
        request.setMobile(mobile);
        // A fixed source value, also used by the login, order-detail and customer-link calls.
        request.setSource("20002");
        request.setVersion(version);
        request.setHttpMethodName("GET");
        postAsync(context, request, ValidationCodeResponse.class, listener);
    }

    /**
     * No method name is set, so the request's own default decides how it is sent; a successful
     * reply with data has its accessToken stored as the new Last_Token.
     */
    public static void requestLogin(Context context, String mobile, String validationCode, String version, OnResponseListener<TokenResponse> listener) {
        TokenRequest request = new TokenRequest();
        request.setMobile(mobile);
        // Upper-cases the code before sending, so "ab12" goes out as "AB12"; a null code throws
        // here before any request is made.
        request.setValidationCode(validationCode.toUpperCase());
        request.setSource("20002");
        request.setVersion(version);
        postAsync(context, request, TokenResponse.class, listener);
    }

    public static void requestQueryOrder(Context context, String orderId, String version, String token, OnResponseListener<QueryOrderResponse> listener) {
        QueryOrderRequest request = new QueryOrderRequest();
        request.setOrderId(orderId);
        request.setVersion(version);
        // The token given here is set on the request object; separately, HttpClientHelper builds
        // the URL with the stored Last_Token whenever one is saved.
        request.setToken(token);
        request.setHttpMethodName("GET");
        postAsync(context, request, QueryOrderResponse.class, listener);
    }

    public static void requestUpLoadIdCard (Context context, String orderId, int type, File file, OnResponseListener<UploadIdCardResponse> listener) {
        UploadIdCardRequest request = new UploadIdCardRequest();
        request.setType(type);
        request.setOrderId(orderId);
        request.setUpLoadFile(file);
        // This exact name makes HttpClientHelper send the file as a multipart part; any other name
        // would send an empty POST or a GET instead.
        request.setHttpMethodName("UpLoadFile");
        postAsync(context, request, UploadIdCardResponse.class, listener);
    }

    /**
     * The sub-UIM code, UIM and PUK are set as given and sent with GET; the reply is decoded into
     * CheckUimCodeResponse.
     */
    public static void requestCheckUimCode(Context context, String orderId, String subUimCode, String uim, String puk, OnResponseListener<CheckUimCodeResponse> listener) {
        CheckUimCodeRequest request = new CheckUimCodeRequest();
        request.setOrderId(orderId);
        request.setSubUimCode(subUimCode);
        request.setUimcode(uim);
        request.setPuk(puk);
        request.setHttpMethodName("GET");
        postAsync(context, request, CheckUimCodeResponse.class, listener);
    }

    public static void requestQueryOrderDetail(Context context, String orderId, OnResponseListener<QueryOrderDetailResponse> listener) {
        QueryOrderDetailRequest request = new QueryOrderDetailRequest();
        request.setOrderId(orderId);
        request.setSource("20002");
        request.setHttpMethodName("GET");
        postAsync(context, request, QueryOrderDetailResponse.class, listener);
    }

    /**
     * Leaves the method name at the request's default, as the login, scan and bind calls also do.
     */
    public static void requestOrderActivite(Context context, String orderId, String pids, String puk, String iccId, OnResponseListener<OrderActiveResponse> listener) {
        OrderActiveRequest request = new OrderActiveRequest();
        request.setOrderId(orderId);
        request.setPids(pids);
        request.setPuk(puk);
        request.setIccId(iccId);
        postAsync(context, request, OrderActiveResponse.class, listener);
    }

    public static void requestCheckIdcard(Context context, String orderId, String name, OnResponseListener<CheckIdcardResponse> listener) {
        CheckIdcardRequest request = new CheckIdcardRequest();
        request.setName(name);
        request.setOrderId(orderId);
        request.setHttpMethodName("GET");
        postAsync(context, request, CheckIdcardResponse.class, listener);
    }

    public static void requestScanQrCode(Context context, String version, String linkType, String data, OnResponseListener<ScanQrCodeResponse> listener) {
        // Clears the stored token first, so post reads an empty Last_Token and builds this request
        // without one; on success, the scan reply's accessToken becomes the new stored token.
        HttpClientHelper.getInstance().clearMemoryCache(context);
        ScanQrCodeRequest request = new ScanQrCodeRequest();
        request.setData(data);
        request.setlinkType(linkType);
        postAsync(context, request, ScanQrCodeResponse.class, listener);
    }

    /**
     * Sends only the pids; the call carries whatever token is currently stored.
     */
    public static void requestOrderBind(Context context, String pids, OnResponseListener<OrderBindResponse> listener) {
        OrderBindRequest request = new OrderBindRequest();
        request.setPids(pids);
        postAsync(context, request, OrderBindResponse.class, listener);
    }

    public static void requestAd(Context context, String shopId, String type, String vers, OnResponseListener<AdResponse> listener) {
        AdRequest request = new AdRequest();
        request.setShopId(shopId);
        request.setType(type);
        request.setVers(vers);
        request.setHttpMethodName("GET");
        postAsync(context, request, AdResponse.class, listener);
    }

    /**
     * Sent as GET with the mobile, user name, ID card, version and email all set on the request;
     * the reply is mapped to SEResponse.
     */
    public static void requestSendEmail(Context context, String mobile, String userName, String idcard, String version, String email, OnResponseListener<SEResponse> listener) {
        SEmailRequest request = new SEmailRequest();
        request.setMobile(mobile);
        request.setUsername(userName);
        request.setIdCard(idcard);
        request.setVersion(version);
        request.setEmail(email);
        request.setHttpMethodName("GET");
        postAsync(context, request, SEResponse.class, listener);
    }

    /**
     * Unlike the other calls, this one takes its source value from the caller instead of using a
     * fixed value.
     */
    public static void requestBusiness(Context context, String mobile, String validationCode, String userName, String idcard, String
            version, String source, OnResponseListener<BusinessResponse> listener) {
        BusinessRequest request = new BusinessRequest();
        request.setMobile(mobile);
        request.setUsername(userName);
        request.setIdCard(idcard);
        request.setValidationCode(validationCode);
        request.setVersion(version);
        request.setSource(source);
        request.setHttpMethodName("GET");
        postAsync(context, request, BusinessResponse.class, listener);
    }

    public static void customerLink(Context context, String phoneNbr, String type, OnResponseListener<CustomerLinkResponse> listener) {
        CustomerLinkRequest request = new CustomerLinkRequest();
        request.setphoneNbr(phoneNbr);
        request.setSource("20002");
        request.settype(type);
        request.setHttpMethodName("GET");
        postAsync(context, request, CustomerLinkResponse.class, listener);
    }

    /**
     * Single dispatch point: every public method ends here, so a change to how requests are sent
     * only touches HttpClientHelper.post.
     */
    private static <T> void postAsync(Context context, Request request, Class<T> tClass, OnResponseListener<T> responseListener) {
        HttpClientHelper.getInstance().post(context, request, tClass, responseListener);
    }

}
