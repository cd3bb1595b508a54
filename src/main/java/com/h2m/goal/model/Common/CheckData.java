package com.h2m.goal.model.Common;

/**
 * One cell of a check goal's list.
 */
public class CheckData {
    public int check_num;
    public int check_state;
}
