package com.melratec.game.main.page.webview;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that hands a tapped URLSpan's url to {@link #listener} instead of starting a
 * browser. Without a listener it behaves like the framework class.
 */
public class LinkMovementMethod2 extends LinkMovementMethod {

    private static LinkMovementMethod2 instance;

    public LinkListener listener;

    public interface LinkListener {
        void onLinkClick(String url);
    }

    public static LinkMovementMethod2 getInstance() {
        if (instance == null) {
            instance = new LinkMovementMethod2();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
            if (links.length != 0) {
                listener.onLinkClick(links[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
