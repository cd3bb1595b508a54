/*
 * Drives GoalAddActivity under Robolectric the way a user would. A click makes the screen start a
 * popup for a class and request code; the test opens that popup from the started intent, acts in
 * it, and hands the popup's result code and intent back to the screen. Numbers go through the pad
 * helpers, and dates and times go through the latest shown picker dialog. Each test then reads the
 * saved goal back from db by column index, and the alarm test follows the scheduled intent into
 * AlarmReceiver. popup, reply, pad and number are package-visible so that GoalDetailsActivityTest
 * reuses them.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.h2m.goal.R;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.model.Common.GoalData;
import com.h2m.goal.service.AlarmReceiver;
import com.h2m.goal.view.popup.PopupCategorySelect;
import com.h2m.goal.view.popup.PopupMainMenu;
import com.h2m.goal.view.popup.PopupNumberPad;
import com.h2m.goal.view.popup.PopupNumberPadFloat;
import com.h2m.goal.view.popup.PopupSelectColor;
import com.h2m.goal.view.popup.PopupTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding goals of each type on GoalAddActivity with its popups and pickers, the checks that refuse
 * a goal, the reminder an alarm sets, and editing a goal from the home menu.
 */
public class GoalAddActivityTest extends PopupTestBase {

    /** The popup a asked for, opened with a's intent. */
    static <T extends Activity> T popup(Activity a, Class<T> popup, int code) {
        // The intent passed to open is the one the screen itself started, so the popup sees
        // whatever extras the screen put on it. The screen must already have started it, which is
        // why every caller clicks first.
        return open(popup, started(a, popup, code));
    }

    /** Hands the popup's own result back to a. */
    static void reply(Activity a, Activity popup) {
        // popup.getIntent() is the request intent, so receiveResult can match it to a's pending
        // startActivityForResult and deliver to a's onActivityResult. The popup must have set its
        // result, for example by its confirm button, before this runs.
        shadowOf(a).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    /** Types a number such as "72.5" on the pad ('<' deletes) and confirms. */
    static void pad(Activity pad, String digits) {
        for (char c : digits.toCharArray()) {
            // '.' and '<' map to fixed buttons, and a digit is looked up by resource name: '7'
            // resolves btnLockNum7 in the app's package. Any other character gets getIdentifier's
            // 0.
            click(pad, c == '.' ? R.id.btnLockNumFloat : c == '<' ? R.id.btnLockDelete
                    : pad.getResources().getIdentifier("btnLockNum" + c, "id", pad.getPackageName()));
        }
        // Confirm is pressed once after every key, so "72.5" is four clicks followed by confirm,
        // and the pad's result carries the whole value.
        click(pad, R.id.btnConfirm);
    }

    /** Clicks a number button of the form and answers its pad. */
    static void number(Activity a, int button, Class<? extends Activity> padClass, int code, String digits) {
        // The button click has to come first, because it is what makes the form start the pad that
        // popup then opens with code.
        click(a, button);
        Activity p = popup(a, padClass, code);
        pad(p, digits);
        reply(a, p);
    }

    /**
     * The month is 1-based here and the dialog's is 0-based, so pickDate(a, b, 2030, 3, 1) sets
     * March 1. idle(0) runs the main looper so that the positive button's date callback reaches
     * the form before the next step.
     */
    static void pickDate(Activity a, int button, int year, int month, int day) {
        click(a, button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static GoalAddActivity add() {
        // The screen edits whatever goal DataManager.goalData holds (the last test reopens it
        // without clearing and edits again), so clearing it here gives a blank add form.
        DataManager.goalData = null;
        return open(GoalAddActivity.class);
    }

    /** The newest goal's row (fetchAllGoal's columns). */
    private Cursor newest() {
        // The test relies on fetchAllGoal(0) returning the newest goal first. The assertion fails
        // the test when nothing was saved.
        Cursor c = db.fetchAllGoal(0);
        assertTrue(c.moveToFirst());
        return c;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void numberGoalWithCategoryColourDatesAndAlarmIsSavedAndReminds() {
        // Health is created first, and the form preselects it; only Work's id is kept, for the
        // category column check.
        category("Health");
        int work = category("Work");
        GoalAddActivity a = add();
        assertEquals("Health", text(a, R.id.textSelectCategory));

        click(a, R.id.textSelectCategory);
        PopupCategorySelect select = popup(a, PopupCategorySelect.class, 1051);
        // Row 1 is Work, the second category created.
        row(select, R.id.listEdit, 1).itemView.performClick();
        reply(a, select);
        assertEquals("Work", text(a, R.id.textSelectCategory));

        click(a, R.id.btnSelectColor);
        PopupSelectColor colour = popup(a, PopupSelectColor.class, 1056);
        click(colour, R.id.btnColor19);
        click(colour, R.id.btnConfirm);
        reply(a, colour);

        type(a, R.id.editGoal, "Lose weight");
        // Switches the number goal to decreasing, saved as 0 in column 7 below, so a target of
        // 72.5 under a start of 80 is accepted.
        click(a, R.id.textSelectTypeIncr);
        // The start pad answers request code 1998 and the target pad 1997. Both are float pads, so
        // the target keeps its fraction.
        number(a, R.id.btnStartNum, PopupNumberPadFloat.class, 1998, "80");
        number(a, R.id.btnTotalNum, PopupNumberPadFloat.class, 1997, "72.5");
        assertEquals("72.5", text(a, R.id.btnTotalNum));
        type(a, R.id.editGoalUnit, "kg");
        pickDate(a, R.id.btnDateStart, 2030, 3, 1);
        pickDate(a, R.id.btnDateEnd, 2030, 6, 30);
        // The alarm starts off (the check goal in the next test saves 0 for it), so this tap turns
        // it on before its time is picked.
        click(a, R.id.btnAlarmOnOff);
        click(a, R.id.btnAlarmTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The time shows as hour:minute with no padding on the hour.
        assertEquals("7:30", text(a, R.id.btnAlarmTime));

        click(a, R.id.btnConfirm);
        finishedWith(a, Activity.RESULT_OK);
        Cursor c = newest();
        int id = c.getInt(0);
        assertEquals(work, c.getInt(1));
        assertEquals("Lose weight", c.getString(2));
        // The values read back show the type 0 in column 4 and the start and target 80 and 72.5 in
        // 8 and 9. Column 10 is empty for a goal with no weekdays, 12 and 13 hold the picked dates
        // and 14 the alarm flag. Column 15 starts with the start date plus the alarm time; its
        // seconds are not checked.
        assertEquals(3, c.getInt(3));
        assertEquals(0, c.getInt(4));
        assertEquals(0, c.getInt(7));
        assertEquals(80f, c.getFloat(8), 0f);
        assertEquals(72.5f, c.getFloat(9), 0f);
        assertEquals("", c.getString(10));
        assertEquals("kg", c.getString(11));
        assertEquals("2030-03-01", c.getString(12));
        assertEquals("2030-06-30", c.getString(13));
        assertEquals(1, c.getInt(14));
        assertTrue(c.getString(15), c.getString(15).startsWith("2030-03-01 07:30:"));
        c.close();

        // A daily alarm for AlarmReceiver from the chosen day and time on; its broadcast posts the reminder.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The PendingIntent's saved intent is what AlarmReceiver would get when the alarm fires,
        // so onReceive is called directly with it and the goal id extra must match the new row.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(id, fired.getIntExtra("GoalID", 0));
        new AlarmReceiver().onReceive(app, fired);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The reminder's text is the goal's title.
        assertEquals("Lose weight", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void countCalendarTimeAndCheckGoalsAreSaved() {
        // There is only one category, so each goal below lands in Health without one being picked.
        category("Health");

        GoalAddActivity a = add();
        type(a, R.id.editGoal, "Push-ups");
        click(a, R.id.layoutTypeCount);
        number(a, R.id.btnTotalNum, PopupNumberPad.class, 1997, "10");
        click(a, R.id.btnConfirm);
        Cursor c = newest();
        assertEquals(1, c.getInt(4));
        // A count goal keeps the increasing default, and with no unit typed it saves the
        // sample_unit string.
        assertEquals(1, c.getInt(7));
        assertEquals(10f, c.getFloat(9), 0f);
        assertEquals(a.getString(R.string.sample_unit), c.getString(11));
        c.close();

        a = add();
        type(a, R.id.editGoal, "Swim");
        click(a, R.id.layoutTypeCalendar);
        click(a, R.id.textDayMon);
        click(a, R.id.textDayWed);
        click(a, R.id.btnConfirm);
        c = newest();
        assertEquals(2, c.getInt(4));
        // Each chosen day adds its short name and an underscore, so Mon then Wed stores
        // "Mon_Wed_".
        assertEquals("Mon_Wed_", c.getString(10));
        c.close();

        a = add();
        type(a, R.id.editGoal, "Walk");
        click(a, R.id.layoutTypeCalendar);
        click(a, R.id.textDayMon);
        // Repeat after a single day stores "*" in place of the day list.
        click(a, R.id.textDayRepeat);
        click(a, R.id.btnConfirm);
        c = newest();
        assertEquals("*", c.getString(10));
        c.close();

        a = add();
        type(a, R.id.editGoal, "Study");
        click(a, R.id.layoutTypeTime);
        assertEquals(a.getString(R.string.goal_add_goal_type_time_unit_hour), text(a, R.id.editGoalUnit));
        // The time unit starts at hours; each tap moves it on, hours to days and then to minutes,
        // so target 90 is saved with the minute unit.
        click(a, R.id.btnGoalUnit);
        assertEquals(a.getString(R.string.goal_add_goal_type_time_unit_day), text(a, R.id.editGoalUnit));
        click(a, R.id.btnGoalUnit);
        number(a, R.id.btnTotalNum, PopupNumberPad.class, 1997, "90");
        click(a, R.id.btnConfirm);
        c = newest();
        assertEquals(3, c.getInt(4));
        assertEquals(90f, c.getFloat(9), 0f);
        assertEquals(a.getString(R.string.goal_add_goal_type_time_unit_min), c.getString(11));
        c.close();

        a = add();
        type(a, R.id.editGoal, "Call mum");
        // A check goal saves type 4. Since the alarm is never turned on, its flag is 0 and no
        // alarm is scheduled.
        click(a, R.id.layoutTypeCheck);
        // A cancelled end-date picker leaves no end date.
        click(a, R.id.btnDateEnd);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        click(a, R.id.btnConfirm);
        c = newest();
        assertEquals(4, c.getInt(4));
        assertEquals(0, c.getInt(14));
        assertEquals("", c.getString(13));
        c.close();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void numberAfterADecreasingCountShowsTheTargetAgain() {
        GoalAddActivity a = add();
        // Count hides the target row once the direction is tapped. Switching back to number must
        // show both the start and target rows again.
        click(a, R.id.layoutTypeCount);
        click(a, R.id.textSelectTypeIncr);
        assertEquals(View.GONE, a.findViewById(R.id.layoutTotalNum).getVisibility());
        click(a, R.id.layoutTypeNum);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStartNum).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutTotalNum).getVisibility());
    }

    @Test
    public void goalIsRefusedWithoutTitleOrCategoryOrWithTargetOrEndOnTheWrongSide() {
        GoalAddActivity a = add();
        // The checks come in order: title first, then category, since none exists yet.
        click(a, R.id.btnConfirm);
        assertRefused(a, R.string.goal_add_goal_hint);
        type(a, R.id.editGoal, "Read");
        click(a, R.id.btnConfirm);
        assertRefused(a, R.string.goal_add_no_category_guide);

        // The category is made while the screen is open; the select popup lists it as row 0.
        category("Books");
        click(a, R.id.textSelectCategory);
        PopupCategorySelect select = popup(a, PopupCategorySelect.class, 1051);
        row(select, R.id.listEdit, 0).itemView.performClick();
        reply(a, select);

        // With the increasing default, a start of 5 and no target above it is refused.
        number(a, R.id.btnStartNum, PopupNumberPadFloat.class, 1998, "5");
        click(a, R.id.btnConfirm);
        assertRefused(a, R.string.goal_add_incr_guide);
        // Now decreasing, a target of 8 above the start of 5 is refused the other way.
        click(a, R.id.textSelectTypeIncr);
        number(a, R.id.btnTotalNum, PopupNumberPadFloat.class, 1997, "8");
        click(a, R.id.btnConfirm);
        assertRefused(a, R.string.goal_add_decr_guide);

        // The pad opens at the current start, 5: typing 0 makes it 50.
        number(a, R.id.btnStartNum, PopupNumberPadFloat.class, 1998, "0");
        // An end date before the start date is refused, and nothing reaches db.
        pickDate(a, R.id.btnDateStart, 2030, 5, 10);
        pickDate(a, R.id.btnDateEnd, 2030, 5, 1);
        click(a, R.id.btnConfirm);
        assertRefused(a, R.string.goal_add_enddate_guide);
        assertEquals(0, db.fetchAllGoal(0).getCount());

        // A second tap takes the end date away.
        click(a, R.id.btnDateEnd);
        assertEquals(a.getString(R.string.goal_add_enddate_no), text(a, R.id.btnDateEnd));
        click(a, R.id.btnConfirm);
        finishedWith(a, Activity.RESULT_OK);
        assertEquals(1, db.fetchAllGoal(0).getCount());
    }

    @Test
    public void goalEditedFromTheHomeMenuKeepsItsTypeAndCategory() {
        category("Health");
        int work = category("Work");
        // The goal gets Work's id while Health was created first, so the edit form must show Work
        // and not the default. Its type is 1 (count), its target 8 with unit cups, and its alarm
        // is on at 08:00.
        int id = (int) db.createGoal(work, "Drink water", 5, 1, 1, 0f, 8f, "", "cups", "2024-01-01", "2024-12-31", 1, "2024-01-01 08:00:00", db.getNextGoalOrder(), "2024-01-01 07:00:00");
        // Category 0 is the "all" view; the edit must not change this preference.
        app.getDataManager().setPrefInteger("selected_category", 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        row(main, R.id.listGoal, 0).itemView.performClick();
        PopupMainMenu menu = popup(main, PopupMainMenu.class, 1052);
        click(menu, R.id.btnEdit);
        reply(main, menu);

        GoalAddActivity a = popup(main, GoalAddActivity.class, 1016);
        assertEquals("Drink water", text(a, R.id.editGoal));
        assertEquals("Work", text(a, R.id.textSelectCategory));
        assertEquals("8", text(a, R.id.btnTotalNum));
        assertEquals("cups", text(a, R.id.editGoalUnit));
        assertEquals(a.getString(R.string.goal_add_alarm_On), text(a, R.id.btnAlarmOnOff));
        assertEquals("8:00", text(a, R.id.btnAlarmTime));
        // The type of an existing goal cannot change: the tap gives the modify warning, and column
        // 4 stays 1 below.
        click(a, R.id.layoutTypeNum);
        assertRefused(a, R.string.goal_add_modify_warning);

        type(a, R.id.editGoal, "Drink more water");
        // The pad opens at the current target of 8, so typing 0 makes 80, saved in column 9.
        number(a, R.id.btnTotalNum, PopupNumberPad.class, 1997, "0");
        click(a, R.id.btnConfirm);
        finishedWith(a, Activity.RESULT_OK);
        reply(main, a);

        Cursor c = db.fetchGoal(id);
        c.moveToFirst();
        assertEquals(work, c.getInt(1));
        assertEquals("Drink more water", c.getString(2));
        assertEquals(1, c.getInt(4));
        assertEquals(80f, c.getFloat(9), 0f);
        // The end date from creation is kept through the edit.
        assertEquals("2024-12-31", c.getString(13));
        c.close();
        assertEquals(0, app.getDataManager().getPrefInteger("selected_category", -1));
        // The goal's alarm was on, so saving schedules exactly one.
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Turning the alarm off on the next edit cancels it.
        a = open(GoalAddActivity.class);
        // Opened without add(), so DataManager.goalData still holds the goal and the screen edits
        // it again; this tap turns its alarm off.
        click(a, R.id.btnAlarmOnOff);
        click(a, R.id.btnConfirm);
        assertNull(alarms().getNextScheduledAlarm());
    }
}
