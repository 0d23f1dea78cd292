/* Stand-in for the platform's PushArgs. */
package kd.bos.entity.botp.runtime;

public class PushArgs extends AbstractConvertServiceArgs {

	private String appId;
	private boolean hasRight;
	private boolean buildConvReport;
	private boolean hidePushForm;
	private OpInfo opInfo;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public void setBuildConvReport(boolean buildConvReport) {
		this.buildConvReport = buildConvReport;
	}

	public boolean isHidePushForm() {
		return hidePushForm;
	}

	public void setHidePushForm(boolean hidePushForm) {
		this.hidePushForm = hidePushForm;
	}

	public void setOpInfo(OpInfo opInfo) {
		this.opInfo = opInfo;
	}
}
