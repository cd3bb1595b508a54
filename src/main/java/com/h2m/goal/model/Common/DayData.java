package com.h2m.goal.model.Common;

/**
 * One cell of a month grid; day is "" for the blank cells.
 */
public class DayData {
    public int day_id;
    public String day;
    public int weekday;
    public int state;
    public boolean is_today;
    public boolean is_selected;
    public boolean is_future;
    public int num_of_data;
}
