/* Stand-in for the platform's CloseCallBack: which plug-in hears that a form closed, and why. */
package kd.bos.form;

public class CloseCallBack {

	private final String className;
	private final String actionId;

	public CloseCallBack(String className, String actionId) {
		this.className = className;
		this.actionId = actionId;
	}

	public String getActionId() {
		return actionId;
	}
}
