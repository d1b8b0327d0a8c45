/*
 * Builds a row of eight entry boxes from a layout and moves input focus along them, one character
 * per box, as the user types or presses delete. A single object is the text watcher and key
 * listener for all eight boxes. Because the callbacks do not say which box changed, each box's
 * focusable flag is the only record of progress: outside a callback exactly one box is focusable,
 * the one being filled. Typing runs onTextChanged to open the next box, then afterTextChanged to
 * lock the filled one and move focus. onKey walks backward on delete, and getInputText
 * concatenates the eight texts.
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

public class InputViewEight extends LinearLayout implements TextWatcher, View.OnKeyListener {

    /**
     * The eight boxes in entry order. Every method below checks them in this order, so the
     * sequence of the fields is the sequence the user fills.
     */
    private EditText mEditTextOne;
    private EditText mEditTextTwo;
    private EditText mEditTextThree;
    private EditText mEditTextFour;
    private EditText mEditTextFive;
    private EditText mEditTextSix;
    private EditText mEditTextSeven;
    private EditText mEditTextEight;

    /**
     * Takes an AttributeSet, so it is built from XML inflation; the row's own layout is inflated
     * into this LinearLayout before the boxes are looked up by id.
     */
    public InputViewEight(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.inputvieweight, this);

        mEditTextOne = (EditText) findViewById(R.id.et_sn1);
        mEditTextTwo = (EditText) findViewById(R.id.et_sn2);
        mEditTextThree = (EditText) findViewById(R.id.et_sn3);
        mEditTextFour = (EditText) findViewById(R.id.et_sn4);
        mEditTextFive = (EditText) findViewById(R.id.et_sn5);
        mEditTextSix = (EditText) findViewById(R.id.et_sn6);
        mEditTextSeven = (EditText) findViewById(R.id.et_sn7);
        mEditTextEight = (EditText) findViewById(R.id.et_sn8);

        // 动态获取焦点
        int editText1Len = mEditTextOne.getText().toString().length();
        int editText2Len = mEditTextTwo.getText().toString().length();
        int editText3Len = mEditTextThree.getText().toString().length();
        int editText4Len = mEditTextFour.getText().toString().length();
        int editText5Len = mEditTextFive.getText().toString().length();
        int editText6Len = mEditTextSix.getText().toString().length();
        int editText7Len = mEditTextSeven.getText().toString().length();
        int editText8Len = mEditTextEight.getText().toString().length();
        // Only when all eight boxes start empty is focus restricted to box one and the other seven
        // are locked. If the inflated layout gives any box text, no flags are changed here, and
        // the chain starts from whatever the layout set.
        if (editText1Len == 0 && editText2Len == 0 && editText3Len == 0
                && editText4Len == 0 && editText5Len == 0 && editText6Len == 0 && editText7Len == 0 && editText8Len == 0) {
            // 第一个获取焦点
            mEditTextOne.setFocusable(true);
            mEditTextTwo.setFocusable(false);
            mEditTextThree.setFocusable(false);
            mEditTextFour.setFocusable(false);
            mEditTextFive.setFocusable(false);
            mEditTextSix.setFocusable(false);
            mEditTextSeven.setFocusable(false);
            mEditTextEight.setFocusable(false);
        }
        // The same watcher instance is added to every box, so any box's edit runs the shared focus
        // logic below.
        mEditTextOne.addTextChangedListener(this);
        mEditTextTwo.addTextChangedListener(this);
        mEditTextThree.addTextChangedListener(this);
        mEditTextFour.addTextChangedListener(this);
        mEditTextFive.addTextChangedListener(this);
        mEditTextSix.addTextChangedListener(this);
        mEditTextSeven.addTextChangedListener(this);
        mEditTextEight.addTextChangedListener(this);

        // 添加键盘点击监听
        mEditTextOne.setOnKeyListener(this);
        mEditTextTwo.setOnKeyListener(this);
        mEditTextThree.setOnKeyListener(this);
        mEditTextFour.setOnKeyListener(this);
        mEditTextFive.setOnKeyListener(this);
        mEditTextSix.setOnKeyListener(this);
        mEditTextSeven.setOnKeyListener(this);
        mEditTextEight.setOnKeyListener(this);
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
            // The first focusable box in order is treated as the one just typed into, and the next
            // box is opened. The touch-mode flag is set too, because setFocusable(true) does not
            // turn it on. Example: with box five active, typing "7" opens box six. The check is
            // length exactly 1, so clearing a box or a change that leaves two characters does not
            // advance. Typing into box eight matches no branch.
            if (mEditTextOne.isFocusable()) {
                mEditTextTwo.setFocusable(true);
                mEditTextTwo.setFocusableInTouchMode(true);
            } else if (mEditTextTwo.isFocusable()) {
                mEditTextThree.setFocusable(true);
                mEditTextThree.setFocusableInTouchMode(true);
            } else if (mEditTextThree.isFocusable()) {
                mEditTextFour.setFocusable(true);
                mEditTextFour.setFocusableInTouchMode(true);
            } else if (mEditTextFour.isFocusable()) {
                mEditTextFive.setFocusable(true);
                mEditTextFive.setFocusableInTouchMode(true);
            } else if (mEditTextFive.isFocusable()) {
                mEditTextSix.setFocusable(true);
                mEditTextSix.setFocusableInTouchMode(true);
            } else if (mEditTextSix.isFocusable()) {
                mEditTextSeven.setFocusable(true);
                mEditTextSeven.setFocusableInTouchMode(true);
            } else if (mEditTextSeven.isFocusable()) {
                mEditTextEight.setFocusable(true);
                mEditTextEight.setFocusableInTouchMode(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

        // This runs after onTextChanged for the same edit, so two boxes are briefly focusable, and
        // the first of them is still the filled one. That box is locked and focus is handed to the
        // next. Example: box five filled, then box six opened, then box five locked, so box six
        // becomes the only focusable box and gets focus. Nothing happens after box eight is
        // filled, so it stays focusable.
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
            } else if (mEditTextFour.isFocusable()) {
                mEditTextFour.setFocusable(false);
                mEditTextFive.requestFocus();
            } else if (mEditTextFive.isFocusable()) {
                mEditTextFive.setFocusable(false);
                mEditTextSix.requestFocus();
            } else if (mEditTextSix.isFocusable()) {
                mEditTextSix.setFocusable(false);
                mEditTextSeven.requestFocus();
            } else if (mEditTextSeven.isFocusable()) {
                mEditTextSeven.setFocusable(false);
                mEditTextEight.requestFocus();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The search runs from box eight down, so the highest focusable box is treated as
            // current. If it holds text, delete only empties it and focus stays. If it is already
            // empty, it is locked, the previous box is reopened in touch mode, that box's
            // character is erased too, and focus moves there. Example: "1","2","3","","","","",""
            // with box four active becomes "1","2","" with box three active after one press.
            // Clearing leaves length 0, so the text watcher does not push focus forward again.
            if (mEditTextEight.isFocusable()) {
                if (!mEditTextEight.getText().toString().equals("")) {
                    mEditTextEight.getText().clear();
                    mEditTextEight.requestFocus();
                } else {
                    mEditTextEight.clearFocus();
                    mEditTextEight.setFocusable(false);
                    mEditTextSeven.setFocusableInTouchMode(true);
                    mEditTextSeven.getText().clear();
                    mEditTextSeven.requestFocus();
                }
            } else if (mEditTextSeven.isFocusable()) {
                if (!mEditTextSeven.getText().toString().equals("")) {
                    mEditTextSeven.getText().clear();
                    mEditTextSeven.requestFocus();
                } else {
                    mEditTextSeven.clearFocus();
                    mEditTextSeven.setFocusable(false);
                    mEditTextSix.setFocusableInTouchMode(true);
                    mEditTextSix.getText().clear();
                    mEditTextSix.requestFocus();
                }
            } else if (mEditTextSix.isFocusable()) {
                if (!mEditTextSix.getText().toString().equals("")) {
                    mEditTextSix.getText().clear();
                    mEditTextSix.requestFocus();
                } else {
                    mEditTextSix.clearFocus();
                    mEditTextSix.setFocusable(false);
                    mEditTextFive.setFocusableInTouchMode(true);
                    mEditTextFive.getText().clear();
                    mEditTextFive.requestFocus();
                }
            } else if (mEditTextFive.isFocusable()) {
                if (!mEditTextFive.getText().toString().equals("")) {
                    mEditTextFive.getText().clear();
                    mEditTextFive.requestFocus();
                } else {
                    mEditTextFive.clearFocus();
                    mEditTextFive.setFocusable(false);
                    mEditTextFour.setFocusableInTouchMode(true);
                    mEditTextFour.getText().clear();
                    mEditTextFour.requestFocus();
                }
            } else if (mEditTextFour.isFocusable()) {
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
            // Every delete key-down is consumed, even when no branch ran because only box one is
            // focusable, so the boxes never apply their own deletion; any other key or a key-up
            // returns false and gets default handling.
            return true;
        }

        return false;
    }

    /**
     * Reads all eight boxes and appends them in box order; a full row "1".."8" gives "12345678",
     * and an all-empty row gives an empty string.
     */
    public String getInputText() {
        StringBuffer buffer = new StringBuffer();
        String editText1Txt = mEditTextOne.getText().toString();
        String editText2Txt = mEditTextTwo.getText().toString();
        String editText3Txt = mEditTextThree.getText().toString();
        String editText4Txt = mEditTextFour.getText().toString();
        String editText5Txt = mEditTextFive.getText().toString();
        String editText6Txt = mEditTextSix.getText().toString();
        String editText7Txt = mEditTextSeven.getText().toString();
        String editText8Txt = mEditTextEight.getText().toString();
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
        if (!editText5Txt.equals("")) {
            buffer.append(editText5Txt);
        }
        if (!editText6Txt.equals("")) {
            buffer.append(editText6Txt);
        }
        if (!editText7Txt.equals("")) {
            buffer.append(editText7Txt);
        }
        if (!editText8Txt.equals("")) {
            buffer.append(editText8Txt);
        }
        return buffer.toString();
    }

}
