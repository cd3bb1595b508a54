/*
 * Binds one GoalData to a row that shows its title, a category name looked up in the app database,
 * and a coloured bar. Clicking the restore button passes the holder's current adapter position and
 * the clicked view to the shared MainListClickListener, which resolves that position against the
 * adapter's list. The constructor runs initView before any setData call, and this order matters
 * because setData and changeColor write into the view fields that initView assigns.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.GoalData;

public class RestoreListViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared listener handed in by the adapter; the restore button's click reports to it.
     */
    public MainListClickListener clickListener;

    TextView textContents;
    TextView textCategory;
    Button   btnRestore;
    /**
     * Bar whose background colour shows the goal's colour index.
     */
    View     bgBar;

    public RestoreListViewHolder (View itemView, MainListClickListener clickListener) {

        super(itemView);

        // RecyclerView itemView is Create and Add in Adapter onCreateViewHolder.
        // That View(itemView) is added in super(itemView);
        // itemView is public from RecyclerView.ViewHolder.

        this.clickListener = clickListener;

        // populate the views, register the listeners
        initView(itemView);
        setBtnClickListener();
    }

    /**
     * Maps a colour index from Definition to its colour resource and paints bgBar with it. An
     * index that matches no case leaves bgBar with whatever background it already had, either from
     * the layout or from an earlier bind of this recycled row.
     */
    private void changeColor(int colorIndex, Context context) {

        switch (colorIndex) {
            case Definition.COLOR_CATEGORY_RED_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_1));
                break;
            case Definition.COLOR_CATEGORY_RED_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_2));
                break;
            case Definition.COLOR_CATEGORY_RED_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_3));
                break;
            case Definition.COLOR_CATEGORY_RED_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_4));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_1));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_2));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_3));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_4));
                break;
            case Definition.COLOR_CATEGORY_GREEN_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_1));
                break;
            case Definition.COLOR_CATEGORY_GREEN_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_2));
                break;
            case Definition.COLOR_CATEGORY_GREEN_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_3));
                break;
            case Definition.COLOR_CATEGORY_GREEN_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_4));
                break;
            case Definition.COLOR_CATEGORY_BLUE_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_1));
                break;
            case Definition.COLOR_CATEGORY_BLUE_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_2));
                break;
            case Definition.COLOR_CATEGORY_BLUE_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_3));
                break;
            case Definition.COLOR_CATEGORY_BLUE_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_4));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_1));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_2));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_3));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_4));
                break;
            case Definition.COLOR_CATEGORY_BLACK_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_1));
                break;
            case Definition.COLOR_CATEGORY_BLACK_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_2));
                break;
            case Definition.COLOR_CATEGORY_BLACK_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_3));
                break;
            case Definition.COLOR_CATEGORY_BLACK_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_4));
                break;
        }
    }

    /**
     * Assigns the view fields that setData and changeColor use, so it must run before any bind.
     * The button listener is registered here, which means a layout without btnRestore would make
     * that registration throw.
     */
    public void initView (View v) {

        textContents = v.findViewById(R.id.textContents);
        textCategory = v.findViewById(R.id.textCategory);
        btnRestore   = v.findViewById(R.id.btnRestore);
        bgBar        = v.findViewById(R.id.bgBar);

        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // The position is read when the click happens rather than at bind time, so it
                // follows items that have moved since the bind. It can be NO_POSITION while the
                // adapter is being updated.
                clickListener.onItemClick(getAdapterPosition(), v);
            }
        });

        // set font
        MApp.getMAppContext().setNormalFontToView(textContents, textCategory);
    }

    /**
     * Empty; the constructor still calls it after initView, and the button handling lives in
     * initView instead.
     */
    public void setBtnClickListener () {
    }

    /**
     * Called by the adapter on every bind. It overwrites the title, the category text and the bar
     * colour, so a recycled row shows only the new goal, except for bgBar when the colour index is
     * unmatched. The category name comes from a database lookup by category_id on each bind.
     */
    public void setData (GoalData goalData, Context context) {

        textContents.setText(goalData.title);

        // category
        textCategory.setText(MApp.getMAppContext().getDatabase().getCategoryName(goalData.category_id));

        // view color
        changeColor(goalData.goal_color, context);

    }

}
