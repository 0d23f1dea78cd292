/* Stand-in for the platform's SourceRowReport: why one source row was not converted. */
package kd.bos.entity.botp.runtime;

public class SourceRowReport {

	private String failMessage;

	public String getFailMessage() {
		return failMessage;
	}
}
