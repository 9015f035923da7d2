/*
 * Forwards list-update events to a RecyclerView adapter. Inserts and removes also mark every item
 * from the position to the end as changed, so rows bound with their position refresh. A move is
 * reported only as a change over the span between the two positions.
 */
package com.melratec.game.main.page.main.adapter;

import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;

public final class AdapterListUpdater implements ListUpdateCallback {
    private final RecyclerView.Adapter adapter;

    public AdapterListUpdater(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(position, count);
        // Uses the adapter's current count; with 10 items after an insert at 3, positions 3 to 9
        // (count 7) are rebound.
        adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position, null);
    }

    @Override
    public final void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(position, count);
        adapter.notifyItemRangeChanged(position, adapter.getItemCount() - position, null);
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition) {
        // No move notification is sent; a move from 2 to 5 rebinds positions 2 through 5, a count
        // of 4.
        adapter.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(
                fromPosition - toPosition) + 1);
    }

    @Override
    public final void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(position, count, payload);
    }
}
