package com.ct.realname.widget;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ct.realname.AppTest;
import com.ct.realname.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SIM digit boxes: one character a box, focus moves on, delete walks back one character a press. */
public class InputViewTest extends AppTest {

    @Test
    public void fourBoxesTakeOneCharacterEachAndDeleteWalksBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InputView input = new InputView(host, null);
        host.setContentView(input);
        input.findViewById(R.id.et_sn1).requestFocus();

        type(input, "1234");
        assertEquals("1234", input.getInputText());
        assertEquals(R.id.et_sn4, input.findFocus().getId());
        assertFalse(input.findViewById(R.id.et_sn3).isFocusable());

        delete(input);
        delete(input);
        assertEquals("12", input.getInputText());
        assertEquals(R.id.et_sn3, input.findFocus().getId());
        type(input, "9");
        assertEquals("129", input.getInputText());

        delete(input);
        delete(input);
        assertEquals("1", input.getInputText());
        delete(input);
        assertTrue(delete(input)); // nothing left: swallowed
        assertEquals("", input.getInputText());
        assertEquals(R.id.et_sn1, input.findFocus().getId());
        type(input, "5");
        assertEquals("5", input.getInputText());
        assertEquals(R.id.et_sn2, input.findFocus().getId());
    }

    @Test
    public void eightBoxesTakeOneCharacterEachAndDeleteWalksBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InputViewEight input = new InputViewEight(host, null);
        host.setContentView(input);
        input.findViewById(R.id.et_sn1).requestFocus();

        type(input, "12345678");
        assertEquals("12345678", input.getInputText());
        assertEquals(R.id.et_sn8, input.findFocus().getId());
        for (int i = 0; i < 3; i++) delete(input);
        assertEquals("12345", input.getInputText());
        assertEquals(R.id.et_sn6, input.findFocus().getId());
        type(input, "0");
        assertEquals("123450", input.getInputText());
        for (int i = 0; i < 7; i++) delete(input);
        assertEquals("", input.getInputText());
        assertEquals(R.id.et_sn1, input.findFocus().getId());
    }

    /** Types into whichever box has the focus, as the keyboard does. */
    private static void type(View input, String chars) {
        for (char c : chars.toCharArray()) {
            ((EditText) input.findFocus()).append(String.valueOf(c));
        }
    }

    private static boolean delete(View input) {
        return input.findFocus().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
