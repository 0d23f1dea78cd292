/* Stand-in for the platform's EntityMetadataCache: answers from the entity types the host registers. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.botp.runtime.TableDefine;

public class EntityMetadataCache {

	private static final Map<String, MainEntityType> types = new ConcurrentHashMap<>();

	public static void register(MainEntityType type) {
		types.put(type.getName(), type);
	}

	public static MainEntityType getDataEntityType(String entityNumber) {
		return types.get(entityNumber);
	}

	public static TableDefine loadTableDefine(Long tableId) {
		for (MainEntityType type : types.values()) {
			for (EntityType entity : type.getAllEntities().values()) {
				if (entity.getTableId() == tableId) {
					return new TableDefine(type.getName(), tableId);
				}
			}
		}
		return null;
	}

	public static TableDefine loadTableDefine(String entityNumber, String key) {
		EntityType entity = types.get(entityNumber).getAllEntities().get(key);
		return entity == null ? null : new TableDefine(entityNumber, entity.getTableId());
	}

	public static LinkSetElement getLinkSet(String entityNumber) {
		List<LinkEntryType> linkEntries = new ArrayList<>();
		for (EntityType entity : types.get(entityNumber).getAllEntities().values()) {
			if (entity instanceof LinkEntryType) {
				linkEntries.add((LinkEntryType) entity);
			}
		}
		return linkEntries.isEmpty() ? null : new LinkSetElement(linkEntries);
	}
}
