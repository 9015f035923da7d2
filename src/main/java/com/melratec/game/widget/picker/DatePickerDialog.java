package com.melratec.game.widget.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Birthday picker: year, month and day wheels in a dialog, bounded by the current date, with an
 * OK button that hands the chosen date on as strings (month and day two digits).
 */
public final class DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(String year, String month, String day);
    }

    private static final int MIN_YEAR = 1900;

    public final Dialog dialog;
    /** Whether the wheels wrap around; applied when the dialog is shown. */
    public boolean cyclic = true;

    private final Activity activity;
    private LinearLayout root;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private OnDateSetListener listener;
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    public DatePickerDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void init() {
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(activity);
        monthPicker = new NumberPicker(activity);
        dayPicker = new NumberPicker(activity);
        NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh();
            }
        };
        yearPicker.setOnValueChangedListener(rangeListener);
        monthPicker.setOnValueChangedListener(rangeListener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(yearPicker, lp);
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(lp));
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(lp));
        root.addView(wheels);
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDateSet(String.valueOf(yearPicker.getValue()),
                            String.format(Locale.US, "%02d", monthPicker.getValue()),
                            String.format(Locale.US, "%02d", dayPicker.getValue()));
                }
                dialog.dismiss();
            }
        });
        root.addView(ok);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        refresh();
    }

    public void setCornerRadius(int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(radius);
        root.setBackground(background);
    }

    /** The latest date that can be picked (month 1-12). */
    public void setCurrentDate(int year, int month, int day) {
        currentYear = year;
        currentMonth = month;
        currentDay = day;
    }

    /** Sets the wheel ranges from the current date and the chosen year and month. */
    public void refresh() {
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(currentYear);
        int year = yearPicker.getValue();
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(year == currentYear ? currentMonth : 12);
        int month = monthPicker.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(year == currentYear && month == currentMonth ? currentDay : days);
    }

    public void setSelectedDate(int year, int month, int day) {
        yearPicker.setValue(year);
        refresh();
        monthPicker.setValue(month);
        refresh();
        dayPicker.setValue(day);
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public void show() {
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
        dialog.show();
    }
}
