/* Stand-in for the platform's ResManager: every text is served in the language it is written in. */
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String resId, String project, Object... args) {
		return text;
	}
}
