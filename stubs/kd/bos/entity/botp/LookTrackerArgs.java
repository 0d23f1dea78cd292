/* Stand-in for the platform's LookTrackerArgs: which bills or entry rows a trace starts from. */
package kd.bos.entity.botp;

import java.util.HashSet;
import java.util.Set;

public class LookTrackerArgs {

	private String entityNumber;
	private String entryKey;
	private Set<Long> billIds = new HashSet<>();
	private Set<Long> entityIds = new HashSet<>();

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getEntryKey() {
		return entryKey;
	}

	public void setEntryKey(String entryKey) {
		this.entryKey = entryKey;
	}

	public Set<Long> getBillIds() {
		return billIds;
	}

	public void setBillIds(Set<Long> billIds) {
		this.billIds = billIds;
	}

	public Set<Long> getEntityIds() {
		return entityIds;
	}

	public void setEntityIds(Set<Long> entityIds) {
		this.entityIds = entityIds;
	}
}
