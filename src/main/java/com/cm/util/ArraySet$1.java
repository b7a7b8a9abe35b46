package com.cm.util;

import java.util.Map;

/**
 * Map-style view over an ArraySet in which each element acts as both key and value. Map-only
 * operations throw.
 */
final class ArraySet$1 extends ArrayMapBase {

	final ArraySet outer;

	ArraySet$1(ArraySet set) {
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
