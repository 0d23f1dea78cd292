/* Stand-in for the platform's SourceBillReport: why one source bill was not converted. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class SourceBillReport {

	private Object billId;
	private final List<String> failMessages = new ArrayList<>();
	private final List<SourceRowReport> linkEntityRowReports = new ArrayList<>();

	private SourceBillReport() {
	}

	public SourceBillReport(Object billId, String failMessage) {
		this.billId = billId;
		failMessages.add(failMessage);
	}

	public List<String> getFailMessages() {
		return failMessages;
	}

	public List<SourceRowReport> getLinkEntityRowReports() {
		return linkEntityRowReports;
	}
}
