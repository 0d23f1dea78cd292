/* Stand-in for the platform's EntryGrid: an entry's grid with the rows ticked in it. */
package kd.bos.form.control;

public class EntryGrid {

	private final int[] selectRows;

	public EntryGrid(int... selectRows) {
		this.selectRows = selectRows;
	}

	public int[] getSelectRows() {
		return selectRows;
	}
}
