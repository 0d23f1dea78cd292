/* Stand-in for the platform's MobileBillView. */
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IMobileView;

public class MobileBillView extends BillView implements IMobileView {

	public MobileBillView(MainEntityType entityType, DynamicObject data) {
		super(entityType, data);
	}
}
