/* Stand-in for the platform's BusinessDataServiceHelper: bills stored in memory per entity, in the order saved. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	private static final Map<String, Map<String, DynamicObject>> store = new ConcurrentHashMap<>();

	public static void save(DynamicObject bill) {
		store.computeIfAbsent(bill.getDynamicObjectType().getName(), k -> Collections.synchronizedMap(new LinkedHashMap<>()))
				.put(String.valueOf(bill.getPkValue()), bill);
	}

	/**
	 * selectFields is ignored and the saved objects themselves come back; the platform loads only
	 * the selected fields into new objects.
	 */
	public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters) {
		List<DynamicObject> rows = new ArrayList<>();
		for (DynamicObject bill : new ArrayList<>(store.getOrDefault(entityNumber, new HashMap<>()).values())) {
			boolean match = true;
			for (QFilter filter : filters) {
				match &= filter.match(bill);
			}
			if (match) {
				rows.add(bill);
			}
		}
		return rows.toArray(new DynamicObject[0]);
	}

	public static DynamicObject loadSingleFromCache(Object pk, MainEntityType type) {
		return store.getOrDefault(type.getName(), new HashMap<>()).get(String.valueOf(pk));
	}
}
