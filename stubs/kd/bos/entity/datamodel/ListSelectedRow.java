/* Stand-in for the platform's ListSelectedRow: one selected bill, entry row or sub-entry row. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {

	private Object primaryKeyValue;
	private String billNo;
	private Object entryPrimaryKeyValue;
	private Object subEntryPrimaryKeyValue;
	private String entryEntityKey;
	private String subEntryEntityKey;
	private long mainOrgId;
	private Object billTypeID;

	private ListSelectedRow() {
	}

	public ListSelectedRow(Object primaryKeyValue, boolean longPrimaryKey) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}

	public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
		this.entryPrimaryKeyValue = entryPrimaryKeyValue;
	}

	public Object getSubEntryPrimaryKeyValue() {
		return subEntryPrimaryKeyValue;
	}

	public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
		this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
	}

	public String getEntryEntityKey() {
		return entryEntityKey;
	}

	public void setEntryEntityKey(String entryEntityKey) {
		this.entryEntityKey = entryEntityKey;
	}

	public String getSubEntryEntityKey() {
		return subEntryEntityKey;
	}

	public void setSubEntryEntityKey(String subEntryEntityKey) {
		this.subEntryEntityKey = subEntryEntityKey;
	}

	public long getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(long mainOrgId) {
		this.mainOrgId = mainOrgId;
	}

	public Object getBillTypeID() {
		return billTypeID;
	}

	public void setBillTypeID(Object billTypeID) {
		this.billTypeID = billTypeID;
	}
}
