package com.cm.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.Map;

/**
 * A {@link java.util.Set} that keeps its elements in an array ordered by hash
 * code, next to a parallel array of those hash codes. Arrays of size 4 and 8
 * are recycled through small static caches.
 *
 * <p>None of the operations in this implementation are synchronized.
 */
public final class ArraySet<E> implements Collection<E>, Set<E> {

	/**
	 * Parallel arrays: hashes[i] is the hash of array[i], sorted ascending over the first mSize
	 * slots. Slots past mSize carry no elements.
	 */
	int[] hashes = ArrayHelpers.EMPTY_INTS;
	Object[] array = ArrayHelpers.EMPTY_OBJECTS;
	int mSize = 0;

	/**
	 * Returns the index of key, or the bitwise complement of its insertion point when absent. key
	 * must be non-null and hash must be key.hashCode().
	 */
	final int indexOf(Object key, int hash) {
		final int N = mSize;

		// Important fast case: if nothing is in here, nothing to look for.
		if (N == 0) {
			return -1;
		}

		int index = ArrayHelpers.binarySearch(hashes, N, hash);

		// If the hash code wasn't found, then we have no entry for this key.
		if (index < 0) {
			return index;
		}

		// If the key at the returned index matches, that's what we want.
		if (key.equals(array[index])) {
			return index;
		}

		// Search for a matching key after the index.
		int end;
		// Equal hashes are adjacent because hashes is sorted, so only this run can hold a match.
		for (end = index + 1; end < N && hashes[end] == hash; end++) {
			if (key.equals(array[end]))
				return end;
		}

		// Search for a matching key before the index.
		for (int i = index - 1; i >= 0 && hashes[i] == hash; i--) {
			if (key.equals(array[i]))
				return i;
		}

		// Key not found -- return negative value indicating where a
		// new entry for this key should go.  We use the end of the
		// hash chain to reduce the number of array entries that will
		// need to be copied when inserting.
		return ~end;
	}
	
	/**
	 * Same search as indexOf, for the null element. Null is stored with hash 0, so it shares a run
	 * with any element whose hashCode() is 0.
	 */
	final int indexOfNull() {
		final int N = mSize;

		// Important fast case: if nothing is in here, nothing to look for.
		if (N == 0) {
			return -1;
		}

		int index = ArrayHelpers.binarySearch(hashes, N, 0);

		// If the hash code wasn't found, then we have no entry for this key.
		if (index < 0) {
			return index;
		}

		// If the key at the returned index matches, that's what we want.
		if (null == array[index]) {
			return index;
		}

		// Search for a matching key after the index.
		int end;
		for (end = index + 1; end < N && hashes[end] == 0; end++) {
			if (null == array[end])
				return end;
		}

		// Search for a matching key before the index.
		for (int i = index - 1; i >= 0 && hashes[i] == 0; i--) {
			if (null == array[i])
				return i;
		}

		// Key not found -- return negative value indicating where a
		// new entry for this key should go.  We use the end of the
		// hash chain to reduce the number of array entries that will
		// need to be copied when inserting.
		return ~end;
	}
	
	/**
	 * A cached array is a list node: slot 0 links to the next cached array and slot 1 holds its
	 * matching int[]. Both are cleared before the array is handed out.
	 */
	private void allocArrays(final int size) {
		if (size == 8) {
			synchronized (ArraySet.class) {
				if (baseCache != null) {
					final Object[] array = baseCache;
					this.array = array;
					baseCache = (Object[]) array[0];
					hashes = (int[]) array[1];
					array[1] = array[0] = null;
					baseCacheSize--;
					return;
				}
			}

		} else if (size == 4) {
			synchronized (ArraySet.class) {
				if (smallCache != null) {
					final Object[] array = smallCache;
					this.array = array;
					smallCache = (Object[]) array[0];
					hashes = (int[]) array[1];
					array[1] = array[0] = null;
					smallCacheSize--;
					return;
				}
			}
		}

		hashes = new int[size];
		array = new Object[size];
	}
	
	
	/**
	 * Keeps at most 10 arrays of each size. The caller must stop using both arrays afterwards,
	 * because slots 0 and 1 are overwritten. Slots 2 to size-1 are nulled so the cache holds no
	 * elements.
	 */
	private static void freeArrays(final int[] hashes, final Object[] array, final int size) {
		if (hashes.length == 8) {
			synchronized (ArraySet.class) {
				if (baseCacheSize < 10) {
					array[0] = baseCache;
					array[1] = hashes;
					for (int i = size - 1; i >= 2; i--) {
						array[i] = null;
					}
					baseCache = array;
					baseCacheSize++;
				}
			}
		} else if (hashes.length == 4) {
			synchronized (ArraySet.class) {
				if (smallCacheSize < 10) {
					array[0] = smallCache;
					array[1] = hashes;
					for (int i = size - 1; i >= 2; i--) {
						array[i] = null;
					}
					smallCache = array;
					smallCacheSize++;
				}
			}
		}
	}
	
	/**
	 * Shared by every instance. All access goes through the ArraySet.class lock.
	 */
	static Object[] smallCache;
	static int smallCacheSize;
	static Object[] baseCache;
	static int baseCacheSize;
	
	
	@Override
	public final void clear() {
		if (mSize != 0) {
			freeArrays(hashes, array, mSize);
			hashes = ArrayHelpers.EMPTY_INTS;
			array = ArrayHelpers.EMPTY_OBJECTS;
			mSize = 0;
		}
	}

	@Override
	public final boolean contains(Object key) {
		return key == null ? indexOfNull() >= 0 : indexOf(key, key.hashCode()) >= 0;
	}

	@Override
	public final boolean isEmpty() {
		return mSize <= 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final boolean add(E object) {
		int hash;
		int index;
		if (object == null) {
			hash = 0;
			index = indexOfNull();
		} else {
			hash = object.hashCode();
			index = indexOf(object, hash);
		}
		if (index >= 0) {
			return false;
		}

		index = ~index;
		// Capacity goes 0 -> 4 -> 8 -> 12 -> 18 -> 27.
		if (mSize >= hashes.length) {
			// Grow by half once past 8; otherwise step 4 -> 8.
			final int n = mSize >= 8 ? mSize + (mSize >> 1)
					: mSize >= 4 ? 8 : 4;
			final int[] ohashes = hashes;
			final Object[] oarray = array;
			allocArrays(n);
			if (hashes.length > 0) {
				System.arraycopy(ohashes, 0, hashes, 0, ohashes.length);
				System.arraycopy(oarray, 0, array, 0, oarray.length);
			}
			// The old arrays go back to the cache only after the copy, because freeing them
			// overwrites slots 0 and 1.
			freeArrays(ohashes, oarray, mSize);
		}

		// Shifts the tail right by one to open a slot at index and keep hashes sorted.
		if (index < mSize) {
			System.arraycopy(hashes, index, hashes, index + 1, mSize - index);
			System.arraycopy(array, index, array, index + 1, mSize - index);
		}

		hashes[index] = hash;
		array[index] = object;
		mSize++;
		return true;
	}

	@Override
	public final boolean remove(Object object) {
		final int index = object == null ? indexOfNull() : indexOf(object, object.hashCode());
		if (index >= 0) {
			removeAt(index);
			return true;
		}
		return false;
	}

	/**
	 * Removes the element at the given index.
	 *
	 * @param index The desired index, must be between 0 and {@link #size()}-1.
	 * @return Returns the element that was stored at this index.
	 */
	@SuppressWarnings("unchecked")
	public final E removeAt(int index) {
		final Object old = array[index];
		if (mSize <= 1) {
			// Now empty.
			freeArrays(hashes, array, mSize);
			hashes = ArrayHelpers.EMPTY_INTS;
			array = ArrayHelpers.EMPTY_OBJECTS;
			mSize = 0;
		} else {
			// Shrinks when less than a third of capacity is used. n uses the count before removal:
			// length 24 with mSize 7 gives 8, and length 36 with mSize 10 gives 15.
			if (hashes.length > 8 && mSize < hashes.length / 3) {
				// Shrunk enough to reduce size of arrays.  We don't allow it to
				// shrink smaller than 8.
				final int n = mSize > 8 ? mSize + (mSize >> 1) : 8;
				final int[] ohashes = hashes;
				final Object[] oarray = array;
				allocArrays(n);
				// Decremented before copying, so mSize - index is the number of elements after the
				// removed one.
				mSize--;
				if (index > 0) {
					System.arraycopy(ohashes, 0, hashes, 0, index);
					System.arraycopy(oarray, 0, array, 0, index);
				}
				if (index < mSize) {
					System.arraycopy(ohashes, index + 1, hashes, index, mSize - index);
					System.arraycopy(oarray, index + 1, array, index, mSize - index);
				}
			} else {
				mSize--;
				if (index < mSize) {
					System.arraycopy(hashes, index + 1, hashes, index, mSize - index);
					System.arraycopy(array, index + 1, array, index, mSize - index);
				}
				// Clears the vacated slot so the set keeps no reference to the removed element.
				array[mSize] = null;
			}
		}
		return (E) old;
	}

	@Override
	public final int size() {
		return mSize;
	}

	@Override
	public final Object[] toArray() {
		final Object[] result = new Object[mSize];
		System.arraycopy(array, 0, result, 0, mSize);
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final <T> T[] toArray(T[] array) {
		if (array.length < mSize) {
			// A too-small array is replaced by a new one of the same component type.
			array = (T[]) Array.newInstance(array.getClass().getComponentType(), mSize);
		}
		System.arraycopy(this.array, 0, array, 0, mSize);
		if (array.length > mSize) {
			// A single null marks the end when the given array is longer than the set.
			array[mSize] = null;
		}
		return array;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This implementation returns false if the object is not a set,
	 * or if the sets have different sizes.  Otherwise, for each value in this
	 * set, it checks to make sure the value also exists in the other set.
	 * If any value doesn't exist, the method returns false; otherwise, it
	 * returns true.
	 */
	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		
		if (object instanceof Set) {
			Set<?> set = (Set<?>) object;
			if (size() != set.size()) {
				return false;
			}

			// The other set's contains may reject null or foreign types. Either case counts as not
			// equal.
			try {
				for (int i = 0; i < mSize; i++) {
					if (!set.contains(array[i])) {
						return false;
					}
				}
			} catch (NullPointerException ignored) {
				return false;
			} catch (ClassCastException ignored) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Sum of element hash codes, with null counting as 0, as Set.hashCode requires. Overflow
		// wraps.
		final int[] hashes = this.hashes;
		int result = 0;
		for (int i = 0, s = mSize; i < s; i++) {
			result += hashes[i];
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This implementation composes a string by iterating over its values. If
	 * this set contains itself as a value, the string "(this Set)"
	 * will appear in its place.
	 */
	@Override
	public final String toString() {
		if (isEmpty()) {
			return "{}";
		}

		// Capacity guess of 14 characters per element.
		final StringBuilder buffer = new StringBuilder(mSize * 14);
		buffer.append('{');
		for (int i = 0; i < mSize; i++) {
			if (i > 0) {
				buffer.append(", ");
			}
			Object value = array[i];
			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Set)");
			}
		}
		buffer.append('}');
		return buffer.toString();
	}

	
	ArrayMapBase<E, E> collectionsView;

	
	@Override
	public final Iterator<E> iterator() {
		if (collectionsView == null) {
			// The view is created on first use and reused after that.
			collectionsView = new SetMapAdapter(this);
		}
		return collectionsView.keySet().iterator();
	}

	@Override
	public final boolean containsAll(Collection<?> collection) {
		for (Object o : collection) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final boolean addAll(Collection<? extends E> collection) {
		// added num = collection.size + ArraySet.size
		int N = mSize + collection.size();
		final int[] ohashes = hashes;
		if (ohashes.length < N) {
			final Object[] oarray = array;
			allocArrays(N);
			if (mSize > 0) {
				System.arraycopy(ohashes, 0, hashes, 0, mSize);
				System.arraycopy(oarray, 0, array, 0, mSize);
			}
			freeArrays(ohashes, oarray, mSize);
		}
		boolean isChanged = false;
		for (E e : collection) {
			isChanged |= add(e);
		}
		return isChanged;
	}

	@Override
	public final boolean removeAll(Collection<?> collection) {
		boolean isChanged = false;
		// Stops at nothing; each element of collection is removed if present.
		for (Object o : collection) {
			isChanged |= remove(o);
		}
		return isChanged;
	}

	@Override
	public final boolean retainAll(Collection<?> collection) {
		boolean isChanged = false;
		// Walks backwards so the left shift in removeAt never skips an element not yet checked.
		for (int i = mSize - 1; i >= 0; i--) {
			if (!collection.contains(array[i])) {
				removeAt(i);
				isChanged = true;
			}
		}
		return isChanged;
	}

	/**
	 * Map-style view over an ArraySet in which each element acts as both key and value. Map-only
	 * operations throw.
	 */
	static final class SetMapAdapter extends ArrayMapBase {

		final ArraySet outer;

		SetMapAdapter(ArraySet set) {
			super();
			this.outer = set;
		}

		@Override
		protected final int size2() {
			return outer.mSize;
		}

		@Override
		protected final Object read(int index, int offset) {
			// offset is ignored because key and value are the same element.
			return outer.array[index];
		}

		@Override
		protected final int indexOfKey(Object key) {
			return key == null ? outer.indexOfNull() : outer.indexOf(key, key.hashCode());
		}

		@Override
		protected final int indexOfValue(Object value) {
			return value == null ? outer.indexOfNull() : outer.indexOf(value, value.hashCode());
		}

		@Override
		protected final Map toMap() {
			throw new UnsupportedOperationException("not a map");
		}

		@Override
		protected final void put(Object key, Object value) {
			// value is ignored; only the key is added to the set.
			outer.add(key);
		}

		@Override
		protected final Object write(int index, Object value) {
			throw new UnsupportedOperationException("not a map");
		}

		@Override
		protected final void removeAt(int index) {
			outer.removeAt(index);
		}

		@Override
		protected final void clear2() {
			outer.clear();
		}
	}
}
