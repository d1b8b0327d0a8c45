package com.gzt.faceid5sdk.listener;

import com.oliveapp.libimagecapture.datatype.DetectedRect;

/**
 * Stand-in for the result listener of the ID card / live face capture SDK (com.gzt.faceid5sdk),
 * which is not served. Only the callbacks the app implements (IDCardFragment,
 * CertificationActivity, JDWeb); DetectionAuthentic calls them on the main thread.
 */
public interface ResultListener {

    /** A card side was captured: the JPEG bytes and the detected area of the picture. */
    void onIDCardImageCaptured(byte[] capturedImage, DetectedRect detectedRect);

    /** A card side was captured automatically (never called by the stand-in). */
    void onIDCardAutoCaptured(byte[] capturedImage);

    /** The live face was captured: the JPEG bytes. */
    void onFaceImageCaptured(byte[] capturedImage);

    /** The capture failed: a message and an error code. */
    void onSDKUsingFail(String errorMessage, String errorCode);
}
