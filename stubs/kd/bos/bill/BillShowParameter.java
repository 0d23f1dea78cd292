/* Stand-in for the platform's BillShowParameter: opens one bill, new from a cached page or by id. */
package kd.bos.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

	private OperationStatus status;
	private String cachePageId;
	private Object pkId;
	private boolean hasRight;
	private final List<String> custPlugins = new ArrayList<>();

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public void setCachePageId(String cachePageId) {
		this.cachePageId = cachePageId;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public void addCustPlugin(String className) {
		custPlugins.add(className);
	}
}
