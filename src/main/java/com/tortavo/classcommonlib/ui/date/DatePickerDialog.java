/*
 * Only the Builder can create the dialog. It holds the starting day and the listener, and the
 * private constructor copies that day into the DatePicker and wires the two buttons. Months are
 * 1-based on both sides and shifted by one around DatePicker, which counts them from 0. Both
 * buttons dismiss the dialog before calling the listener.
 */
package com.tortavo.classcommonlib.ui.date;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.tortavo.classcommonlib.R;

/**
 * Picks a day; the listener gets {year, month (1-12), day}.
 */
public class DatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        void onDateSelected(int[] dates);

        void onCancel();
    }

    private DatePickerDialog(Context context, final Builder builder) {
        super(context, R.style.ConfirmDialog);
        setContentView(R.layout.dialog_date_picker);
        final DatePicker picker = findViewById(R.id.date_picker);
        // The builder's month 1 becomes DatePicker's 0. Passing a null listener means changes in
        // the picker are read only when OK is tapped.
        picker.init(builder.year, builder.month - 1, builder.day, null);
        findViewById(R.id.date_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back key closes the dialog without reaching onCancel; only this button calls
                // it.
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onCancel();
                }
            }
        });
        findViewById(R.id.date_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    // For example, a picker showing month index 11 reports {year, 12, day}.
                    builder.listener.onDateSelected(new int[]{picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()});
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        /**
         * These are the starting values used when the setters are not called. month is 1-based.
         */
        private int year = 2000;
        private int month = 1;
        private int day = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelectYear(int year) {
            this.year = year;
            return this;
        }

        /**
         * month takes values 1 to 12, the same numbering the OK result uses.
         */
        public Builder setSelectMonth(int month) {
            this.month = month;
            return this;
        }

        public Builder setSelectDay(int day) {
            this.day = day;
            return this;
        }

        public DatePickerDialog create() {
            // The builder itself is passed, not copied, and the click handlers read it again when
            // tapped, so a listener set after create still takes effect.
            return new DatePickerDialog(context, this);
        }
    }
}
