package com.h2m.goal.model.Common;

/**
 * One row of GoalData, filled from the 20 leading columns of DBManager's goal queries.
 */
public class GoalData {
    public int goal_id;
    public int category_id;
    public String title;
    public int goal_color;
    public int goal_type;
    public int goal_repeat;
    public int goal_complete;
    public int indecr;
    public float start_num;
    public float goal_num;
    public String weekday;
    public String goal_unit;
    public String start_date;
    public String end_date;
    public int alarm_flag;
    public String alarm_time;
    public int goal_state;
    public int goal_order;
    public String create_date;
    public String delete_date;
}
