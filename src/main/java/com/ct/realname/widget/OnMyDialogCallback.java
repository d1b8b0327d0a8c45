/*
 * Single no-argument callback; MyPhoneDialog declares its own nested interface of this name.
 */
package com.ct.realname.widget;

public interface OnMyDialogCallback {
    void onCallback();
}
