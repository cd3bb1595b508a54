package com.h2m.goal.model.Common;

/**
 * One round of a goal in the done list.
 */
public class DoneData {
    public int done_id;
    public float progress;
    public String goal_unit;
    public String start_date;
    public String end_date;
    public int state;
}
