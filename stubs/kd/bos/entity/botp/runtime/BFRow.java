/* Stand-in for the platform's BFRow: a link from a target row to the source row it came from. */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;

public class BFRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BFRowId id;
	private final BFRowId sId;

	public BFRow(BFRowId id, BFRowId sId) {
		this.id = id;
		this.sId = sId;
	}

	public BFRowId getId() {
		return id;
	}

	public BFRowId getSId() {
		return sId;
	}
}
