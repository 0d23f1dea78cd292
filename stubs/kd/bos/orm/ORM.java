/* Stand-in for the platform's ORM: entity types come from EntityMetadataCache. */
package kd.bos.orm;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;

public class ORM {

	public static ORM create() {
		return new ORM();
	}

	public IDataEntityType getDataEntityType(String entityNumber) {
		return EntityMetadataCache.getDataEntityType(entityNumber);
	}
}
