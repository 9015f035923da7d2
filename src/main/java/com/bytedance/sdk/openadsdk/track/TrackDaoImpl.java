/*
 * Persists TrackItem records in the trackurl table through MultiProcessDbHelper, mapping each
 * field to a column. Every method is synchronized on the instance, so calls through one DAO object
 * run one at a time; rows are keyed by the item's id for update and delete.
 */
package com.bytedance.sdk.openadsdk.track;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bytedance.sdk.openadsdk.multipro.db.MultiProcessDbHelper;

import java.util.LinkedList;
import java.util.List;

public final class TrackDaoImpl implements TrackDao {
	private Context context;

	public TrackDaoImpl(Context context) {
		this.context = context;
	}

	@Override
	public final synchronized List<TrackItem> getAll() {
		List<TrackItem> list = new LinkedList<>();
		// Queries every row with no selection or ordering; a null cursor yields an empty list.
		Cursor cursor = MultiProcessDbHelper.query(context, "trackurl", null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					// The flag is stored as an integer, and any positive value reads back as true.
					boolean replaceholder = cursor.getInt(cursor.getColumnIndex("replaceholder")) > 0;
					int retry = cursor.getInt(cursor.getColumnIndex("retry"));
					TrackItem item = new TrackItem(id, url, replaceholder, retry);
					list.add(item);
				}
			} finally {
				// The finally block closes the cursor even if reading a column throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	@Override
	public final synchronized void insert(TrackItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		values.put("url", item.url);
		// Booleans are written as 1 or 0 to match how getAll reads them back.
		values.put("replaceholder", (item.replacePlaceholder ? 1 : 0));
		values.put("retry", item.retry);
		MultiProcessDbHelper.insert(context, "trackurl", values);
	}

	@Override
	public final synchronized void update(TrackItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		values.put("url", item.url);
		values.put("replaceholder", (item.replacePlaceholder ? 1 : 0));
		values.put("retry", item.retry);
		// Rows are matched by id, and the id column is rewritten with the same value.
		MultiProcessDbHelper.update(context, "trackurl", values, "id=?", new String[]{item.id});
	}

	@Override
	public final synchronized void delete(TrackItem item) {
		// Removes every row whose id equals the item's id.
		MultiProcessDbHelper.delete(context, "trackurl", "id=?", new String[]{item.id});
	}
}
