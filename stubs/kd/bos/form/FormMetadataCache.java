/* Stand-in for the platform's FormMetadataCache: a form's config is its entity's, which names the app. */
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class FormMetadataCache {

	public static MainEntityType getFormConfig(String formId) {
		return EntityMetadataCache.getDataEntityType(formId);
	}
}
