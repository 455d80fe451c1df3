/*
 * A ConcurrentMap that never changes a HashMap once it is published. Each write takes the single
 * lock, copies the current map, applies the change to the copy and then swaps the volatile target
 * reference. Readers take no lock and see whichever whole snapshot was last published, so a read
 * never observes a half-done write. The conditional operations check the snapshot once without
 * locking and again under the lock, because another writer can publish between the two reads.
 * Every write costs a full copy, linear in the map size.
 */
package com.taobao.tae.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CopyOnWriteHashMap<K, V> implements ConcurrentMap<K, V> {

	/**
	 * Replaced, never mutated after assignment; each write builds a new map and publishes it here.
	 */
	private volatile HashMap<K, V> target;

	/**
	 * Serializes writers, so two copies taken from the same snapshot cannot overwrite each other's
	 * change.
	 */
	private final Lock lock = new ReentrantLock();

	public CopyOnWriteHashMap() {
		target = new HashMap<K, V>();
	}

	public CopyOnWriteHashMap(int initialCapacity, float loadFactor) {
		target = new HashMap<K, V>(initialCapacity, loadFactor);
	}

	public CopyOnWriteHashMap(int initialCapacity) {
		target = new HashMap<K, V>(initialCapacity);
	}

	public CopyOnWriteHashMap(Map<? extends K, ? extends V> m) {
		target = new HashMap<K, V>(m);
	}

	private HashMap<K, V> copy() {
		// A fresh default-sized map, so capacity and load factor given to a constructor shape only
		// the first map.
		HashMap<K, V> newmap = new HashMap<K, V>();
		newmap.putAll(target);
		return newmap;
	}

	public V put(K key, V value) {
		lock.lock();
		try {
			final HashMap<K, V> newmap = copy();
			final V old = newmap.put(key, value);
			target = newmap; // volatile write
			return old;
		} finally {
			lock.unlock();
		}
	}

	public V remove(Object key) {
		lock.lock();
		try {
			final HashMap<K, V> newmap = copy();
			final V old = newmap.remove(key);
			target = newmap; // volatile write
			return old;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void putAll(final Map<? extends K, ? extends V> m) {
		lock.lock();
		try {
			final HashMap<K, V> newmap = copy();
			newmap.putAll(m);
			target = newmap; // volatile write
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void clear() {
		lock.lock();
		try {
			// No copy is needed because an empty map is published; readers holding the old
			// snapshot keep their view of it.
			final HashMap<K, V> newmap = new HashMap<K, V>();
			target = newmap; // volatile write
		} finally {
			lock.unlock();
		}
	}

	@Override
	public V putIfAbsent(K key, V value) {
		// A key mapped to null counts as absent here, so its null value gets replaced.
		V old = target.get(key); // volatile read
		if (old != null) {
			return old;
		}
		lock.lock();
		try {
			// Rechecked under the lock because another writer may have added the key since the
			// unlocked read.
			old = target.get(key);
			if (old != null) {
				return old;
			}
			final HashMap<K, V> newmap = copy();
			old = newmap.put(key, value);
			target = newmap; // volatile write
			assert old == null;
			return null;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean remove(Object key, Object value) {
		V old = target.get(key);
		// Matching uses equals on the stored value, so a key stored with null never matches and
		// returns false.
		if (old == null || !old.equals(value)) {
			return false;
		}
		lock.lock();
		try {
			old = target.get(key);
			if (old == null || !old.equals(value)) {
				return false;
			}
			final HashMap<K, V> newmap = copy();
			newmap.remove(key);
			target = newmap; // volatile write
			return true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) {
		V old = target.get(key);
		if (old == null || !old.equals(oldValue)) {
			return false;
		}
		lock.lock();
		try {
			old = target.get(key);
			if (old == null || !old.equals(oldValue)) {
				return false;
			}
			final HashMap<K, V> newmap = copy();
			old = newmap.put(key, newValue);
			assert old.equals(oldValue);
			target = newmap; // volatile write
			return true;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public V replace(K key, V value) {
		// Unlike the other conditional methods this tests containsKey, so a key mapped to null
		// counts as present.
		if (!target.containsKey(key)) {
			return null;
		}
		lock.lock();
		try {
			if (!target.containsKey(key)) {
				return null;
			}
			final HashMap<K, V> newmap = copy();
			V old = newmap.put(key, value);
			assert old != null;
			target = newmap; // volatile write
			return old;
		} finally {
			lock.unlock();
		}
	}

	public Set<K> keySet() {
		// A view of the current snapshot, which no later write mutates, so it does not reflect
		// later puts or removes.
		return Collections.unmodifiableSet(target.keySet());
	}

	public Collection<V> values() {
		return Collections.unmodifiableCollection(target.values());
	}

	public Set<Map.Entry<K, V>> entrySet() {
		// Built from a private copy, so even setValue on an entry changes only that copy and never
		// the published map.
		return Collections.unmodifiableSet(copy().entrySet());
	}

	public int size() {
		return target.size();
	}

	public boolean isEmpty() {
		return target.isEmpty();
	}

	public boolean containsKey(Object key) {
		return target.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return target.containsValue(value);
	}

	@Override
	public V get(Object key) {
		return target.get(key);
	}
}
