/* Stand-in for the platform's SubEntryType. */
package kd.bos.entity;

public class SubEntryType extends EntryType {

	public SubEntryType(String name, long tableId) {
		super(name, tableId);
	}
}
