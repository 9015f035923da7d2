package ks.cm.antivirus.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Dialog that shows one given view, with padding (in pixels) around it.
 */
public final class ContentDialog extends Dialog {

    public int padding;
    public Window window;

    private final View content;

    public ContentDialog(Context context, int themeResId, View content) {
        super(context, themeResId);
        this.content = content;
        this.window = getWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout frame = new FrameLayout(getContext());
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(content);
        setContentView(frame);
    }

    /**
     * Sets the window type; only application, system-alert, toast and phone windows are allowed.
     */
    public void setWindowType(int type) {
        switch (type) {
            case WindowManager.LayoutParams.TYPE_APPLICATION:
            case WindowManager.LayoutParams.TYPE_SYSTEM_ALERT:
            case WindowManager.LayoutParams.TYPE_TOAST:
            case WindowManager.LayoutParams.TYPE_PHONE:
            case WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:
                window.setType(type);
                break;
            default:
                throw new IllegalArgumentException("window type " + type);
        }
    }
}
