/*
 * Stand-in for the platform's BFRowComparator: orders link rows from the first source on, by how
 * many rows of the list stand above each; rows that link in a cycle cannot be ordered.
 */
package kd.bos.entity.botp.runtime;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class BFRowComparator implements Comparator<BFRow> {

	private final Map<BFRow, Integer> levels = new IdentityHashMap<>();

	public BFRowComparator(List<BFRow> rows) {
		for (BFRow row : rows) {
			levels.put(row, level(rows, row, rows.size()));
		}
	}

	private static int level(List<BFRow> rows, BFRow row, int limit) {
		if (limit < 0) {
			throw new IllegalArgumentException("link rows form a cycle");
		}
		for (BFRow up : rows) {
			if (up.getId().sameBill(row.getSId())) {
				return 1 + level(rows, up, limit - 1);
			}
		}
		return 0;
	}

	@Override
	public int compare(BFRow a, BFRow b) {
		int byLevel = Integer.compare(levels.get(a), levels.get(b));
		return byLevel != 0 ? byLevel : Long.compare(a.getId().getBillId(), b.getId().getBillId());
	}
}
