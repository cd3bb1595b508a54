package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.BackgroundData;

/**
 * One cell of the background grid; a tap on the cell reports its position.
 */
public class BackgroundListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MainListClickListener clickListener;
    ImageView imgBG;

    public BackgroundListViewHolder(View view, MainListClickListener listener) {
        super(view);
        clickListener = listener;
        view.setOnClickListener(this);
        imgBG = view.findViewById(R.id.imgBG);
    }

    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(), v);
    }

    /**
     * The drawable is looked up by its name, e.g. "bg_12".
     */
    public void setData(BackgroundData thisData, Context mContext) {
        int resourceId = mContext.getResources().getIdentifier(thisData.bg_name, "drawable", mContext.getPackageName());
        imgBG.setImageResource(resourceId);
    }
}
