/*
 * Registers ProductType instances and looks them up by integer value or by name, building each
 * through the Enumerable constructor. A writer copies both maps, adds the entry and swaps the
 * volatile fields under one lock, so readers take no lock and every map they see is fully built.
 * The two-argument valueOf creates an entry or renames one. valueOf(int) registers an "undefined"
 * entry for an unknown value, and valueOf(String) only finds names already registered.
 */
package com.taobao.tae.common.context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProductType extends Enumerable {
	
	private ProductType(int value, String name) {
		super(value, name);
	}
	private final static Log log = LogFactory
			.getLog(Enumerable.class);

	private static transient volatile Map<Integer, ProductType> allbyvalue = new HashMap<Integer, ProductType>();

	private static transient volatile Map<String, ProductType> allbyname = new HashMap<String, ProductType>();

	private static final Lock lock = new ReentrantLock();

	public static ProductType valueOf(Integer value, String name) {
		Map<Integer, ProductType> allbyvalue_new = null;
		Map<String, ProductType> allbyname_new = null;
		// Lock-free fast path: a hit with the same name returns the existing instance, and a hit
		// with a different name is logged and then replaced below.
		ProductType e = allbyvalue.get(value);
		if (e != null) {
			if (e.name.equals(name)) {
				return e;
			}
			log.warn("Name to be change. value:" + value + ", old name:"
					+ e.name + ", new name:" + name);
		}
		allbyvalue_new = new HashMap<Integer, ProductType>();
		allbyname_new = new HashMap<String, ProductType>();
		e = new ProductType(value, name);
		lock.lock();
		try {
			// Re-check under the lock: if another thread registered the same pair meanwhile, its
			// instance is returned and e is discarded, so callers share one object per pair.
			ProductType current = allbyvalue.get(value);
			if (current != null && current.name.equals(name)) {
				return current;
			}
			// copy-on-write: readers see either the old or the new maps
			allbyvalue_new.putAll(allbyvalue);
			allbyname_new.putAll(allbyname);
			allbyvalue_new.put(value, e);
			allbyname_new.put(name, e);
			allbyvalue = allbyvalue_new;
			allbyname = allbyname_new;
		} finally {
			lock.unlock();
		}
		return e;
	}

	public static ProductType valueOf(int value) {
		ProductType e = allbyvalue.get(value);
		if (e != null)
			return e;
		return valueOf(Integer.valueOf(value), "undefined");
	}

	public static ProductType valueOf(String name) {
		ProductType e = allbyname.get(name);
		if (e != null)
			return e;
		throw new IllegalArgumentException("No enum defined:" + name);
	}
	
	public static ProductType[] values() {
		return allbyvalue.values().toArray(new ProductType[0]);
	}	
}
