/*
 * Binds one category row of an editable category list. The constructor looks up the row's views,
 * sets the app's normal font on the name text, and wires two clicks to the shared
 * CategoryClickListener: a tap on the row layout calls onItemClick, and a tap on the delete button
 * calls onItemDelete. setData runs on every bind; it stores the item and switches the sort and
 * delete buttons on or off.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.CategoryClickListener;
import com.h2m.goal.model.Common.CategoryData;

public class CategoryEditListViewHolder extends RecyclerView.ViewHolder {
    public CategoryClickListener clickListener;
    Button btnSort, btnDelete;
    /**
     * Item last passed to setData; it stays null until the first bind and is replaced on each
     * rebind.
     */
    public CategoryData categoryData;
    RelativeLayout layoutCategoryList;
    TextView textContents;


    public CategoryEditListViewHolder(View view, CategoryClickListener listener) {
        super(view);
        clickListener = listener;
        initView(view);
        setBtnClickListener();
    }

    public void initView(View view) {
        textContents = view.findViewById(R.id.textContents);
        layoutCategoryList = view.findViewById(R.id.layoutCategoryList);
        btnSort = view.findViewById(R.id.btnSort);
        btnDelete = view.findViewById(R.id.btnDelete);
        MApp.getMAppContext().setNormalFontToView(textContents);

        layoutCategoryList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the click happens, not when the row is bound, so
                // the listener gets the row's current index even after items above it were added
                // or removed.
                clickListener.onItemClick(getAdapterPosition(),v);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemDelete(getAdapterPosition());
            }
        });

    }


    public void setBtnClickListener(){
    }

    /**
     * Default categories hide sort and delete; others show them again, so a recycled holder
     * does not keep a default category's hidden buttons.
     */
    public void setData(CategoryData thisData, boolean isDefault, Context mContext) {
        this.categoryData = thisData;

        if(isDefault) {
            btnSort.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        } else {
            btnSort.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        }

        textContents.setText(thisData.category_name);
    }
}
