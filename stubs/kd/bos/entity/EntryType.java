/* Stand-in for the platform's EntryType. */
package kd.bos.entity;

public class EntryType extends EntityType {

	public EntryType(String name, long tableId) {
		super(name, tableId);
	}
}
