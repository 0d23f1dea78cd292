/* Stand-in for the platform's BFRowLinkDownNode: a row with the target rows linked to it. */
package kd.bos.entity.botp.runtime;

import java.util.List;
import java.util.Map;

public class BFRowLinkDownNode extends BFRowLinkNode<BFRowLinkDownNode> {

	private static final long serialVersionUID = 1L;

	public BFRowLinkDownNode(BFRowId rowId) {
		super(rowId);
	}

	public Map<BFRowId, BFRowLinkDownNode> getTNodes() {
		return getChildren();
	}

	public List<BFRowLinkDownNode> findAllChildNodes() {
		return findAll();
	}
}
