/* Stand-in for the platform's ListUserOption: whether a list merges a bill's entry rows into one. */
package kd.bos.entity.list.option;

public class ListUserOption {

	private boolean mergeRow;

	public boolean isMergeRow() {
		return mergeRow;
	}

	public void setMergeRow(boolean mergeRow) {
		this.mergeRow = mergeRow;
	}
}
