/* Stand-in for the platform's StringUtils: hands on to Apache Commons Lang. */
package kd.bos.dataentity.utils;

public class StringUtils {

	public static boolean isBlank(String s) {
		return org.apache.commons.lang3.StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return org.apache.commons.lang3.StringUtils.isNotBlank(s);
	}

	public static boolean isEmpty(String s) {
		return org.apache.commons.lang3.StringUtils.isEmpty(s);
	}

	public static boolean equals(String a, String b) {
		return org.apache.commons.lang3.StringUtils.equals(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(a, b);
	}
}
