package com.h2m.goal.model.Common;

/**
 * One bundled background, drawable bg_name ("bg_" + bg_id).
 */
public class BackgroundData {
    public int bg_id;
    public String bg_name;
}
