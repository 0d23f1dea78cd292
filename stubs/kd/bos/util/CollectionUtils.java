/* Stand-in for the platform's CollectionUtils: hands on to Apache Commons Collections. */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> c) {
		return org.apache.commons.collections4.CollectionUtils.isEmpty(c);
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return org.apache.commons.collections4.CollectionUtils.isNotEmpty(c);
	}
}
