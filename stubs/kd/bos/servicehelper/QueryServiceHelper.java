/* Stand-in for the platform's QueryServiceHelper: flat rows of the selected fields; a reference gives its id. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (DynamicObject bill : BusinessDataServiceHelper.load(entityNumber, selectFields, filters)) {
			DynamicObject row = new DynamicObject(bill.getDynamicObjectType(), bill.getPkValue());
			for (String field : selectFields.split(",")) {
				Object value = "id".equals(field) ? bill.getPkValue() : bill.get(field);
				row.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			}
			rows.add(row);
		}
		return rows;
	}
}
