/* Stand-in for the platform's QFilter: "=" or "in" on the "id" key or on a field of the row. */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final String property;
	private final String compareType;
	private final Object value;

	public QFilter(String property, String compareType, Object value) {
		this.property = property;
		this.compareType = compareType;
		this.value = value;
	}

	public boolean match(DynamicObject row) {
		Object actual = "id".equals(property) ? row.getPkValue() : row.get(property);
		if (actual instanceof DynamicObject) {
			actual = ((DynamicObject) actual).getPkValue();
		}
		// Every compare type but "in" is tested as equality here; the platform's QFilter also
		// supports ">" and "like".
		if (!"in".equalsIgnoreCase(compareType)) {
			return same(actual, value);
		}
		Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
		for (Object v : values) {
			if (same(actual, v)) {
				return true;
			}
		}
		return false;
	}

	private static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}
}
