/*
 * Provides the key set, values collection and entry set views of an array-backed map. Every view
 * is built on index-based operations that a subclass supplies: size2, read, write, indexOfKey,
 * indexOfValue, put, removeAt, toMap and clear2. The views hold no entries of their own, so each
 * query and mutation goes back to the outer instance. Iterators walk indices 0 through size2()-1,
 * and when one removes an entry it steps its cursor and bound back by one, so iteration continues
 * at the same index against a shorter map. Entry iteration hands out the iterator object itself as
 * the entry, which makes an entry readable only between next() and remove().
 */
package com.cm.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 精简版ArrayMap的集合视图基类（键集、值集合、条目集），底层数组的读写由子类实现。
 */
abstract class ArrayMapBase<K, V> {
    /**
     * Created on the first keySet() call and then reused, so every call returns the same view
     * instance.
     */
    ArrayMapBase<K, V>.KeySetView keySetView;
    ArrayMapBase<K, V>.ValuesView valuesView;
    ArrayMapBase<K, V>.EntrySetView entrySetView;

    protected abstract int size2();

    // j 为 0 时读取键，为 1 时读取值
    protected abstract Object read(int i, int j);

    /**
     * The views treat a negative result as absent and test it only with >= 0.
     */
    protected abstract int indexOfKey(Object obj);

    /**
     * Uses the same convention as indexOfKey: a negative result means the value is absent.
     */
    protected abstract int indexOfValue(Object obj);

    /**
     * EntrySetView.addAll calls this for each entry and detects new keys only by comparing size2()
     * before and after.
     */
    protected abstract void put(K k, V v);

    /**
     * Writes the value at index i; EntryIterator.setValue returns this result unchanged.
     */
    protected abstract V write(int i, V v);

    /**
     * Callers that keep iterating after this call decrement their own index and upper bound by
     * one, treating the map as one entry shorter.
     */
    protected abstract void removeAt(int i);

    /**
     * KeySetView uses the returned Map for its bulk key tests and removals.
     */
    protected abstract Map<K, V> toMap();

    protected abstract void clear2();

    /**
     * Copies one column into a fresh array in index order; offset 0 gives keys and 1 gives values,
     * as read() defines.
     */
    public final Object[] toObjectArray(int offset) {
        int N = size2();
        Object[] result = new Object[N];
        for (int i = 0; i < N; i++) {
            result[i] = read(i, offset);
        }
        return result;
    }

    public final <T> T[] toTypedArray(T[] array, int offset) {
        int N = size2();
        // Follows the Collection.toArray(T[]) contract: the caller's array is reused if it can
        // hold N items, otherwise a new array with the same component type and exact length N is
        // made by reflection.
        T[] result = array.length < N ? (T[]) ((Object[]) Array.newInstance(array.getClass().getComponentType(), N)) : array;
        for (int i = 0; i < N; i++) {
            result[i] = (T) read(i, offset);
        }
        // For example, a caller array of length 5 with N = 3 gets slots 0 to 2 filled and slot 3
        // set to null. An array of length exactly 3, or a newly made one, is returned without that
        // null.
        if (result.length <= N) {
            return result;
        }
        result[N] = null;
        return result;
    }

    /**
     * Applies Set.equals semantics to the views: the same instance, or another Set with equal size
     * whose elements are all contained, counts as equal.
     */
    public static <T> boolean setEquals(Set<T> set, Object object) {
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set<?> set2 = (Set) object;
            try {
                // A NullPointerException or ClassCastException thrown during the comparison is
                // swallowed, and the method falls through to false.
                return set.size() == set2.size() && set.containsAll(set2);
            } catch (NullPointerException e) {
            } catch (ClassCastException e) {
            }
        }
        return false;
    }

    public final Set<K> keySet() {
        if (keySetView == null) {
            keySetView = new KeySetView();
        }
        return keySetView;
    }


    /**
     * Values view over column 1. Lookups and removals go through the value index, and a removal
     * drops the whole entry at that index. Adding values throws UnsupportedOperationException.
     */
    final class ValuesView implements Collection<V> {
        @Override
        public final boolean add(V v) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void clear() {
            ArrayMapBase.this.clear2();
        }

        @Override
        public final boolean contains(Object object) {
            return ArrayMapBase.this.indexOfValue(object) >= 0;
        }

        @Override
        public final boolean containsAll(Collection<?> collection) {
            Iterator<?> it = collection.iterator();
            while (it.hasNext()) {
                if (!contains(it.next())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public final boolean isEmpty() {
            return ArrayMapBase.this.size2() == 0;
        }

        @Override
        public final Iterator<V> iterator() {
            return new ArrayIterator(1);
        }

        @Override
        public final boolean remove(Object object) {
            // Removes only the single entry at the index indexOfValue returns; other entries
            // holding an equal value stay.
            int index = ArrayMapBase.this.indexOfValue(object);
            if (index < 0) {
                return false;
            }
            ArrayMapBase.this.removeAt(index);
            return true;
        }

        @Override
        public final boolean removeAll(Collection<?> collection) {
            int N = ArrayMapBase.this.size2();
            boolean changed = false;
            int i = 0;
            // After removeAt, both i and N are decremented, so the following i++ leaves i on the
            // same slot and the loop bound matches the shrunk size. Example, with removeAt moving
            // later entries down as this rewind expects: values [a,b,c] and collection {a,b}
            // remove index 0 twice, then keep c at index 0.
            while (i < N) {
                if (collection.contains(ArrayMapBase.this.read(i, 1))) {
                    ArrayMapBase.this.removeAt(i);
                    i--;
                    N--;
                    changed = true;
                }
                i++;
            }
            return changed;
        }

        @Override
        public final boolean retainAll(Collection<?> collection) {
            int N = ArrayMapBase.this.size2();
            boolean changed = false;
            int i = 0;
            // Uses the same index rewind as removeAll with the test inverted, so entries whose
            // value is not in the collection are removed.
            while (i < N) {
                if (!collection.contains(ArrayMapBase.this.read(i, 1))) {
                    ArrayMapBase.this.removeAt(i);
                    i--;
                    N--;
                    changed = true;
                }
                i++;
            }
            return changed;
        }

        @Override
        public final int size() {
            return ArrayMapBase.this.size2();
        }

        @Override
        public final Object[] toArray() {
            return ArrayMapBase.this.toObjectArray(1);
        }

        @Override
        public final <T> T[] toArray(T[] tArr) {
            return ArrayMapBase.this.toTypedArray(tArr, 1);
        }
    }


    /**
     * Key view over column 0. Membership and single removal go through indexOfKey, while bulk
     * checks and bulk removals go through the Map returned by toMap().
     */
    final class KeySetView implements Set<K> {
        @Override
        public final boolean add(K arg0) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection<? extends K> arg0) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void clear() {
            ArrayMapBase.this.clear2();
        }

        @Override
        public final boolean contains(Object arg0) {
            return ArrayMapBase.this.indexOfKey(arg0) >= 0;
        }

        @Override
        public final boolean containsAll(Collection<?> arg0) {
            // Each element is checked with containsKey on toMap(), so null and type handling
            // follow that Map's rules.
            Map<K, V> toMap = ArrayMapBase.this.toMap();
            Iterator<?> it = arg0.iterator();
            while (it.hasNext()) {
                if (!toMap.containsKey(it.next())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public final boolean isEmpty() {
            return ArrayMapBase.this.size2() == 0;
        }

        @Override
        public final Iterator<K> iterator() {
            return new ArrayIterator(0);
        }

        @Override
        public final boolean remove(Object arg0) {
            int index = ArrayMapBase.this.indexOfKey(arg0);
            if (index < 0) {
                return false;
            }
            ArrayMapBase.this.removeAt(index);
            return true;
        }

        @Override
        public final boolean removeAll(Collection<?> arg0) {
            // The change is reported by comparing that Map's size before and after removing each
            // element. Argument elements that are absent, or repeated, leave the size unchanged.
            Map<K, V> toMap = ArrayMapBase.this.toMap();
            int start = toMap.size();
            Iterator<?> it = arg0.iterator();
            while (it.hasNext()) {
                toMap.remove(it.next());
            }
            return start != toMap.size();
        }

        @Override
        public final boolean retainAll(Collection<?> arg0) {
            // Removal uses that Map's own key-set iterator, and the returned flag comes from its
            // size difference.
            Map<K, V> toMap = ArrayMapBase.this.toMap();
            int start = toMap.size();
            Iterator<K> it = toMap.keySet().iterator();
            while (it.hasNext()) {
                if (!arg0.contains(it.next())) {
                    it.remove();
                }
            }
            return start != toMap.size();
        }

        @Override
        public final int size() {
            return ArrayMapBase.this.size2();
        }

        @Override
        public final Object[] toArray() {
            return ArrayMapBase.this.toObjectArray(0);
        }

        @Override
        public final <T> T[] toArray(T[] array) {
            return ArrayMapBase.this.toTypedArray(array, 0);
        }

        @Override
        public final boolean equals(Object object) {
            return ArrayMapBase.setEquals(this, object);
        }

        @Override
        public final int hashCode() {
            // Sums the key hash codes, counting null as 0, which is the Set.hashCode rule and
            // keeps it consistent with setEquals. Example: keys with hashes 3 and 5 give 8.
            int result = 0;
            for (int i = ArrayMapBase.this.size2() - 1; i >= 0; i--) {
                Object obj = ArrayMapBase.this.read(i, 0);
                result += obj == null ? 0 : obj.hashCode();
            }
            return result;
        }
    }



    /**
     * Entry view. Membership compares the stored value at the key's index with the entry's value,
     * and addAll writes through put. Single and bulk removal and both toArray forms throw
     * UnsupportedOperationException.
     */
    final class EntrySetView implements Set<Map.Entry<K, V>> {
        @Override
        public final boolean add(Map.Entry<K, V> entry) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection<? extends Map.Entry<K, V>> collection) {
            // Returns true only when size2() grows; putting a new value for an existing key leaves
            // the size unchanged and yields false.
            int N = ArrayMapBase.this.size2();
            for (Map.Entry<? extends K, ? extends V> entry : collection) {
                ArrayMapBase.this.put(entry.getKey(), entry.getValue());
            }
            return N != ArrayMapBase.this.size2();
        }

        @Override
        public final void clear() {
            ArrayMapBase.this.clear2();
        }

        @Override
        public final boolean contains(Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) object;
            // An entry matches only if its key is present and the value stored at that index
            // passes Objects.areEqual against the entry's value.
            int index = ArrayMapBase.this.indexOfKey(entry.getKey());
            if (index < 0) {
                return false;
            }
            return Objects.areEqual(ArrayMapBase.this.read(index, 1), entry.getValue());
        }

        @Override
        public final boolean containsAll(Collection<?> collection) {
            Iterator<?> it = collection.iterator();
            while (it.hasNext()) {
                if (!contains(it.next())) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public final boolean isEmpty() {
            return ArrayMapBase.this.size2() == 0;
        }

        @Override
        public final Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public final boolean remove(Object object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean removeAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean retainAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final int size() {
            return ArrayMapBase.this.size2();
        }

        @Override
        public final Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final <T> T[] toArray(T[] tArr) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean equals(Object object) {
            return ArrayMapBase.setEquals(this, object);
        }

        @Override
        public final int hashCode() {
            // Sums keyHash XOR valueHash over all entries, counting null as 0, which is the
            // Map.Entry hash rule. For example, key hash 6 and value hash 3 contribute 5.
            int result = 0;
            for (int i = ArrayMapBase.this.size2() - 1; i >= 0; i--) {
                Object keyObj = ArrayMapBase.this.read(i, 0);
                Object valueObj = ArrayMapBase.this.read(i, 1);
                result += (keyObj == null ? 0 : keyObj.hashCode()) ^ (valueObj == null ? 0 : valueObj.hashCode());
            }
            return result;
        }
    }


    /**
     * Returns itself from next() as the current Map.Entry, so getKey, getValue, setValue, equals
     * and hashCode all read the slot at index, and a previously returned entry changes meaning
     * after the next call. valid is true only between next() and remove(); outside that window the
     * entry methods throw IllegalStateException. last is fixed at size2()-1 on creation and
     * lowered by one on each remove.
     */
    final class EntryIterator implements Iterator, Map.Entry<K, V> {
        boolean valid = false;
        int last = ArrayMapBase.this.size2() - 1;
        int index = -1;

        EntryIterator() {
        }

        @Override
        public final boolean hasNext() {
            return this.index < this.last;
        }

        @Override
        public final Object next() {
            // Advances before returning, so index starts at -1 and the first next() selects slot
            // 0. Bounds are checked only through hasNext().
            this.index++;
            this.valid = true;
            return this;
        }

        @Override
        public final void remove() {
            if (!this.valid) {
                throw new IllegalStateException();
            }
            // Moving index back makes the next next() land on the same slot, and last shrinks to
            // match the smaller map. Clearing valid makes a second remove() without a next() in
            // between throw.
            ArrayMapBase.this.removeAt(this.index);
            this.index--;
            this.last--;
            this.valid = false;
        }

        @Override
        public final K getKey() {
            if (!this.valid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return (K) ArrayMapBase.this.read(this.index, 0);
        }

        @Override
        public final V getValue() {
            if (!this.valid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return (V) ArrayMapBase.this.read(this.index, 1);
        }

        @Override
        public final V setValue(V value) {
            if (!this.valid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return ArrayMapBase.this.write(this.index, value);
        }

        @Override
        public final boolean equals(Object object) {
            if (this.valid) {
                if (!(object instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry<?, ?> entry = (Map.Entry) object;
                return Objects.areEqual(entry.getKey(), ArrayMapBase.this.read(this.index, 0)) && Objects.areEqual(entry.getValue(), ArrayMapBase.this.read(this.index, 1));
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override
        public final int hashCode() {
            if (this.valid) {
                Object keyObj = ArrayMapBase.this.read(this.index, 0);
                Object valueObj = ArrayMapBase.this.read(this.index, 1);
                return (keyObj == null ? 0 : keyObj.hashCode()) ^ (valueObj != null ? valueObj.hashCode() : 0);
            }
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }

        @Override
        public final String toString() {
            // Throws IllegalStateException through getKey when there is no current entry, for
            // example before the first next() or right after remove().
            return getKey() + "=" + getValue();
        }
    }



    /**
     * Walks one column by index (0 for keys, 1 for values). size is captured on creation and is
     * lowered only by this iterator's own remove().
     */
    final class ArrayIterator<T> implements Iterator<T> {
        final int column;
        boolean canRemove = false;
        int cursor;
        int size;

        ArrayIterator(int column) {
            this.column = column;
            this.size = ArrayMapBase.this.size2();
        }

        @Override
        public final boolean hasNext() {
            return this.cursor < this.size;
        }

        @Override
        public final T next() {
            // Reads before advancing, so cursor points at the next slot to return.
            Object object = ArrayMapBase.this.read(this.cursor, this.column);
            this.cursor++;
            this.canRemove = true;
            return (T) object;
        }

        @Override
        public final void remove() {
            if (!this.canRemove) {
                throw new IllegalStateException();
            }
            // Steps cursor back to the slot just returned and removes that slot; the next next()
            // reads the same index again against a size one smaller. Example: with size 3, two
            // next() calls leave cursor at 2; remove() sets cursor to 1 and size to 2, then
            // removes slot 1.
            this.cursor--;
            this.size--;
            this.canRemove = false;
            ArrayMapBase.this.removeAt(this.cursor);
        }
    }

}
