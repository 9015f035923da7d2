package com.melratec.game.main.page.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four-box numeric code input. A hidden EditText takes the digits; each box shows one digit, and
 * setPwdError(true) draws the boxes in the error colour until the code changes.
 */
public class PassCodeView extends FrameLayout {
    private static final int LENGTH = 4;
    private final EditText input;
    private final TextView[] boxes = new TextView[LENGTH];
    private OnTextChangeListener listener;
    private boolean error;

    public interface OnTextChangeListener {
        void onTextChanged(String text);
    }

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(24);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (48 * density), (int) (56 * density));
            lp.leftMargin = lp.rightMargin = (int) (6 * density);
            row.addView(box, lp);
            boxes[i] = box;
        }
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setCursorVisible(false);
        input.setBackground(null);
        input.setTextColor(Color.TRANSPARENT);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input.requestFocus();
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                error = false;
                refresh();
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
        refresh();
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.listener = listener;
    }

    public void setPwdError(boolean error) {
        this.error = error;
        refresh();
    }

    /**
     * Clears the code and the error state.
     */
    public void reset() {
        input.setText("");
        error = false;
        refresh();
    }

    private void refresh() {
        String text = input.getText().toString();
        for (int i = 0; i < LENGTH; i++) {
            boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(8);
            bg.setStroke(3, error ? Color.RED : (i == text.length() ? Color.parseColor("#FFB300") : Color.GRAY));
            boxes[i].setBackground(bg);
            boxes[i].setTextColor(error ? Color.RED : Color.BLACK);
        }
    }
}
