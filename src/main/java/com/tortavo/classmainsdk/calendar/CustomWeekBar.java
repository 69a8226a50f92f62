/*
 * Weekday header row inflated from custom_week_bar. onWeekStartChange relabels the children of
 * week_ll for the chosen first day, and onDateSelected moves the selected state to the column of
 * the picked date.
 */
package com.tortavo.classmainsdk.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.WeekBar;
import com.tortavo.classmainsdk.R;

/**
 * 自定义WeekBar
 */
public class CustomWeekBar extends WeekBar {
    private LinearLayout linearLayout;
    /**
     * Starts at 0, so the first selection clears column 0 before marking the new column.
     */
    private int mPreSelectedIndex;
    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar,this,true);
        linearLayout = (LinearLayout)findViewById(R.id.week_ll);


    }
    /**
     * 选择事件回调
     *
     * @param calendar  选择的日历
     * @param weekStart 周起始
     * @param isClick   是否点击操作
     */
    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        linearLayout.getChildAt(mPreSelectedIndex).setSelected(false);


        int index = getViewIndexByCalendar(calendar,weekStart);

        linearLayout.getChildAt(index).setSelected(true);
        mPreSelectedIndex = index;
    }

    /**
     * 切换周起始时触发，需要用户必须实现该方法
     *
     * @param weekStart 周起始
     */
    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            // Every child of week_ll must be a TextView, and the string array needs at least as
            // many entries as there are columns, seven for a full week.
            TextView textView = (TextView) linearLayout.getChildAt(i);
            textView.setText(getWeekString(i,weekStart));
        }
    }


    /**
     * 根据周起始获取对应位置的周名称
     */
    private String getWeekString(int index,int weekStart) {
        String[] stringArray = getContext().getResources().getStringArray(R.array.chinese_week_string_array);
        // Array entry 0 is used as the Sunday label. A Monday start maps columns 0–5 to entries
        // 1–6 and column 6 to entry 0. Any other start maps column 0 to entry 6 and column i to
        // entry i−1.
        if(weekStart==CalendarView.WEEK_START_WITH_SUN){
            return stringArray[index];
        }else if(weekStart==CalendarView.WEEK_START_WITH_MON){
            return stringArray[index==6?0:index+1];
        }else {
            return stringArray[index==0?6:index-1];
        }

    }
}
