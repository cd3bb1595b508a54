/*
 * Tests the category popups: choosing a category, adding one, and managing the list with delete,
 * rename and drag reordering. Helpers build the select popup's intent with its PopupAddFlag extra,
 * read the saved selected_category preference, and list category names in cursor order. drag
 * replays touch events on a row's sort handle. Tests seed categories through the base class, open
 * the popups, and check the preference, the result intents and the names stored in the database.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.manager.DataManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CategoryPopupsTest extends PopupTestBase {

    /**
     * Flag 0 lists an extra "all" row first and flag 1 leaves it out, so two categories give 3
     * rows versus 2.
     */
    private Intent select(int addFlag) {
        return intent(PopupCategorySelect.class).putExtra("PopupAddFlag", addFlag);
    }

    private int selected() {
        // Unset gives -1, while choosing the "all" row stores 0.
        return app.getDataManager().getPrefInteger("selected_category", -1);
    }

    private List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        Cursor c = db.fetchAllCategory();
        while (c.moveToNext()) names.add(c.getString(1));
        c.close();
        return names;
    }

    @Test
    public void choosingACategoryOrAllSavesItAndReturnsOk() {
        category("Health");
        int work = category("Work");

        PopupCategorySelect popup = open(PopupCategorySelect.class, select(0));
        assertEquals(3, rows(popup, R.id.listEdit));
        // Row 0 is "all", so row 2 is the second category, Work.
        row(popup, R.id.listEdit, 2).itemView.performClick();
        assertEquals(work, selected());
        finishedWith(popup, Activity.RESULT_OK);

        popup = open(PopupCategorySelect.class, select(0));
        row(popup, R.id.listEdit, 0).itemView.performClick();
        assertEquals(0, selected());
        finishedWith(popup, Activity.RESULT_OK);

        // Opened from the goal form, "all" is left out.
        popup = open(PopupCategorySelect.class, select(1));
        assertEquals(2, rows(popup, R.id.listEdit));
    }

    @Test
    public void addingACategoryRefusesShortNamesAndStoresTheName() {
        PopupCategoryAdd add = open(PopupCategoryAdd.class);
        type(add, R.id.editTitle, "A");
        click(add, R.id.btnConfirm);
        assertRefused(add, R.string.category_add_err_name);

        type(add, R.id.editTitle, "Books");
        click(add, R.id.btnConfirm);
        Intent name = finishedWith(add, Activity.RESULT_OK);
        assertEquals("Books", name.getStringExtra("CategoryName"));

        PopupCategorySelect select = open(PopupCategorySelect.class, select(1));
        click(select, R.id.btnCategoryAdd);
        // Feeds the add popup's result intent back to the select popup as the answer to request
        // 1049. The select popup then stores the name, which gives one row and one category.
        answer(select, started(select, PopupCategoryAdd.class, 1049), name);
        assertEquals(1, rows(select, R.id.listEdit));
        assertEquals(Arrays.asList("Books"), categoryNames());
    }

    /** Drags a row by its sort button, as a finger would, down by the given number of rows. */
    private void drag(Activity a, int position, float rowsDown) {
        RecyclerView list = a.findViewById(R.id.listEdit);
        RecyclerView.ViewHolder holder = row(a, R.id.listEdit, position);
        View sort = child(holder, R.id.btnSort);
        // Coordinates are made relative to the RecyclerView by adding the row's offset to the
        // button's offset inside it, aiming at the button's centre.
        float x = holder.itemView.getLeft() + sort.getLeft() + sort.getWidth() / 2f;
        float y = holder.itemView.getTop() + sort.getTop() + sort.getHeight() / 2f;
        float h = holder.itemView.getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving first half a row and then to the full offset, idling after each step, so the drag
        // starts before the target is reached. For 1.4 rows and a 100-pixel row, the finger moves
        // 50 and then 140 pixels down.
        for (float step : new float[]{0.5f, rowsDown}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + step * h, 0));
            idle(100);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + rowsDown * h, 0));
        // The long idle lets the moved rows settle before the caller reads them.
        idle(1000);
    }

    @Test
    public void managingRenamesDeletesAndReordersOnConfirm() {
        category("Alpha");
        int beta = category("Beta");
        category("Gamma");
        app.getDataManager().setPrefInteger("selected_category", beta);
        PopupCategoryManage manage = open(PopupCategoryManage.class);

        // Delete Beta, then rename Gamma, which now sits where Beta was.
        child(row(manage, R.id.listEdit, 1), R.id.btnDelete).performClick();
        row(manage, R.id.listEdit, 1).itemView.performClick();
        assertEquals("Gamma", DataManager.categoryData.category_name);
        answer(manage, started(manage, PopupCategoryAdd.class, 1064), new Intent().putExtra("CategoryName", "Delta"));
        // The rename reaches the database at once, while Beta is still stored; the deletion only
        // lands on confirm.
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta"), categoryNames());

        // Dragging Alpha in row 0 down 1.4 rows puts Delta on top.
        drag(manage, 0, 1.4f);
        assertEquals("Delta", text(row(manage, R.id.listEdit, 0).itemView, R.id.textContents));

        click(manage, R.id.btnConfirm);
        // Answering true to request 1063 applies the deletion and the new order, and clears the
        // selection because Beta was the one selected.
        answer(manage, started(manage, PopupSelection.class, 1063), new Intent().putExtra("PopupSelectResult", true));
        finishedWith(manage, Activity.RESULT_OK);
        assertEquals(Arrays.asList("Delta", "Alpha"), categoryNames());
        assertEquals(-1, selected());
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
