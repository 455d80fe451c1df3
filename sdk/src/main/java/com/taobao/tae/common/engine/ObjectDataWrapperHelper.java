/*
 * Builds ObjectDataWrapper objects of one named type from maps of field values, one wrapper per
 * map. There are overloads for a single map, an array, a list and a set, and the three collection
 * forms each delegate to the single-map form.
 */
package com.taobao.tae.common.engine;

import com.taobao.hsf.ndi.model.ObjectDataWrapper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns maps of field values (from PHP arrays) into HSF data wrappers of a class the caller lacks.
 */
public final class ObjectDataWrapperHelper {

	private ObjectDataWrapperHelper() {
	}

	public static ObjectDataWrapper toObjectDataWrapper(String type, Map<?, ?> fields) {
		ObjectDataWrapper wrapper = new ObjectDataWrapper(type);
		for (Map.Entry<?, ?> field : fields.entrySet()) {
			// Keys become field names through String.valueOf, so a numeric key 1 gives field "1"
			// and a null key gives "null". Values are passed as they are.
			wrapper.setField(String.valueOf(field.getKey()), field.getValue());
		}
		return wrapper;
	}

	public static ObjectDataWrapper[] toObjectDataWrapper(String type, Map<?, ?>[] fieldsArray) {
		ObjectDataWrapper[] wrappers = new ObjectDataWrapper[fieldsArray.length];
		for (int i = 0; i < fieldsArray.length; i++) {
			wrappers[i] = toObjectDataWrapper(type, fieldsArray[i]);
		}
		return wrappers;
	}

	public static List<ObjectDataWrapper> toObjectDataWrapper(String type, List<?> fieldsList) {
		List<ObjectDataWrapper> wrappers = new ArrayList<ObjectDataWrapper>(fieldsList.size());
		for (Object fields : fieldsList) {
			// Each element is cast to Map, so a list holding anything else throws
			// ClassCastException. The result keeps the input order.
			wrappers.add(toObjectDataWrapper(type, (Map<?, ?>) fields));
		}
		return wrappers;
	}

	public static Set<ObjectDataWrapper> toObjectDataWrapper(String type, Set<?> fieldsSet) {
		// Wrappers are added in the input set's iteration order, and LinkedHashSet keeps that
		// order.
		Set<ObjectDataWrapper> wrappers = new LinkedHashSet<ObjectDataWrapper>();
		for (Object fields : fieldsSet) {
			wrappers.add(toObjectDataWrapper(type, (Map<?, ?>) fields));
		}
		return wrappers;
	}
}
