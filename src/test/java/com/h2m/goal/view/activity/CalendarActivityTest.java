/*
 * Checks CalendarActivity against records written straight into the database, with timestamps in
 * the default locale's pattern. Helpers take the grid's CalendarAdapter and the day list's
 * TodayListAdapter from their RecyclerViews. marks counts cells whose state is 1, and cell finds a
 * day's position by its text. The tests cover the marks of the shown month, tapping a day, the
 * month arrows and the today button, and changing the category through PopupCategorySelect, whose
 * result is fed back by hand.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.list.CalendarAdapter;
import com.h2m.goal.container.list.TodayListAdapter;
import com.h2m.goal.model.Common.DayData;
import com.h2m.goal.view.popup.PopupCategorySelect;
import com.h2m.goal.view.popup.PopupTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The month grid with a mark on each day that has records, and the records of the chosen day. */
public class CalendarActivityTest extends PopupTestBase {

    /**
     * Record timestamps use the same pattern as the fixed timestamps in the goal helper.
     */
    private final SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private int goal(int categoryId, String title) {
        return (int) db.createGoal(categoryId, title, 0, 1, 1, 0f, 3f, "", "x", "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
    }

    private void record(int goalId, Calendar day) {
        db.createComplete(goalId, 1, 1f, "", stamp.format(day.getTime()));
    }

    private static CalendarAdapter grid(CalendarActivity a) {
        return (CalendarAdapter) ((RecyclerView) a.findViewById(R.id.listCalendar)).getAdapter();
    }

    static int marks(CalendarActivity a) {
        int n = 0;
        for (int i = 0; i < grid(a).getItemCount(); i++) {
            // Every cell is scanned, including the padding cells of neighbouring months.
            if (grid(a).getItem(i).state == 1) n++;
        }
        return n;
    }

    private static int cell(CalendarActivity a, int day) {
        for (int i = 0; i < grid(a).getItemCount(); i++) {
            // Returns the first cell whose text is that day number, or -1 when none is.
            if (String.valueOf(day).equals(grid(a).getItem(i).day)) return i;
        }
        return -1;
    }

    private static TodayListAdapter dayList(CalendarActivity a) {
        return (TodayListAdapter) ((RecyclerView) a.findViewById(R.id.listGoal)).getAdapter();
    }

    private static String month(Calendar c) {
        return new SimpleDateFormat("MMM, yyyy", Locale.getDefault()).format(c.getTime());
    }

    @Test
    public void monthGridMarksDaysWithRecordsAndATapListsThatDay() {
        int health = category("Health");
        int run = goal(health, "Run");
        int swim = goal(health, "Swim");
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        // The 1st, or the 2nd when today is the 1st, so the two days always differ and stay in the
        // current month.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        record(run, today);
        record(swim, today);
        record(run, other);
        record(goal(category("Work"), "Read"), other);

        CalendarActivity cal = open(CalendarActivity.class);
        // The screen opens on Health, the first category created, and on the current month.
        assertEquals("Health", text(cal, R.id.textGoal));
        assertEquals(month(today), text(cal, R.id.textMonthLabel));
        // Health has records on exactly two days, today and the other day, so two cells are
        // marked.
        assertEquals(2, marks(cal));
        DayData todayCell = grid(cal).getItem(cell(cal, today.get(Calendar.DAY_OF_MONTH)));
        assertTrue(todayCell.is_today && todayCell.is_selected);
        // Today is selected on open and lists its two Health records.
        assertEquals(2, dayList(cal).getItemCount());

        int pos = cell(cal, other.get(Calendar.DAY_OF_MONTH));
        row(cal, R.id.listCalendar, pos).itemView.performClick();
        assertTrue(grid(cal).getItem(cell(cal, other.get(Calendar.DAY_OF_MONTH))).is_selected);
        assertEquals(new SimpleDateFormat("MMM d", Locale.getDefault()).format(other.getTime()), text(cal, R.id.textSelectedDate));
        // The other day lists only Run, because Read belongs to Work and not to the shown
        // category.
        assertEquals(1, dayList(cal).getItemCount());
        assertEquals("Run", dayList(cal).getItem(0).title);

        // A padding cell before day 1 is no day: the tap changes nothing.
        if (cell(cal, 1) > 0) {
            row(cal, R.id.listCalendar, 0).itemView.performClick();
            assertEquals(1, dayList(cal).getItemCount());
        }
        back(cal);
        // Leaving without changing the category ends with RESULT_CANCELED; after a change the last
        // test expects RESULT_OK.
        finishedWith(cal, Activity.RESULT_CANCELED);
    }

    @Test
    public void monthArrowsAndTodayMoveTheGrid() {
        int run = goal(category("Health"), "Run");
        Calendar previous = Calendar.getInstance();
        // The day is set to 1 before stepping back a month, so that month holds both recorded
        // days, the 1st and the 2nd.
        previous.set(Calendar.DAY_OF_MONTH, 1);
        previous.add(Calendar.MONTH, -1);
        record(run, previous);
        previous.set(Calendar.DAY_OF_MONTH, 2);
        record(run, previous);
        Calendar today = Calendar.getInstance();
        record(run, today);

        CalendarActivity cal = open(CalendarActivity.class);
        click(cal, R.id.btnMonthLeft);
        assertEquals(month(previous), text(cal, R.id.textMonthLabel));
        // The month before shows its two records. Two steps right then reach the month after the
        // current one, which has none.
        assertEquals(2, marks(cal));
        click(cal, R.id.btnMonthRight);
        click(cal, R.id.btnMonthRight);
        assertEquals(0, marks(cal));

        row(cal, R.id.listCalendar, cell(cal, 1)).itemView.performClick();
        assertEquals(0, dayList(cal).getItemCount());
        // An empty day lists nothing and shows the guide text instead.
        assertEquals(View.VISIBLE, cal.findViewById(R.id.textGuide).getVisibility());

        click(cal, R.id.btnToday);
        assertEquals(month(today), text(cal, R.id.textMonthLabel));
        // The today button returns to the current month, marks today's single record and selects
        // today.
        assertEquals(1, marks(cal));
        assertTrue(grid(cal).getItem(cell(cal, today.get(Calendar.DAY_OF_MONTH))).is_selected);
        assertEquals(1, dayList(cal).getItemCount());
    }

    @Test
    public void changingTheCategoryRedrawsMarksAndDayListAndIsReported() {
        int health = category("Health");
        int work = category("Work");
        Calendar today = Calendar.getInstance();
        record(goal(health, "Run"), today);
        int read = goal(work, "Read");
        record(read, today);
        record(read, today);

        CalendarActivity cal = open(CalendarActivity.class);
        // Only Health's Run record is listed for today at first.
        assertEquals(1, dayList(cal).getItemCount());

        click(cal, R.id.textGoal);
        Intent started = started(cal, PopupCategorySelect.class, 1051);
        PopupCategorySelect popup = open(PopupCategorySelect.class, started);
        // Row 0 is the total entry and row 2 is Work, so the popup rows here run total, Health,
        // Work.
        row(popup, R.id.listEdit, 2).itemView.performClick();
        shadowOf(cal).receiveResult(started, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals("Work", text(cal, R.id.textGoal));
        // Work's two Read records of today are both listed.
        assertEquals(2, dayList(cal).getItemCount());
        assertEquals("Read", dayList(cal).getItem(0).title);

        click(cal, R.id.textGoal);
        started = started(cal, PopupCategorySelect.class, 1051);
        popup = open(PopupCategorySelect.class, started);
        row(popup, R.id.listEdit, 0).itemView.performClick();
        shadowOf(cal).receiveResult(started, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals(cal.getString(R.string.category_total), text(cal, R.id.textGoal));
        // The total lists all three of today's records across both categories, which all fall on
        // one marked day.
        assertEquals(3, dayList(cal).getItemCount());
        assertEquals(1, marks(cal));

        back(cal);
        // After a category change the activity finishes with RESULT_OK.
        finishedWith(cal, Activity.RESULT_OK);
    }
}
