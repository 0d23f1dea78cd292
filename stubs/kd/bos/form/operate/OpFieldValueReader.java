/* Stand-in for the platform's OpFieldValueReader: reads field values that a view already holds. */
package kd.bos.form.operate;

import kd.bos.bill.IBillView;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

public class OpFieldValueReader {

	private final IFormView view;

	private OpFieldValueReader(IFormView view) {
		this.view = view;
	}

	public static OpFieldValueReader get(IFormView view) {
		return new OpFieldValueReader(view);
	}

	public String getBillNo(Object billId) {
		if (view instanceof IListView) {
			for (ListSelectedRow row : ((IListView) view).getSelectedRows()) {
				if (billId.equals(row.getPrimaryKeyValue())) {
					return row.getBillNo();
				}
			}
		} else if (view instanceof IBillView) {
			IBillModel model = view.getModel();
			if (billId.equals(model.getPKValue()) && model.getDataEntityType() instanceof BillEntityType) {
				return (String) model.getValue(((BillEntityType) model.getDataEntityType()).getBillNo());
			}
		}
		return null;
	}
}
