/* Stand-in for the platform's FormShowParameter: what a form is opened with. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {

	private String formId;
	private final OpenStyle openStyle = new OpenStyle();
	private final Map<String, Object> customParams = new HashMap<>();
	private String caption;
	private CloseCallBack closeCallBack;
	private boolean showTitle;
	private String pageId;
	private String checkRightAppId;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getCheckRightAppId() {
		return checkRightAppId;
	}
}
