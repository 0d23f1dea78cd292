/* Stand-in for the platform's BasedataEntityType. */
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

	public BasedataEntityType(String name, String appId, String displayName, long tableId, String... fields) {
		super(name, appId, displayName, tableId, null, fields);
	}
}
