/* Stand-in for the platform's BillView: shows one bill. */
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView implements IBillView {

	public BillView(MainEntityType entityType, DynamicObject data) {
		super(new BillShowParameter(), entityType, data);
	}
}
