/*
 * Fills one progress record row with its date, a signed amount with a plus or minus icon and
 * colour, and an optional memo. setData reads indecr, goal_type and goal_unit from the static
 * DataManager.goalData rather than from the record, so that goal must be set before the list
 * binds, and every row is formatted for the same goal. The amount text depends on goal_type:
 * numbers, counts and times get a sign and a unit, and any other type shows a complete or failed
 * string.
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
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.CompleteData;

import java.text.DecimalFormat;

public class CompleteListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public MainListClickListener clickListener;

    ImageView imgRecordIcon;
    TextView textDate, textRecord, textMemo;


    public CompleteListViewHolder(View view, MainListClickListener listener) {
        super(view);
        clickListener = listener;
        view.setOnClickListener(this);
        initView(view);
        setBtnClickListener();
    }

    public void initView(View view) {
        textDate = view.findViewById(R.id.textDate);
        textRecord = view.findViewById(R.id.textRecord);
        textMemo = view.findViewById(R.id.textMemo);
        imgRecordIcon = view.findViewById(R.id.imgRecordIcon);
        MApp.getMAppContext().setNormalFontToView(textDate, textMemo, textRecord);
    }

    @Override
    public void onClick(View v) {
        clickListener.onItemClick(getAdapterPosition(),v);
    }

    public void setBtnClickListener(){
    }

    public void setData(CompleteData thisData, Context mContext) {
        // With indecr 1, positive progress gets the plus icon in blue and anything else gets the
        // minus icon in red; with any other indecr the mapping flips. Zero is not positive, so it
        // always takes the second branch of whichever case applies.
        if(DataManager.goalData.indecr == 1) {
            if(thisData.progress > 0) {
                imgRecordIcon.setImageResource(R.drawable.record_plus);
                textRecord.setTextColor(UtilManager.getColor(mContext, R.color.color_category_blue_2));
            } else {
                imgRecordIcon.setImageResource(R.drawable.record_minus);
                textRecord.setTextColor(UtilManager.getColor(mContext, R.color.color_category_red_2));
            }
        } else {
            if(thisData.progress > 0) {
                imgRecordIcon.setImageResource(R.drawable.record_minus);
                textRecord.setTextColor(UtilManager.getColor(mContext, R.color.color_category_red_2));
            } else {
                imgRecordIcon.setImageResource(R.drawable.record_plus);
                textRecord.setTextColor(UtilManager.getColor(mContext, R.color.color_category_blue_2));
            }
        }

        textDate.setText(thisData.complete_date);

        if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
            // The pattern groups thousands and keeps up to two decimals, using the default
            // locale's symbols: progress -1234.5 gets sign "- " and "1,234.5", and then goal_unit
            // is appended. Zero gets no sign and shows as "0".
            DecimalFormat form = new DecimalFormat("###,###.##");
            float fProgress = thisData.progress;
            String sign = "";
            if(fProgress < 0) {
                fProgress *= -1;
                sign = "- ";
            } else if(fProgress > 0){
                sign = "+ ";
            }
            sign = sign + form.format(fProgress) + DataManager.goalData.goal_unit;
            textRecord.setText(sign);

        } else if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            DecimalFormat form = new DecimalFormat("###,###");
            // The cast truncates toward zero, so 2.9 shows as "+ 2" and -2.9 as "- 2".
            int nProgress = (int)thisData.progress;
            String sign = "";
            if(nProgress < 0) {
                nProgress *= -1;
                sign = "- ";
            } else if(nProgress > 0){
                sign = "+ ";
            }
            sign = sign + form.format(nProgress) + DataManager.goalData.goal_unit;
            textRecord.setText(sign);

        } else if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME){
            // Progress is taken as whole minutes, since the hour and day units below divide it by
            // 60 and by 60*24.
            int nProgress = (int)thisData.progress;

            String sign = "";
            if(thisData.progress < 0) {
                nProgress *= -1;
                sign = "- ";
            } else if(thisData.progress > 0){
                sign = "+ ";
            }

            // goal_unit is compared with the localised unit strings, so it must hold the same text
            // as those resources. With the minute unit the total is shown unchanged: 150 becomes
            // "+ 150" followed by the minute string.
            if(DataManager.goalData.goal_unit.contentEquals(mContext.getString(R.string.goal_add_goal_type_time_unit_min))) {
                sign += nProgress + mContext.getString(R.string.goal_add_goal_type_time_unit_min);
            } else if(DataManager.goalData.goal_unit.contentEquals(mContext.getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // Hour unit: 150 minutes gives nHour 2 and nMin 30. A zero part is left out, so
                // 120 shows only the hours.
                int nHour = nProgress / 60;
                int nMin = nProgress % 60;
                if(nHour > 0) sign += nHour + mContext.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                if(nMin > 0) sign += nMin + mContext.getString(R.string.goal_add_goal_type_time_unit_min);
            } else {
                // Any other unit is split into days, hours and minutes: 1590 gives nDay 1, leaving
                // 150 minutes, so nHour is 2 and nMin is 30.
                int nDay = nProgress / (60*24);
                int nHour = (nProgress % (60*24)) / 60;
                int nMin = nProgress % 60;
                if(nDay > 0) sign += nDay + mContext.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                if(nHour > 0) sign += nHour + mContext.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                if(nMin > 0) sign += nMin + mContext.getString(R.string.goal_add_goal_type_time_unit_min);
            }
            textRecord.setText(sign);

        } else {
            // Other goal types show the completed string for positive progress and the failed
            // string for zero or negative progress.
            if(thisData.progress > 0) {
                textRecord.setText(R.string.goal_details_check_complete);
            } else {
                textRecord.setText(R.string.goal_details_check_failed);
            }
        }
        // Visibility is set in both branches, so a recycled holder that showed a memo hides it for
        // a record without one.
        if(thisData.memo == null || thisData.memo.length() == 0) {
            textMemo.setVisibility(View.GONE);
        } else {
            textMemo.setVisibility(View.VISIBLE);
            textMemo.setText(thisData.memo);
        }
    }
}
