/*
 * Stand-in for the platform's FormView: a page with its show parameter, page cache, controls and
 * the bill data it shows, which keeps all that it is asked to show for the host to read.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.id.ID;

public class FormView implements IFormView, IBillModel, IPageCache {

	private final String pageId = String.valueOf(ID.genLongId());
	private final FormShowParameter formShowParameter;
	private final MainEntityType entityType;
	private final DynamicObject data;
	private final Map<String, Object> controls = new HashMap<>();
	private final Map<String, String> pageCache = new HashMap<>();
	private final List<FormShowParameter> shownForms = new ArrayList<>();
	private final List<String> tips = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();
	private final List<OperationResult> results = new ArrayList<>();

	public FormView(FormShowParameter formShowParameter, MainEntityType entityType, DynamicObject data) {
		this.formShowParameter = formShowParameter;
		this.entityType = entityType;
		this.data = data;
	}

	@Override
	public IBillModel getModel() {
		return this;
	}

	@Override
	public Object getPKValue() {
		return data == null ? null : data.getPkValue();
	}

	@Override
	public MainEntityType getDataEntityType() {
		return entityType;
	}

	@Override
	public Object getValue(String key) {
		return data.get(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public DynamicObject getEntryRowEntity(String entryKey, int row) {
		return ((List<DynamicObject>) data.get(entryKey)).get(row);
	}

	/**
	 * A tip or error is only added to a list here for the host to read, unlike the platform's
	 * view, which shows it on the user's page.
	 */
	@Override
	public void showTipNotification(String msg) {
		tips.add(msg);
	}

	@Override
	public void showErrorNotification(String msg) {
		errors.add(msg);
	}

	/**
	 * The form is only recorded in this stub; the platform's view opens it for the user.
	 */
	@Override
	public void showForm(FormShowParameter parameter) {
		shownForms.add(parameter);
	}

	@Override
	public void showOperationResult(OperationResult result) {
		results.add(result);
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return formShowParameter;
	}

	public void addControl(String key, Object control) {
		controls.put(key, control);
	}

	@Override
	public Object getControl(String key) {
		return controls.get(key);
	}

	@Override
	public <T> T getService(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : null;
	}

	@Override
	public String getPageId() {
		return pageId;
	}

	@Override
	public void put(String key, String value) {
		pageCache.put(key, value);
	}

	@Override
	public String get(String key) {
		return pageCache.get(key);
	}

	public List<FormShowParameter> getShownForms() {
		return shownForms;
	}

	public List<String> getTips() {
		return tips;
	}

	public List<String> getErrors() {
		return errors;
	}

	public List<OperationResult> getResults() {
		return results;
	}
}
