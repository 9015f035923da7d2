/*
 * Defines basic persistence for TrackItem records: read all, insert, update, delete.
 */
package com.bytedance.sdk.openadsdk.track;

import java.util.List;

public interface TrackDao {

	List<TrackItem> getAll();

	void insert(TrackItem item);

	void update(TrackItem item);

	void delete(TrackItem item);

}
