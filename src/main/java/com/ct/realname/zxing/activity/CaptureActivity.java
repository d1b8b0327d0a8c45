/*
 * Scans QR codes only and turns the decoded text into a CommonLinkItem: LinkType and Link are read
 * from the text's query, goTarget is called with this activity, and the scanner then finishes.
 * ScannerActivity gets its layout and accepted formats from the two overrides.
 */
package com.ct.realname.zxing.activity;

import android.net.Uri;

import com.ct.realname.R;
import com.ct.realname.provider.web.response.model.CommonLinkItem;
import com.ct.realname.ui.zbar.ScannerActivity;
import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

/**
 * 扫描二维码。The code's text is a link whose query carries LinkType and Link, like the deep link
 * LoadingActivity takes; it is handed to CommonLinkItem.goTarget and this screen finishes.
 * The camera and the decoding are ScannerActivity's.
 */
public class CaptureActivity extends ScannerActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected Set<BarcodeFormat> getFormats() {
        return EnumSet.of(BarcodeFormat.QR_CODE);
    }

    @Override
    protected void onCode(String text) {
        CommonLinkItem linkItem = new CommonLinkItem();
        try {
            // Uri.parse does not validate. getQueryParameter throws UnsupportedOperationException
            // for non-hierarchical text such as "abc:def", which leaves both fields null. Plain
            // text with no query also gives null fields, and goTarget runs in every case.
            Uri uri = Uri.parse(text);
            linkItem.linkType = uri.getQueryParameter("LinkType");
            linkItem.link = uri.getQueryParameter("Link");
        } catch (Exception e) {
            e.printStackTrace();
        }
        linkItem.goTarget(this);
        finish();
    }
}
