package com.cmcm.ad.data.dataProvider.collect;

import android.support.v4.util.ArrayMap;

/**
 * A small memory-lean map of ads by key (an ArrayMap).
 */
public class AdCollection<K, V> extends ArrayMap<K, V> {
}
