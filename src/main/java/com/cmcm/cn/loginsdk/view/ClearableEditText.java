/*
 * An EditText that shows a tinted clear icon as its right compound drawable while it has focus and
 * holds text, and empties the field when a touch is released over that icon. The view registers
 * itself as its own touch, focus and text listener on attach and unregisters on detach. Listeners
 * that callers set are stored and forwarded, so they never replace these hooks.
 */
package com.cmcm.cn.loginsdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melratec.game.cn.R;

public class ClearableEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {
    private Drawable clearIcon;
    private OnFocusChangeListener focusListener;
    private OnTouchListener touchListener;

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public ClearableEditText(Context context) {
        super(context);
        setupClearIcon(context);
    }

    public ClearableEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupClearIcon(context);
    }

    public ClearableEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupClearIcon(context);
    }

    /**
     * Stores the caller's listener instead of installing it; onFocusChange runs the icon logic
     * first and then forwards to it.
     */
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.focusListener = onFocusChangeListener;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
    }

    private void setupClearIcon(Context context) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.icon_clear_content));
        DrawableCompat.setTint(drawable, getResources().getColor(R.color.white));
        this.clearIcon = drawable;
        // The bounds form a square a third of the intrinsic height; a 48 px icon is drawn at
        // 16×16.
        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicHeight() / 3, this.clearIcon.getIntrinsicHeight() / 3);
        setClearIconVisible(false);
    }

    public void onFocusChange(View view, boolean hasFocus) {
        boolean visible = false;
        if (hasFocus) {
            if (getText().length() > 0) {
                visible = true;
            }
            setClearIconVisible(visible);
        } else {
            setClearIconVisible(false);
        }
        if (this.focusListener != null) {
            this.focusListener.onFocusChange(view, hasFocus);
        }
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        // Counts a touch as on the icon when x lies right of width minus right padding minus
        // intrinsic width. With width 600, padding 20 and a 48 px icon, x above 532 hits. Touches
        // that miss go to the caller's listener, or are not consumed if none is set.
        if (this.clearIcon == null || !this.clearIcon.isVisible() || x <= (getWidth() - getPaddingRight()) - this.clearIcon.getIntrinsicWidth()) {
            return this.touchListener != null && this.touchListener.onTouch(view, motionEvent);
        } else {
            // Clears only on ACTION_UP, but down and move over the icon are still consumed.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
            }
            return true;
        }
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        if (isFocused()) {
            // Only updated while focused, so unfocused text changes such as setText from code
            // never reveal the icon.
            setClearIconVisible(text.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        if (this.clearIcon != null) {
            // The drawable's visible flag is what onTouch tests, so a hidden icon cannot be
            // tapped.
            this.clearIcon.setVisible(visible, false);
            Drawable[] compoundDrawables = getCompoundDrawables();
            // Keeps the left, top and bottom drawables and swaps only the right one.
            setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? this.clearIcon : null, compoundDrawables[3]);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        super.setOnTouchListener(null);
        super.setOnFocusChangeListener(null);
        removeTextChangedListener(this);
        // The icon is rebuilt on the next attach, but caller listeners are dropped here and must
        // be set again after reattaching.
        this.clearIcon = null;
        this.focusListener = null;
        this.touchListener = null;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.clearIcon == null) {
            setupClearIcon(getContext());
        }
        // Goes through super because this class's own setters only store outside listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }
}
