/* Stand-in for the platform's LinkEntryType. */
package kd.bos.entity;

public class LinkEntryType extends EntryType {

	public LinkEntryType(String name, long tableId) {
		super(name, tableId);
	}
}
