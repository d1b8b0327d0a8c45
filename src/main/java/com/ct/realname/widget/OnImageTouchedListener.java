/*
 * Single no-argument hook; implementers receive no touch coordinates or view.
 */
package com.ct.realname.widget;

/**
 * @description: 点击透明区域回调
 */

public interface OnImageTouchedListener {
    void onImageTouched();
}
