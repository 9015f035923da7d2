/*
 * Builds java.util Set and Collection views over a row-indexed key/value store that subclasses
 * supply. Each row has column 0 holding the key and column 1 holding the value. The views read and
 * change the store only through the abstract methods, with some key-set operations going through
 * getMap, so changes made through a view appear in the store. The iterators keep an index into the
 * rows and step back after removeAt, so rows that shift down are not skipped. The entry iterator
 * is itself the Map.Entry it returns, so each entry is valid only until the next call to next.
 */
package com.cmcm.ad.data.dataProvider.collect;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

abstract class MapCollections<K, V> {
	/**
	 * Created on the first getKeySet call and reused afterward.
	 */
	MapCollections<K, V>.KeySetView keySet;
	MapCollections<K, V>.ValuesView values;
	MapCollections<K, V>.EntrySetView entrySet;

	/**
	 * Row count; every view size and iterator bound comes from here.
	 */
	protected abstract int size2();

	// column 0 is the key, column 1 the value
	protected abstract Object getColumn(int index, int column);

	protected abstract int indexOfKey(Object key);

	protected abstract int indexOfValue(Object obj);

	/**
	 * KeySetView's containsAll, removeAll and retainAll work through this Map instead of the index
	 * methods.
	 */
	protected abstract Map<K, V> getMap();

	protected abstract void put(K key, V value);

	/**
	 * Iterators and ValuesView's bulk removals step back one index after this call, which assumes
	 * the rows after index move down by one.
	 */
	protected abstract void removeAt(int index);

	/**
	 * Its result is what Map.Entry.setValue returns from MapEntryIterator.
	 */
	protected abstract V setValueAt(int index, V value);

	protected abstract void clear2();

	public final Set<K> getKeySet() {
		if (keySet == null) {
			keySet = new KeySetView();
		}
		return keySet;
	}

	/**
	 * Adding is unsupported; lookups, removal and clearing go to the backing rows.
	 */
	final class KeySetView implements Set<K> {
		@Override
		@SuppressWarnings("unchecked")
		public final boolean add(K arg0) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final boolean addAll(Collection<? extends K> arg0) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final void clear() {
			clear2();
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean contains(Object obj) {
			return indexOfKey(obj) >= 0;
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean containsAll(Collection<?> collection) {
			Map<K, V> map = getMap();
			for (Object obj : collection) {
				if (!map.containsKey(obj)) {
					return false;
				}
			}
			return true;

		}

		@Override
		public final boolean isEmpty() {
			return size2() == 0;
		}

		@Override
		public final Iterator<K> iterator() {
			return new ColumnIterator<K>(0);
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean remove(Object obj) {
			int index = indexOfKey(obj);
			if (index >= 0) {
				removeAt(index);
				return true;
			}
			return false;
		}

		@Override
		public final boolean removeAll(Collection<?> arg0) {
			Map<K, V> map = getMap();
			// Reports a change by comparing the map size before and after: removing {x, y} where
			// only x is a key drops the size by one and returns true.
			int prevSize = map.size();
			for (Object element : arg0) {
				map.remove(element);
			}
			return prevSize != map.size();
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean retainAll(Collection<?> arg0) {
			Map<K, V> map = getMap();
			int prevSize = map.size();
			// Keys are removed through the map's own key-set iterator, so deleting while iterating
			// is allowed.
			Iterator<K> iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				K key = iterator.next();
				if (!arg0.contains(key)) {
					iterator.remove();
				}
			}
			return prevSize != map.size();
		}

		@Override
		public final int size() {
			return size2();
		}

		@Override
		public final Object[] toArray() {
			return copyColumn(0);
		}

		@Override
		public final <T> T[] toArray(T[] array) {
			return copyColumn(array, 0);
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean equals(Object obj) {
			return setEquals(this, obj);
		}

		@Override
		public final int hashCode() {
			// Sum of the key hashes, with null counted as 0, as the Set contract requires so that
			// it agrees with equal sets of other types.
			int hashCode = 0;
			for (int i = size2() - 1; i >= 0; i--) {
				Object obj = getColumn(i, 0);
				hashCode += obj == null ? 0 : obj.hashCode();
			}
			return hashCode;
		}
	}

	/**
	 * Values may repeat; remove deletes only the row that indexOfValue returns.
	 */
	final class ValuesView implements Collection<V> {
		@SuppressWarnings("unchecked")
		@Override
		public final boolean add(V arg0) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final boolean addAll(Collection<? extends V> arg0) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final void clear() {
			clear2();
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean contains(Object obj) {
			return indexOfValue(obj) >= 0;
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean containsAll(Collection<?> collection) {
			for (Object obj : collection) {
				if (!contains(obj)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public final boolean isEmpty() {
			return size2() == 0;
		}

		@Override
		public final Iterator<V> iterator() {
			return new ColumnIterator<V>(1);
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean remove(Object obj) {
			int index = indexOfValue(obj);
			if (index >= 0) {
				removeAt(index);
				return true;
			}
			return false;
		}

		@Override
		public final boolean removeAll(Collection<?> collection) {
			boolean modified = false;
			int size = size2();
			for (int i = 0; i < size; i++) {
				if (collection.contains(getColumn(i, 1))) {
					removeAt(i);
					// Stepping back rechecks slot i after the rows shift down. With values [a, a,
					// b] and {a}: row 0 is removed, the new row 0 (a) is removed as well, and b
					// remains.
					i--;
					size--;
					modified = true;
				}
			}
			return modified;
		}

		@Override
		public final boolean retainAll(Collection<?> collection) {
			boolean modified = false;
			int size = size2();
			for (int i = 0; i < size; i++) {
				if (!collection.contains(getColumn(i, 1))) {
					removeAt(i);
					i--;
					size--;
					modified = true;
				}
			}
			return modified;
		}

		@Override
		public final int size() {
			return size2();
		}

		@Override
		public final Object[] toArray() {
			return copyColumn(1);
		}

		@Override
		public final <T> T[] toArray(T[] array) {
			return copyColumn(array, 1);
		}
	}

	/**
	 * Raw Set whose addAll goes through put, while add, remove, removeAll, retainAll and toArray
	 * all throw.
	 */
	final class EntrySetView implements Set {
		@Override
		public final boolean addAll(Collection arg0) {
			int prevSize = size2();
			Iterator iterator = arg0.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				Map.Entry entry = (Map.Entry) obj;
				put((K) entry.getKey(), (V) entry.getValue());
			}
			// Replacing the value of an existing key leaves the size unchanged, so addAll returns
			// false even though the store changed.
			return prevSize != size2();
		}

		@Override
		public final void clear() {
			clear2();
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean contains(Object obj) {
			if (!(obj instanceof Map.Entry)) {
				return false;
			}
			Map.Entry entry = (Map.Entry) obj;
			// The key is looked up first, then the value is compared with isEqual, so null values
			// match each other.
			int i = indexOfKey(entry.getKey());
			if (i < 0) {
				return false;
			}
			return ObjectUtils.isEqual(getColumn(i, 1), entry.getValue());
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean containsAll(Collection collection) {
			for (Object obj : collection) {
				if (!contains(obj)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public final boolean isEmpty() {
			return size2() == 0;
		}

		@Override
		@SuppressWarnings("unchecked")
		public final Iterator<Map.Entry<K, V>> iterator() {
			return new MapEntryIterator();
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean add(Object obj) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final boolean remove(Object obj) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final boolean removeAll(Collection arg0) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final boolean retainAll(Collection arg0) {
			throw new UnsupportedOperationException();
		}

		@Override
		public final int size() {
			return size2();
		}

		@Override
		public final Object[] toArray() {
			throw new UnsupportedOperationException();
		}

		@Override
		public final Object[] toArray(Object[] arg0) {
			throw new UnsupportedOperationException();
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean equals(Object obj) {
			return setEquals(this, obj);
		}

		@Override
		public final int hashCode() {
			int hashCode = 0;
			for (int i = size2() - 1; i >= 0; i--) {
				Object key = getColumn(i, 0);
				Object value = getColumn(i, 1);
				// Each entry contributes its key hash XOR its value hash, the Map.Entry hashing
				// rule, summed over the rows.
				hashCode += (key == null ? 0 : key.hashCode())
						^ (value == null ? 0 : value.hashCode());
			}
			return hashCode;
		}
	}

	public final Object[] copyColumn(int column) {
		int size = size2();
		Object[] obj = new Object[size];
		for (int i = 0; i < size; i++) {
			obj[i] = getColumn(i, column);
		}
		return obj;
	}

	public final <T> T[] copyColumn(T[] array, int column) {
		int size = size2();
		// An array too short is replaced by a new one of the same component type; a longer one
		// gets null just after the last row, so length 5 with 3 rows sets index 3 to null.
		if (array.length < size) {
			@SuppressWarnings("unchecked")
			T[] newArray = (T[]) Array.newInstance(array.getClass()
					.getComponentType(), size);
			array = newArray;
		}
		for (int i = 0; i < size; i++) {
			array[i] = (T) getColumn(i, column);
		}
		if (array.length > size) {
			array[size] = null;
		}
		return array;
	}

	/**
	 * Equal when both sets have the same size and one contains all of the other; a
	 * NullPointerException or ClassCastException from containsAll counts as not equal.
	 */
	public static <T> boolean setEquals(Set<T> set, Object obj) {
		if (set == obj) {
			return true;
		}
		if (obj instanceof Set) {
			@SuppressWarnings("unchecked")
			Set<T> s = (Set<T>) obj;
			try {
				int size = set.size();
				return size == s.size() && set.containsAll(s);
			} catch (NullPointerException e) {
				return false;
			} catch (ClassCastException e) {
				return false;
			}
		}
		return false;
	}

	final class ColumnIterator<T> implements Iterator<T> {
		final int offset;
		int index;
		/**
		 * Fixed at creation and reduced only by this iterator's remove.
		 */
		int size;
		boolean canRemove = false;

		ColumnIterator(int offset) {
			this.offset = offset;
			size = size2();
		}

		@Override
		public final boolean hasNext() {
			return index < size;
		}

		@Override
		@SuppressWarnings("unchecked")
		public final T next() {
			Object obj = getColumn(index, offset);
			index++;
			canRemove = true;
			return (T) obj;
		}

		@Override
		public final void remove() {
			if (!canRemove) {
				throw new IllegalStateException();
			}
			// Stepping back means the next call to next reads the row that moved into the removed
			// slot; remove is allowed once per next.
			index--;
			size--;
			canRemove = false;
			removeAt(index);
		}
	}

	/**
	 * next returns this object, so the key and value accessors read the current row and throw
	 * until next is called again after remove.
	 */
	final class MapEntryIterator implements Iterator, Map.Entry<K, V> {
		int current = -1;
		/**
		 * Index of the last row, captured at creation; hasNext stops once current reaches it.
		 */
		int last = size2() - 1;
		boolean canRemove = false;

		@Override
		public final boolean hasNext() {
			return current < last;
		}

		@Override
		public final void remove() {
			if (!canRemove) {
				throw new IllegalStateException();
			}
			removeAt(current);
			// current moves back so that next advances to the same index, which now holds the
			// following row: removing row 2 of 5 leaves current at 1, and next reads the row that
			// was at 3.
			current--;
			last--;
			canRemove = false;
		}

		@Override
		@SuppressWarnings("unchecked")
		public final K getKey() {
			if (!canRemove) {
				throw new IllegalStateException(
				"This container does not support retaining Map.Entry objects");
			}
			return (K) getColumn(current, 0);
		}

		@Override
		@SuppressWarnings("unchecked")
		public final V getValue() {
			if (!canRemove) {
				throw new IllegalStateException(
				"This container does not support retaining Map.Entry objects");
			}
			return (V) getColumn(current, 1);
		}

		@Override
		public final V setValue(V object) {
			if (!canRemove) {
				throw new IllegalStateException(
				"This container does not support retaining Map.Entry objects");
			}
			return setValueAt(current, object);
		}

		@Override
		@SuppressWarnings("unchecked")
		public final boolean equals(Object obj) {
			if (!canRemove) {
				throw new IllegalStateException(
				"This container does not support retaining Map.Entry objects");
			}
			if (!(obj instanceof Map.Entry)) {
				return false;
			}
			Map.Entry entry = (Map.Entry) obj;
			return ObjectUtils.isEqual(entry.getKey(), getColumn(current, 0))
			&& ObjectUtils.isEqual(entry.getValue(), getColumn(current, 1));
		}

		@Override
		public final int hashCode() {
			if (!canRemove) {
				throw new IllegalStateException(
				"This container does not support retaining Map.Entry objects");
			}
			Object key = getColumn(current, 0);
			Object value = getColumn(current, 1);
			return (key == null ? 0 : key.hashCode())
			^ (value == null ? 0 : value.hashCode());
		}

		@Override
		public final String toString() {
			return getKey() + "=" + getValue();
		}

		@Override
		public final Object next() {
			current++;
			canRemove = true;
			return this;
		}
	}
}
