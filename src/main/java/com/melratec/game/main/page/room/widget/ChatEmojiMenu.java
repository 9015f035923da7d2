package com.melratec.game.main.page.room.widget;

import android.content.Context;
import android.util.Pair;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji panel of the chat input: one page per tab (a PagerMenu and its tab icon); the icons
 * below switch pages. A tap on an emoji goes to the emoji click listener.
 */
public class ChatEmojiMenu extends LinearLayout {
    public interface EmojiSelector {
        void onEmojiSelected(EmojiItem item);
    }

    public interface EmojiClickListener {
        void onEmojiClick(EmojiItem item);
    }

    private final FrameLayout pageContainer;
    private final LinearLayout tabBar;
    private EmojiClickListener emojiClickListener;
    public final EmojiSelector emojiSelector = new EmojiSelector() {
        @Override
        public void onEmojiSelected(EmojiItem item) {
            if (emojiClickListener != null) {
                emojiClickListener.onEmojiClick(item);
            }
        }
    };
    public final TabAdapter tabAdapter = new TabAdapter();
    public final TabIndicator tabIndicator = new TabIndicator();

    public ChatEmojiMenu(Context context) {
        this(context, null);
    }

    public ChatEmojiMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pageContainer = new FrameLayout(context);
        addView(pageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        tabBar = new LinearLayout(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static View inflate(Context context, int layoutId, ViewGroup root) {
        return View.inflate(context, layoutId, root);
    }

    public void setEmojiClickListener(EmojiClickListener listener) {
        this.emojiClickListener = listener;
    }

    private void showPage(int index) {
        pageContainer.removeAllViews();
        if (index < 0 || index >= tabAdapter.tabs.size()) {
            return;
        }
        Object page = ((Pair) tabAdapter.tabs.get(index)).first;
        View view = (View) page;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        pageContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The tabs: Pair(PagerMenu page, Integer icon drawable).
     */
    public final class TabAdapter {
        public List tabs = new ArrayList();

        public void notifyDataSetChanged() {
            showPage(0);
        }
    }

    /**
     * The row of tab icons.
     */
    public final class TabIndicator {
        public void refresh() {
            tabBar.removeAllViews();
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < tabAdapter.tabs.size(); i++) {
                final int index = i;
                ImageView icon = new ImageView(getContext());
                Object res = ((Pair) tabAdapter.tabs.get(i)).second;
                if (res instanceof Integer) {
                    icon.setImageResource((Integer) res);
                }
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPage(index);
                    }
                });
                tabBar.addView(icon, new LayoutParams(size, size));
            }
        }
    }
}
