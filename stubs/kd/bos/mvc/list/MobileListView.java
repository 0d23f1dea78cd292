/* Stand-in for the platform's MobileListView. */
package kd.bos.mvc.list;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IMobileView;

public class MobileListView extends ListView implements IMobileView {

	public MobileListView(MainEntityType entityType, ListSelectedRowCollection selectedRows) {
		super(entityType, selectedRows, false);
	}
}
