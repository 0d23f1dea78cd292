/* Stand-in for the platform's TableDefine: the table of an entity or entry. */
package kd.bos.entity.botp.runtime;

public class TableDefine {

	private final String entityNumber;
	private final long tableId;

	public TableDefine(String entityNumber, long tableId) {
		this.entityNumber = entityNumber;
		this.tableId = tableId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public long getTableId() {
		return tableId;
	}
}
