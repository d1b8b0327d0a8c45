/*
 * Builds a row of four entry boxes from a layout and moves input focus along them as the user
 * types or deletes. One object is the text watcher and key listener for all four boxes. The
 * callbacks do not say which box fired, so the boxes' focusable flags serve as the shared state:
 * between callbacks, only the box being filled is focusable. Typing moves focus forward through
 * onTextChanged and then afterTextChanged, the delete key moves it back in onKey, and getInputText
 * joins the four texts.
 */
package com.ct.realname.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ct.realname.R;

public class InputView extends LinearLayout implements TextWatcher, View.OnKeyListener {

    /**
     * The four boxes in entry order; their focusable flags, not a separate index, record which box
     * is active.
     */
    private EditText mEditTextOne;
    private EditText mEditTextTwo;
    private EditText mEditTextThree;
    private EditText mEditTextFour;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.inputview, this);

        mEditTextOne = (EditText) findViewById(R.id.et_sn1);
        mEditTextTwo = (EditText) findViewById(R.id.et_sn2);
        mEditTextThree = (EditText) findViewById(R.id.et_sn3);
        mEditTextFour = (EditText) findViewById(R.id.et_sn4);

        // 动态获取焦点
        int editText1Len = mEditTextOne.getText().toString().length();
        int editText2Len = mEditTextTwo.getText().toString().length();
        int editText3Len = mEditTextThree.getText().toString().length();
        int editText4Len = mEditTextFour.getText().toString().length();
        // Focus is limited to the first box only when all four start empty; if the layout gives
        // any box text, the focus flags are left as the layout set them.
        if (editText1Len == 0 && editText2Len == 0 && editText3Len == 0
                && editText4Len == 0) {
            // 第一个获取焦点
            mEditTextOne.setFocusable(true);
            mEditTextTwo.setFocusable(false);
            mEditTextThree.setFocusable(false);
            mEditTextFour.setFocusable(false);
        }
        mEditTextOne.addTextChangedListener(this);
        mEditTextTwo.addTextChangedListener(this);
        mEditTextThree.addTextChangedListener(this);
        mEditTextFour.addTextChangedListener(this);

        // 添加键盘点击监听
        mEditTextOne.setOnKeyListener(this);
        mEditTextTwo.setOnKeyListener(this);
        mEditTextThree.setOnKeyListener(this);
        mEditTextFour.setOnKeyListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // 动态获取焦点
        int len = s.length();
        //编辑框改变的时候
        if (len == 1) {
            // The first focusable box in order is taken as the one being typed into, and the box
            // after it is opened. setFocusable(true) does not turn on touch-mode focus, so that
            // flag is set as well. Only reaching exactly one character counts, so clearing a box
            // (length 0) never advances. Typing into the fourth box matches no branch.
            if (mEditTextOne.isFocusable()) {
                mEditTextTwo.setFocusable(true);
                mEditTextTwo.setFocusableInTouchMode(true);
            } else if (mEditTextTwo.isFocusable()) {
                mEditTextThree.setFocusable(true);
                mEditTextThree.setFocusableInTouchMode(true);
            } else if (mEditTextThree.isFocusable()) {
                mEditTextFour.setFocusable(true);
                mEditTextFour.setFocusableInTouchMode(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        // This runs after onTextChanged has opened the next box, so the first focusable box is
        // still the one just filled; it is locked and focus moves on. Example: typing into box one
        // opens box two, then locks box one, leaving box two as the only focusable box.
        if (s.toString().length() == 1) {
            // 如果第一个有货取得焦点，
            if (mEditTextOne.isFocusable()) {
                mEditTextOne.setFocusable(false);
                mEditTextTwo.requestFocus();
            } else if (mEditTextTwo.isFocusable()) {
                mEditTextTwo.setFocusable(false);
                mEditTextThree.requestFocus();
            } else if (mEditTextThree.isFocusable()) {
                mEditTextThree.setFocusable(false);
                mEditTextFour.requestFocus();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The highest focusable box is the current one. Delete on a box with text only empties it.
        // On an empty box it locks that box, moves back, and also erases the previous box's
        // character: "1","2","" with box three active becomes "1","" with box two active. A
        // cleared box has length 0, so the text watcher does not move focus forward again.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mEditTextFour.isFocusable()) {
                if (!mEditTextFour.getText().toString().equals("")) {
                    mEditTextFour.getText().clear();
                    mEditTextFour.requestFocus();
                } else {
                    mEditTextFour.clearFocus();
                    mEditTextFour.setFocusable(false);
                    mEditTextThree.setFocusableInTouchMode(true);
                    mEditTextThree.getText().clear();
                    mEditTextThree.requestFocus();
                }
            } else if (mEditTextThree.isFocusable()) {
                if (!mEditTextThree.getText().toString().equals("")) {
                    mEditTextThree.getText().clear();
                    mEditTextThree.requestFocus();
                } else {
                    mEditTextThree.clearFocus();
                    mEditTextThree.setFocusable(false);
                    mEditTextTwo.setFocusableInTouchMode(true);
                    mEditTextTwo.getText().clear();
                    mEditTextTwo.requestFocus();
                }
            } else if (mEditTextTwo.isFocusable()) {
                if (!mEditTextTwo.getText().toString().equals("")) {
                    mEditTextTwo.getText().clear();
                    mEditTextTwo.requestFocus();
                } else {
                    mEditTextTwo.clearFocus();
                    mEditTextTwo.setFocusable(false);
                    mEditTextOne.setFocusableInTouchMode(true);
                    mEditTextOne.getText().clear();
                    mEditTextOne.requestFocus();
                }
            }
            // Every delete key-down is consumed, including when only box one is focusable, so the
            // boxes' own deletion never runs; other keys and key-up events return false for
            // default handling.
            return true;
        }

        return false;
    }

    /**
     * Joins the box texts in box order, so "1","2","3","" gives "123", and four empty boxes give
     * an empty string.
     */
    public String getInputText() {
        StringBuffer buffer = new StringBuffer();
        String editText1Txt = mEditTextOne.getText().toString();
        String editText2Txt = mEditTextTwo.getText().toString();
        String editText3Txt = mEditTextThree.getText().toString();
        String editText4Txt = mEditTextFour.getText().toString();
        if (!editText1Txt.equals("")) {
            buffer.append(editText1Txt);
        }
        if (!editText2Txt.equals("")) {
            buffer.append(editText2Txt);
        }
        if (!editText3Txt.equals("")) {
            buffer.append(editText3Txt);
        }
        if (!editText4Txt.equals("")) {
            buffer.append(editText4Txt);
        }
        return buffer.toString();
    }

}
