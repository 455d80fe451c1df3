/*
 * Registers UseType instances by integer value and by name, using the same copy-and-swap scheme
 * over two volatile maps as ProductType, so lookups take no lock. The two-argument valueOf returns
 * a matching entry or replaces it. valueOf(int) registers an "undefined" entry for an unknown
 * value, and valueOf(String) throws IllegalArgumentException for an unknown name.
 */
package com.taobao.tae.common.context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UseType extends Enumerable {

	private UseType(int value, String name) {
		super(value, name);
	}
	private final static Log log = LogFactory
			.getLog(Enumerable.class);

	private static transient volatile Map<Integer, UseType> allbyvalue = new HashMap<Integer, UseType>();

	private static transient volatile Map<String, UseType> allbyname = new HashMap<String, UseType>();

	private static final Lock lock = new ReentrantLock();

	public static UseType valueOf(Integer value, String name) {
		Map<Integer, UseType> allbyvalue_new = null;
		Map<String, UseType> allbyname_new = null;
		UseType e = allbyvalue.get(value);
		if (e != null) {
			if (e.name.equals(name)) {
				return e;
			}
			log.warn("Name to be change. value:" + value + ", old name:"
					+ e.name + ", new name:" + name);
		}
		allbyvalue_new = new HashMap<Integer, UseType>();
		allbyname_new = new HashMap<String, UseType>();
		e = new UseType(value, name);
		lock.lock();
		// No re-check happens here, so two threads that both miss the fast path for the same pair
		// each install a new instance, and the later swap is the one kept.
		try {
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

	public static UseType valueOf(int value) {
		UseType e = allbyvalue.get(value);
		if (e != null)
			return e;
		// An unknown value is registered rather than rejected: valueOf(7) creates and keeps the
		// entry (7, "undefined").
		return valueOf(Integer.valueOf(value), "undefined");
	}

	public static UseType valueOf(String name) {
		UseType e = allbyname.get(name);
		if (e != null)
			return e;
		throw new IllegalArgumentException("No enum defined:" + name);
	}
	
	public static UseType[] values() {
		return allbyvalue.values().toArray(new UseType[0]);
	}	
}
