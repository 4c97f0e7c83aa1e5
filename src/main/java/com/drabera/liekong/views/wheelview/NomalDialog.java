/*
 * Builds a date dialog entirely in code: three NumberPickers in a row above a confirm button. The
 * year and month pickers share one listener that recomputes the day picker's upper bound for the
 * chosen month. setDate follows the same order of year, month, bound, then day, so the day never
 * exceeds its month. Confirming passes the values as strings to the OnBirthListener, if one is
 * set, and then dismisses the dialog.
 */
package com.drabera.liekong.views.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 日期选择对话框：年、月、日三个滚轮加一个确定按钮，界面全部用代码构建。
 * mode 0 选年月日；mode 1 只选年月（日滚轮隐藏，回调的 day 为 "1"）。
 * 回调的月、日不补零，例如 "1990","3","7"，由调用方自行补零。
 */
public class NomalDialog extends Dialog {

    private static final int MIN_YEAR = 1900;

    private final NumberPicker np_year, np_month, np_day;
    private int mode = 0;
    private OnBirthListener birthListener;

    public NomalDialog(Context context) {
        super(context);
        setTitle("选择日期");
        // Years run from MIN_YEAR to 20 years after the current year, fixed when the dialog is
        // built.
        int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 20;

        np_year = picker(context, MIN_YEAR, maxYear);
        np_month = picker(context, 1, 12);
        np_day = picker(context, 1, 31);
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        np_year.setOnValueChangedListener(fixDays);
        np_month.setOnValueChangedListener(fixDays);

        LinearLayout ll_wheels = new LinearLayout(context);
        ll_wheels.setOrientation(LinearLayout.HORIZONTAL);
        ll_wheels.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 splits the row equally between the three pickers, and each gets
        // its own copy of the params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        ll_wheels.addView(np_year, lp);
        ll_wheels.addView(np_month, new LinearLayout.LayoutParams(lp));
        ll_wheels.addView(np_day, new LinearLayout.LayoutParams(lp));

        Button bn_sure = new Button(context);
        bn_sure.setText("确定");
        bn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (birthListener != null) {
                    birthListener.onClick(String.valueOf(np_year.getValue()), String.valueOf(np_month.getValue()),
                            mode == 1 ? "1" : String.valueOf(np_day.getValue()));
                }
                dismiss();
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(ll_wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bn_sure, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // Opens on today's date.
        setDate(-1, -1, -1);
    }

    private static NumberPicker picker(Context context, int min, int max) {
        NumberPicker np = new NumberPicker(context);
        np.setMinValue(min);
        np.setMaxValue(max);
        // Blocking descendant focus keeps the picker's inner text field from taking focus.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return np;
    }

    /** 0：年月日；1：年月（隐藏日） */
    public void setMode(int mode) {
        this.mode = mode;
        // Only hides the day picker. Its value is still kept, but the callback reports "1" in its
        // place.
        np_day.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }

    /** 设置初始日期；任一值为 -1 时用今天 */
    public void setDate(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        if (year == -1 || month == -1 || day == -1) {
            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH) + 1;
            day = today.get(Calendar.DAY_OF_MONTH);
        }
        // Values out of range are clamped, not rejected: year 1850 becomes 1900 and month 13
        // becomes 12.
        np_year.setValue(clamp(year, np_year.getMinValue(), np_year.getMaxValue()));
        np_month.setValue(clamp(month, 1, 12));
        // The day bound is set before the day value so the clamp uses the month's real length. For
        // example, 2021-02-31 gets bound 28, so day 28.
        updateDayRange();
        np_day.setValue(clamp(day, 1, np_day.getMaxValue()));
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields, so only year, month and day 1 decide the month's
        // length. Calendar months start at 0, hence the -1; for example, 2024 and month 2 give 29.
        c.clear();
        c.set(np_year.getValue(), np_month.getValue() - 1, 1);
        // NumberPicker lowers its current value when it exceeds the new maximum, so a picked 31
        // becomes 30 when the month changes to April.
        np_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    public void setBirthdayListener(OnBirthListener listener) {
        this.birthListener = listener;
    }

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }
}
