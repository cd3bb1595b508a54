package com.h2m.goal.model.Common;

/**
 * One category; id 0 is the "total" row made by the screens, not a database row.
 */
public class CategoryData {
    public int category_id;
    public String category_name;
    public int category_order;
}
