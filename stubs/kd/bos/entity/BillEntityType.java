/* Stand-in for the platform's BillEntityType: a main entity with bill-number and bill-type fields. */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

	private final String billNo;
	private final String billType;

	public BillEntityType(String name, String appId, String displayName, long tableId, String mainOrg,
			String billNo, String billType, String... fields) {
		super(name, appId, displayName, tableId, mainOrg, fields);
		this.billNo = billNo;
		this.billType = billType;
	}

	public String getBillNo() {
		return billNo;
	}

	public String getBillType() {
		return billType;
	}
}
