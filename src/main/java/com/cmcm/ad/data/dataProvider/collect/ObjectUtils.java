/*
 * Null-tolerant equality check where two nulls count as equal.
 */
package com.cmcm.ad.data.dataProvider.collect;

public final class ObjectUtils {
	public static boolean isEqual(Object obj1, Object obj2) {
		return obj1 == obj2
			|| obj1 != null
			&& obj1.equals(obj2);
	}
}
