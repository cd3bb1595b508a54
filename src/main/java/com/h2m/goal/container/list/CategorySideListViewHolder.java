/*
 * Displays a category name in the side list. The row's root view is wired to this holder, and
 * onClick forwards the clicked view and the current adapter position to
 * MainListClickListener.onItemClick. setData is called on every bind and only sets the name text,
 * while the font is applied once when the holder is built.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.CategoryData;

public class CategorySideListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public MainListClickListener clickListener;
    RelativeLayout layoutCategoryList;
    TextView textContents;


    public CategorySideListViewHolder(View view, MainListClickListener listener) {
        super(view);
        clickListener = listener;
        view.setOnClickListener(this);
        initView(view);
        setBtnClickListener();
    }

    public void initView(View view) {
        textContents = view.findViewById(R.id.textContents);
        layoutCategoryList = view.findViewById(R.id.layoutCategoryList);
        MApp.getMAppContext().setNormalFontToView(textContents);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is evaluated on each tap, so the index matches the adapter's current
        // data rather than the data at bind time.
        clickListener.onItemClick(getAdapterPosition(),v);
    }

    public void setBtnClickListener(){
    }

    public void setData(CategoryData thisData, Context mContext) {

        textContents.setText(thisData.category_name);

    }
}
