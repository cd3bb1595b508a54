/*
 * Tests the whole and decimal number pads by opening each with start extras, pressing keys, and
 * reading the float returned under PopupNumPadResult on confirm. The time-mode extra sets an upper
 * limit: a value over it shows the matching limit toast and leaves the pad open, so the user can
 * correct it and confirm again.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.view.View;

import com.h2m.goal.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NumberPadTest extends PopupTestBase {

    private static float result(Activity pad) {
        // Only valid after a confirm that finished with RESULT_OK; the NaN default makes a missing
        // extra fail any float comparison.
        return finishedWith(pad, Activity.RESULT_OK).getFloatExtra("PopupNumPadResult", Float.NaN);
    }

    @Test
    public void wholeNumberPadTypesSignsDeletesAndKeepsTimeLimits() {
        PopupNumberPad pad = open(PopupNumberPad.class, intent(PopupNumberPad.class).putExtra("PopupSelectedNum", 12f));
        assertEquals("12", text(pad, R.id.textNum));
        click(pad, R.id.btnLockNum3);
        click(pad, R.id.btnLockDelete);
        click(pad, R.id.btnLockNum0);
        click(pad, R.id.btnLockNumMinus);
        click(pad, R.id.btnConfirm);
        // Trace: starting from 12, typing 3 gives 123, delete gives 12, 0 gives 120, and minus
        // flips the sign, so -120 is returned.
        assertEquals(-120f, result(pad), 0f);

        // A minus hint on a start of 0 keeps the typed value negative.
        pad = open(PopupNumberPad.class, intent(PopupNumberPad.class).putExtra("PopupSelectedMinus", true));
        click(pad, R.id.btnLockNum5);
        click(pad, R.id.btnConfirm);
        assertEquals(-5f, result(pad), 0f);

        pad = open(PopupNumberPad.class, intent(PopupNumberPad.class).putExtra("PopupSelectedTimeMode", 2));
        click(pad, R.id.btnLockNum2);
        click(pad, R.id.btnLockNum4);
        click(pad, R.id.btnConfirm);
        // In time mode 2 the pad refuses 24 with the hour-limit message; after deleting back to 2
        // the same confirm is accepted.
        assertRefused(pad, R.string.goal_details_input_time_hour_limit);
        click(pad, R.id.btnLockDelete);
        click(pad, R.id.btnConfirm);
        assertEquals(2f, result(pad), 0f);

        pad = open(PopupNumberPad.class, intent(PopupNumberPad.class).putExtra("PopupSelectedTimeMode", 3));
        click(pad, R.id.btnLockNum6);
        click(pad, R.id.btnLockNum0);
        click(pad, R.id.btnConfirm);
        // In time mode 3 it refuses 60 with the minute-limit message, and back still cancels the
        // pad.
        assertRefused(pad, R.string.goal_details_input_time_min_limit);
        back(pad);
        finishedWith(pad, Activity.RESULT_CANCELED);
    }

    @Test
    public void decimalNumberPadTypesAPointSignsAndDeletes() {
        PopupNumberPadFloat pad = open(PopupNumberPadFloat.class, intent(PopupNumberPadFloat.class).putExtra("PopupSelectedNum", -2.5f));
        // A negative start shows only its magnitude in textNum, with the sign in the separate
        // textMinus view.
        assertEquals("2.5", text(pad, R.id.textNum));
        assertEquals(View.VISIBLE, pad.findViewById(R.id.textMinus).getVisibility());
        click(pad, R.id.btnConfirm);
        assertEquals(-2.5f, result(pad), 0f);

        pad = open(PopupNumberPadFloat.class, intent(PopupNumberPadFloat.class).putExtra("PopupSelectedNum", 2f).putExtra("PopupSelectedMinus", true));
        click(pad, R.id.btnLockNum1);
        click(pad, R.id.btnLockNumFloat);
        click(pad, R.id.btnLockNum7);
        click(pad, R.id.btnLockDelete);
        click(pad, R.id.btnLockNum5);
        // Trace: typing over the start gives 1, the point gives 1., 7 gives 1.7, delete gives 1.,
        // and 5 gives 1.5, shown as 21.5; the minus key then flips the hinted negative back, so
        // 21.5 is returned positive.
        assertEquals("21.5", text(pad, R.id.textNum));
        click(pad, R.id.btnLockNumMinus);
        click(pad, R.id.btnConfirm);
        assertEquals(21.5f, result(pad), 0f);

        pad = open(PopupNumberPadFloat.class, intent(PopupNumberPadFloat.class).putExtra("PopupSelectedTimeMode", 3));
        click(pad, R.id.btnLockNum7);
        click(pad, R.id.btnLockNum5);
        click(pad, R.id.btnConfirm);
        // The decimal pad keeps the same minute limit, refusing 75 in time mode 3.
        assertRefused(pad, R.string.goal_details_input_time_min_limit);
    }
}
