/* Stand-in for the platform's link tree node: a row and the rows linked to it, one level further. */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BFRowLinkNode<N extends BFRowLinkNode<N>> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final BFRowId rowId;
	private final Map<BFRowId, N> children = new LinkedHashMap<>();

	public BFRowLinkNode(BFRowId rowId) {
		this.rowId = rowId;
	}

	public BFRowId getRowId() {
		return rowId;
	}

	public Map<BFRowId, N> getChildren() {
		return children;
	}

	/** Every node below this one, at every level. */
	public List<N> findAll() {
		List<N> all = new ArrayList<>();
		for (N child : children.values()) {
			all.add(child);
			all.addAll(child.findAll());
		}
		return all;
	}
}
