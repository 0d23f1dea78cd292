/* Stand-in for the platform's IFormView. */
package kd.bos.form;

import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

	IBillModel getModel();

	void showTipNotification(String msg);

	void showErrorNotification(String msg);

	void showForm(FormShowParameter parameter);

	FormShowParameter getFormShowParameter();

	Object getControl(String key);

	<T> T getService(Class<T> type);

	String getPageId();

	void showOperationResult(OperationResult result);
}
