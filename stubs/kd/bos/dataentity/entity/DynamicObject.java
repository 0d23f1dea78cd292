/*
 * Stand-in for the platform's DynamicObject: a data row of one type with a primary key, field
 * values by key (entry rows as lists of rows) and the row it belongs to.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

	private final DynamicObjectType type;
	private final Object pkValue;
	private final Map<String, Object> values = new HashMap<>();
	private DynamicObject parent;

	public DynamicObject(DynamicObjectType type, Object pkValue) {
		this.type = type;
		this.pkValue = pkValue;
	}

	public DynamicObject set(String key, Object value) {
		values.put(key, value);
		return this;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public Object getParent() {
		return parent;
	}

	public void setParent(DynamicObject parent) {
		this.parent = parent;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}
}
