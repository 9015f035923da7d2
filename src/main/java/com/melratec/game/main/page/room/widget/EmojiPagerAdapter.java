package com.melratec.game.main.page.room.widget;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The cells of an emoji panel; a tap hands the emoji to the selector.
 */
public final class EmojiPagerAdapter extends RecyclerView.Adapter<EmojiPagerAdapter.EmojiHolder> {
    private final List<EmojiItem> items;
    private final ChatEmojiMenu.EmojiSelector selector;

    public EmojiPagerAdapter(List<EmojiItem> items, ChatEmojiMenu.EmojiSelector selector) {
        this.items = items;
        this.selector = selector;
    }

    @Override
    public EmojiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext());
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new EmojiHolder(cell);
    }

    @Override
    public void onBindViewHolder(EmojiHolder holder, int position) {
        final EmojiItem item = items.get(position);
        FrameLayout cell = (FrameLayout) holder.itemView;
        cell.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (item instanceof EmojiLottieItem) {
            ImageView image = new ImageView(cell.getContext());
            image.setImageResource(((EmojiLottieItem) item).drawableRes);
            cell.addView(image, params);
        } else if (item instanceof EmojiTextItem) {
            TextView text = new TextView(cell.getContext());
            text.setTextSize(24);
            text.setText(((EmojiTextItem) item).text);
            cell.addView(text, params);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selector != null) {
                    selector.onEmojiSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static final class EmojiHolder extends RecyclerView.ViewHolder {
        EmojiHolder(View itemView) {
            super(itemView);
        }
    }
}
