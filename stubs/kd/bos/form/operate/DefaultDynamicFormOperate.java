/*
 * Stand-in for the platform's DefaultDynamicFormOperate: a form operation on a view. execute runs
 * it as the form engine does: beforeInvokeOperation, then invokeOperation and afterInvokeOperation.
 */
package kd.bos.form.operate;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

public class DefaultDynamicFormOperate {

	private IFormView view;
	private String entityId;
	private String operateKey;
	private String operateName;
	private String type;
	private OperateOption option = OperateOption.create();
	private Map<String, Object> initParams;

	public void setView(IFormView view, String entityId) {
		this.view = view;
		this.entityId = entityId;
	}

	public void setOperate(String operateKey, String operateName, String type) {
		this.operateKey = operateKey;
		this.operateName = operateName;
		this.type = type;
	}

	public void initialize(Map<String, Object> initParams) {
		this.initParams = initParams;
	}

	public OperationResult execute() {
		OperationResult result = new OperationResult();
		if (!beforeInvokeOperation(result)) {
			return result;
		}
		result = invokeOperation();
		afterInvokeOperation(result);
		return result;
	}

	protected boolean beforeInvokeOperation(OperationResult result) {
		return true;
	}

	protected OperationResult invokeOperation() {
		return null;
	}

	protected void afterInvokeOperation(OperationResult result) {
	}

	public IFormView getView() {
		return view;
	}

	public String getEntityId() {
		return entityId;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public String getOperateName() {
		return operateName;
	}

	public String getType() {
		return type;
	}

	public OperateOption getOption() {
		return option;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return view instanceof IListView ? ((IListView) view).getSelectedRows() : new ListSelectedRowCollection();
	}
}
