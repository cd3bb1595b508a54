/*
 * Draws one check entry as its number and a status icon, and forwards row taps to
 * MainListClickListener.onItemClick with the current adapter position. Views and font are set up
 * once per holder, and setData restyles them on every bind.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.CheckData;

public class CheckListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public MainListClickListener clickListener;
    ImageView imgCheck;
    TextView textNum;


    public CheckListViewHolder(View view, MainListClickListener listener) {
        super(view);
        clickListener = listener;
        view.setOnClickListener(this);
        initView(view);
        setBtnClickListener();
    }

    public void initView(View view) {
        textNum = view.findViewById(R.id.textNum);
        imgCheck = view.findViewById(R.id.imgCheck);
        MApp.getMAppContext().setNormalFontToView(textNum);
    }

    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(),v);
    }

    public void setBtnClickListener(){
    }

    public void setData(CheckData thisData, Context mContext) {
        // String.valueOf is needed because TextView.setText(int) would treat the number as a
        // string resource ID.
        textNum.setText(String.valueOf(thisData.check_num));

        // check_state 1 shows the complete icon, 2 shows the failed icon with the today_selected
        // background on the number, and any other value shows failed_future. The branches that set
        // no background clear it to null, so a recycled holder that last showed state 2 does not
        // keep that background.
        if(thisData.check_state == 1) {
            textNum.setBackground(null);
            imgCheck.setImageResource(R.drawable.complete);
        } else if (thisData.check_state == 2) {
            textNum.setBackgroundResource(R.drawable.today_selected);
            imgCheck.setImageResource(R.drawable.failed);
        } else {
            textNum.setBackground(null);
            imgCheck.setImageResource(R.drawable.failed_future);
        }
    }
}
