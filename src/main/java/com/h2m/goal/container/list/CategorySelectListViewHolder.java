/*
 * Shows one category name in the selection list and reports taps on the whole row to
 * MainListClickListener.onItemClick, with the tapped view and the holder's adapter position at the
 * moment of the click. View lookup and font setup happen once in the constructor; setData, run on
 * each bind, only replaces the name text.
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

public class CategorySelectListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public MainListClickListener clickListener;
    RelativeLayout layoutCategoryList;
    TextView textContents;


    public CategorySelectListViewHolder(View view, MainListClickListener listener) {
        super(view);
        clickListener = listener;
        // The holder itself is the click handler of the row's root view, so taps on the row reach
        // onClick.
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
        clickListener.onItemClick(getAdapterPosition(),v);
    }

    public void setBtnClickListener(){
    }

    public void setData(CategoryData thisData, Context mContext) {

        textContents.setText(thisData.category_name);

    }
}
