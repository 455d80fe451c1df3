/*
 * Keeps a process-wide registry of AbstractType instances, indexed by number and by name, that
 * grows on demand instead of being declared up front. Readers use the two volatile maps without
 * locking. Writers copy both maps under the lock, add the entry and swap the references in, so a
 * reader never sees a half-updated map.
 */
package com.taobao.tae.common.context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractType extends Enumerable {
	private static final Log log = LogFactory.getLog(Enumerable.class);
	
	private static transient volatile Map <Integer, AbstractType> allbyvalue =new HashMap<Integer, AbstractType>() ;
	private static transient volatile Map <String, AbstractType> allbyname = new HashMap<String, AbstractType>();
	private static final Lock lock = new ReentrantLock();
	
	private AbstractType (int value, String name) {
		super(value, name);
	}
	
	/**
	 * Returns the existing entry if both value and name match; otherwise registers a new one in
	 * place of any entry with that value. E.g. after valueOf(5,"a"), a call to valueOf(5,"b") logs
	 * a warning and maps 5 to "b", so valueOf("a") then throws.
	 */
	public static AbstractType valueOf(Integer value, String name) {
		AbstractType e = allbyvalue.get(value);
		if (e != null) {
	    	if (e.name.equals(name)) {
	    		return e;
	    	}
	    	log.warn("Name to be change. value:"+value+", old name:"+e.name+", new name:"+name);
		}
		Map <Integer, AbstractType> allbyvalue_new =new HashMap<Integer, AbstractType>();
		Map <String, AbstractType> allbyname_new =new HashMap<String, AbstractType>();
		e = new AbstractType(value, name);
		lock.lock();
		try {
			allbyvalue_new.putAll(allbyvalue);
			allbyname_new.putAll(allbyname);
			AbstractType old = allbyvalue_new.put(value, e);
			if (old != null && allbyname_new.get(old.name) == old) {
				allbyname_new.remove(old.name);
			}
			allbyname_new.put(name, e);
			allbyvalue = allbyvalue_new;
			allbyname = allbyname_new;
		} finally {
			lock.unlock();
		}
		return e;
	}


	public static AbstractType valueOf(int value) {
		AbstractType e = allbyvalue.get(value);
		if (e != null) {
			return e;
		}
		// An unknown number is registered under the name "undefined".
		return valueOf(value, "undefined");
	}
	
	public static AbstractType valueOf(String name) {
		AbstractType e = allbyname.get(name);
		if (e != null) {
			return e;
		}
		throw new IllegalArgumentException("No enum defined:"+name);
	}
	
	public static AbstractType[] values() {
		return allbyvalue.values().toArray(new AbstractType[0]);
	}
}
