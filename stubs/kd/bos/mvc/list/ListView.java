/* Stand-in for the platform's ListView: a list of one entity's bills with its selection. */
package kd.bos.mvc.list;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

	private final ListSelectedRowCollection selectedRows;
	private int refreshCount;

	public ListView(MainEntityType entityType, ListSelectedRowCollection selectedRows, boolean mergeRow) {
		super(new ListShowParameter(), entityType, null);
		this.selectedRows = selectedRows;
		ListUserOption option = new ListUserOption();
		option.setMergeRow(mergeRow);
		((ListShowParameter) getFormShowParameter()).setListUserOption(option);
	}

	@Override
	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	/**
	 * Refreshing only counts the calls in this stub, where the platform's list reloads its rows.
	 */
	@Override
	public void refresh() {
		refreshCount++;
	}

	public int getRefreshCount() {
		return refreshCount;
	}
}
