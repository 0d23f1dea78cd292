/* Stand-in for the platform's BFRowId: a bill's row, as main table id, bill id and entry row id (0 for the bill). */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.Objects;

public class BFRowId implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Long mainTableId;
	private final Long billId;
	private final Long entryId;

	public BFRowId(Long mainTableId, Long billId, Long entryId) {
		this.mainTableId = mainTableId;
		this.billId = billId;
		this.entryId = entryId;
	}

	public Long getMainTableId() {
		return mainTableId;
	}

	public Long getBillId() {
		return billId;
	}

	public Long getEntryId() {
		return entryId;
	}

	public boolean sameBill(BFRowId other) {
		return mainTableId.equals(other.mainTableId) && billId.equals(other.billId);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BFRowId && sameBill((BFRowId) obj) && Objects.equals(entryId, ((BFRowId) obj).entryId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mainTableId, billId, entryId);
	}

	@Override
	public String toString() {
		return mainTableId + "/" + billId + "/" + entryId;
	}
}
