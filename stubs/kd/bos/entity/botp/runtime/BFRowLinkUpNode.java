/* Stand-in for the platform's BFRowLinkUpNode: a row with the source rows linked to it. */
package kd.bos.entity.botp.runtime;

import java.util.List;
import java.util.Map;

public class BFRowLinkUpNode extends BFRowLinkNode<BFRowLinkUpNode> {

	private static final long serialVersionUID = 1L;

	public BFRowLinkUpNode(BFRowId rowId) {
		super(rowId);
	}

	public Map<BFRowId, BFRowLinkUpNode> getSNodes() {
		return getChildren();
	}

	public List<BFRowLinkUpNode> findAllSourceNodes() {
		return findAll();
	}
}
