/* Stand-in for the platform's ConvertResultMutex: the source bills a pushed target holds locked. */
package kd.bos.entity.botp;

import java.util.Set;

public class ConvertResultMutex {

	private final String srcEntityNumber;
	private final Set<String> srcBillIds;

	public ConvertResultMutex(String srcEntityNumber, Set<String> srcBillIds) {
		this.srcEntityNumber = srcEntityNumber;
		this.srcBillIds = srcBillIds;
	}
}
