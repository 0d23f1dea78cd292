/* Stand-in for the platform's CtPush: the cross-tenant push's own view steps. */
package kd.bos.form.operate;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public class CtPush {

	public static void addPushByBillOption(IFormView view, CtPushArgs args) {
		if (view instanceof IListView) {
			ListShowParameter showParameter = (ListShowParameter) view.getFormShowParameter();
			if (showParameter.getListUserOption() != null && showParameter.getListUserOption().isMergeRow()) {
				args.addCustomParam("botp_pushByBill", String.valueOf(true));
			}
		}
	}

	public static void showReport(IFormView view, CtPushArgs args, CtConvertOperationResult result) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ctbotp_convertreport");
		showParameter.getCustomParams().put("targetentitynumber", args.getTargetEntityNumber());
		showParameter.getCustomParams().put("ctconvertresult", SerializationUtils.toJsonString(result));
		view.showForm(showParameter);
	}
}
