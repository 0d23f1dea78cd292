/* Stand-in for the platform's IBillModel: the data of the bill a view shows. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IBillModel {

	Object getPKValue();

	MainEntityType getDataEntityType();

	Object getValue(String key);

	DynamicObject getEntryRowEntity(String entryKey, int row);
}
