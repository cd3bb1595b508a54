/*
 * Tests the number, time, count, check and cancel record popups, each opened with a goal preset in
 * DataManager.goalData. A new record starts on today's date or on the SelectedDate extra; a record
 * being edited is passed through DataManager.completeData with ModifyRecord set, and its date
 * comes back unchanged. confirm types a memo, presses confirm and checks the date prefix and memo
 * in the result, and the amount tests read PopupResultProgress from the same intent.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.content.Intent;

import com.h2m.goal.R;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.model.Common.CompleteData;
import com.h2m.goal.model.Common.GoalData;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The record popups of the goal details screen: each returns a date, an amount where it has one,
 * and a memo; editing a record keeps its date.
 */
public class RecordPopupsTest extends PopupTestBase {

    private static final String RECORD_DATE = "2024-01-05 10:00:00";

    @Before
    public void setUpGoal() {
        // The popups read the unit and indecr from this static goal; the unit appears as the
        // suffix on the amount button.
        DataManager.goalData = new GoalData();
        DataManager.goalData.goal_unit = "km";
        DataManager.goalData.indecr = 1;
    }

    private static Intent modify(Class<?> popup, float progress) {
        // Edit mode reads the record from the static completeData, so it must be set before the
        // popup is opened with the returned intent.
        DataManager.completeData = new CompleteData();
        DataManager.completeData.complete_date = RECORD_DATE;
        DataManager.completeData.progress = progress;
        DataManager.completeData.memo = "old";
        return intent(popup).putExtra("ModifyRecord", true);
    }

    /** Confirms with a memo and checks the returned date and memo. */
    private static Intent confirm(Activity popup, String date) {
        type(popup, R.id.editMemo, "memo");
        click(popup, R.id.btnConfirm);
        Intent data = finishedWith(popup, Activity.RESULT_OK);
        String returned = data.getStringExtra("PopupResultDate");
        // Only the prefix is compared because a new record's time of day is taken when the popup
        // runs; on failure the message shows the returned value.
        assertTrue(returned, returned.startsWith(date));
        assertEquals("memo", data.getStringExtra("PopupResultMemo"));
        return data;
    }

    private static String today() {
        // The trailing space in the pattern makes the prefix cover the whole date up to the time
        // part.
        return new SimpleDateFormat("yyyy-MM-dd ", Locale.getDefault()).format(new Date());
    }

    @Test
    public void numberRecordTakesTheAmountFromThePad() {
        PopupAddNum popup = open(PopupAddNum.class);
        click(popup, R.id.btnConfirm);
        // Confirming before any amount is entered is refused with the not-zero message.
        assertRefused(popup, R.string.goal_details_input_not_zero);
        click(popup, R.id.btnNum);
        // The amount button starts the decimal pad with request code 1996; its answer becomes the
        // amount, shown with the goal's unit.
        answer(popup, started(popup, PopupNumberPadFloat.class, 1996), new Intent().putExtra("PopupNumPadResult", 2.5f));
        assertEquals("2.5km", text(popup, R.id.btnNum));
        assertEquals(2.5f, confirm(popup, today()).getFloatExtra("PopupResultProgress", 0), 0f);

        popup = open(PopupAddNum.class, modify(PopupAddNum.class, -3f));
        click(popup, R.id.btnDate);
        // While editing, the date button is refused with a message, which is how the record keeps
        // its date.
        assertRefused(popup, R.string.goal_details_edit_no);
        assertEquals(-3f, confirm(popup, RECORD_DATE).getFloatExtra("PopupResultProgress", 0), 0f);
    }

    @Test
    public void timeRecordAddsDaysHoursAndMinutesWithASign() {
        PopupAddTime popup = open(PopupAddTime.class);
        // Each row holds the field's button, the request code its pad must be started with, and
        // the value answered.
        int[][] fields = {{R.id.btnDay, 1060, 1}, {R.id.btnHour, 1061, 2}, {R.id.btnMin, 1062, 5}};
        for (int[] field : fields) {
            click(popup, field[0]);
            answer(popup, started(popup, PopupNumberPad.class, field[1]), new Intent().putExtra("PopupNumPadResult", (float) field[2]));
        }
        // The pad opens at the field's value.
        click(popup, R.id.btnHour);
        assertEquals(2f, started(popup, PopupNumberPad.class, 1061).getFloatExtra("PopupSelectedNum", 0), 0f);
        click(popup, R.id.btnIndecr);
        // The sign toggle makes the total negative: 1 day, 2 hours and 5 minutes are 1440 + 120 +
        // 5 = 1565 minutes, returned as -1565.
        assertEquals(-1565, confirm(popup, today()).getIntExtra("PopupResultProgress", 0));

        popup = open(PopupAddTime.class, modify(PopupAddTime.class, 90f));
        // An edited record of 90 minutes shows 1 on the hour button and, with nothing changed,
        // returns 90.
        assertEquals("1", text(popup, R.id.btnHour));
        assertEquals(90, confirm(popup, RECORD_DATE).getIntExtra("PopupResultProgress", 0));
    }

    @Test
    public void countCheckAndCancelRecordsReturnTheirDateAndMemo() {
        confirm(open(PopupAddCount.class), today());
        confirm(open(PopupAddCount.class, modify(PopupAddCount.class, 1f)), RECORD_DATE);

        String day = "2024-02-03 08:30:00";
        // A check record opened on a given day returns that day with its time unchanged.
        confirm(open(PopupAddCheck.class, intent(PopupAddCheck.class).putExtra("SelectedDate", day)), day);
        confirm(open(PopupAddCheck.class, modify(PopupAddCheck.class, 1f)), RECORD_DATE);

        confirm(open(PopupAddCancel.class, intent(PopupAddCancel.class).putExtra("SelectedDate", day)), day);
        // A cancel record left by back finishes with RESULT_CANCELED and no confirm.
        PopupAddCancel cancel = open(PopupAddCancel.class);
        back(cancel);
        finishedWith(cancel, Activity.RESULT_CANCELED);
    }
}
