/*
 * Cursor-backed adapter for a multi-choice dialog list. Each row shows the cursor's label column
 * as its text, and the isChecked column sets the list's checked state for that row position.
 */
package com.cmcm.ad.downloader.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import com.cmcm.ad.R;

final class CheckedCursorAdapter extends CursorAdapter {
    final DownloadAlertController.AlertParams params;
    final DownloadAlertController.RecycleListView listView;
    private final int labelColumnIndex;
    private final int isCheckedColumnIndex;

    CheckedCursorAdapter(DownloadAlertController.AlertParams params, Context context, Cursor cursor,
                         DownloadAlertController.RecycleListView recycleListView) {
        // The false argument turns off automatic requery, so the adapter does not requery the
        // cursor when its content changes.
        super(context, cursor, false);
        this.params = params;
        this.listView = recycleListView;
        // Both column indices are resolved once. getColumnIndexOrThrow throws
        // IllegalArgumentException if a named column is absent, so labelColumn and isCheckedColumn
        // must name real columns before construction.
        this.labelColumnIndex = cursor.getColumnIndexOrThrow(this.params.labelColumn);
        this.isCheckedColumnIndex = cursor.getColumnIndexOrThrow(this.params.isCheckedColumn);
    }

    @Override // android.widget.CursorAdapter
    public final void bindView(View view, Context context, Cursor cursor) {
        ((CheckedTextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(this.labelColumnIndex));
        // Only the integer 1 marks a row checked. 0, 2 or any other value unchecks it.
        this.listView.setItemChecked(cursor.getPosition(), cursor.getInt(this.isCheckedColumnIndex) == 1);
    }

    @Override // android.widget.CursorAdapter
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Rows are inflated without being attached to the parent. bindView expects the layout to
        // hold a CheckedTextView with id android.R.id.text1.
        return this.params.inflater.inflate(R.layout.accessibility_super_select_dialog_multichoice, viewGroup, false);
    }
}
