package com.h2m.goal.model.Common;

/**
 * One completion record; title, goal_color, goal_type and goal_unit are copied from its goal for
 * the day lists.
 */
public class CompleteData {
    public int complete_id;
    public int goal_id;
    public int goal_repeat;
    public float progress;
    public String memo;
    public String complete_date;
    public String title;
    public int goal_color;
    public int goal_type;
    public String goal_unit;
}
