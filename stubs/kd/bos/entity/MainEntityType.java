/*
 * Stand-in for the platform's MainEntityType: a form's main entity with its app, display name,
 * "id" long primary key, main-org field, fields, entries (itself among them) and rights control.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;

public class MainEntityType extends EntityType {

	private final String appId;
	private final String displayName;
	private final String mainOrg;
	private final LongProp primaryKey = new LongProp("id");
	private final Map<String, FieldProp> properties = new LinkedHashMap<>();
	private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
	private PermissionControlType permissionControlType = new PermissionControlType(false, null, null, null);

	public MainEntityType(String name, String appId, String displayName, long tableId, String mainOrg,
			String... fields) {
		super(name, tableId);
		this.appId = appId;
		this.displayName = displayName;
		this.mainOrg = mainOrg;
		allEntities.put(name, this);
		for (String field : fields) {
			properties.put(field, new FieldProp(field));
		}
	}

	public MainEntityType addEntity(EntityType entity) {
		allEntities.put(entity.getName(), entity);
		return this;
	}

	public String getAppId() {
		return appId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMainOrg() {
		return mainOrg;
	}

	public LongProp getPrimaryKey() {
		return primaryKey;
	}

	public FieldProp findProperty(String name) {
		return properties.get(name);
	}

	public Map<String, EntityType> getAllEntities() {
		return allEntities;
	}

	public PermissionControlType getPermissionControlType() {
		return permissionControlType;
	}

	public void setPermissionControlType(PermissionControlType permissionControlType) {
		this.permissionControlType = permissionControlType;
	}
}
