/*
 * Keeps one Calendar as the shown month; every navigation call moves it and then rebuilds data,
 * prevMonthTailOffset and currentMonthMaxDate together. The data list is cleared and refilled in
 * place, so a reader holding it sees the new month, and offsets must be read after the call.
 */
package com.h2m.goal.manager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Month grid of 6 weeks, Sunday first. data holds one day-of-month per cell: the previous month's
 * tail, then 1..currentMonthMaxDate of the shown month starting at cell prevMonthTailOffset, then
 * the next month's head.
 */
public class BaseCalendar {

    private static final int DAYS_OF_WEEK = 7;
    private static final int ROWS_OF_CALENDAR = 6;

    public Calendar calendar = Calendar.getInstance();

    public int prevMonthTailOffset = 0;
    public int currentMonthMaxDate = 0;

    public List<Integer> data = new ArrayList<>();

    public BaseCalendar() {
        calendar.setTime(new Date());
    }

    public void initBaseCalendar() {
        makeMonthDate();
    }

    public void changeToPrevMonth() {
        calendar.add(Calendar.MONTH, -1);
        makeMonthDate();
    }

    public void changeToNextMonth() {
        calendar.add(Calendar.MONTH, 1);
        makeMonthDate();
    }

    public void currentMonth() {
        calendar.setTime(new Date());
        makeMonthDate();
    }

    private void makeMonthDate() {
        data.clear();

        calendar.set(Calendar.DATE, 1);

        currentMonthMaxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK is 1 for Sunday whatever the locale, so Sunday is column 0.
        prevMonthTailOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        // A clone, so stepping back to the previous month does not move the shown calendar.
        makePrevMonthTail((Calendar) calendar.clone());
        makeCurrentMonth();

        // 42 cells in all; e.g. a 31-day month starting on Wednesday (offset 3) leaves 42 - 34 = 8
        // head days. Offset 6 plus 31 days is 37, so this is never negative.
        int nextMonthHeadOffset = ROWS_OF_CALENDAR * DAYS_OF_WEEK - (prevMonthTailOffset + currentMonthMaxDate);
        makeNextMonthHead(nextMonthHeadOffset);
    }

    private void makePrevMonthTail(Calendar prevCalendar) {
        prevCalendar.add(Calendar.MONTH, -1);
        int maxDate = prevCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Adds the last prevMonthTailOffset days; offset 3 after a 30-day month gives 28, 29, 30,
        // and offset 0 adds none.
        for (int i = maxDate - prevMonthTailOffset + 1; i <= maxDate; i++) {
            data.add(i);
        }
    }

    private void makeCurrentMonth() {
        for (int i = 1; i <= currentMonthMaxDate; i++) {
            data.add(i);
        }
    }

    private void makeNextMonthHead(int nextMonthHeadOffset) {
        for (int i = 1; i <= nextMonthHeadOffset; i++) {
            data.add(i);
        }
    }
}
