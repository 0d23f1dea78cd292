/* Stand-in for the platform's DynamicObjectType: the named type of a data row. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

	private final String name;

	public DynamicObjectType(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
