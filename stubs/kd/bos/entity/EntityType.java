/* Stand-in for the platform's EntityType: an entity or entry with its own table. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

	private final long tableId;

	public EntityType(String name, long tableId) {
		super(name);
		this.tableId = tableId;
	}

	public long getTableId() {
		return tableId;
	}
}
