/* Stand-in for the platform's ThirdLookTrackerArgs: a trace that a third party asks for, with its switches. */
package kd.bos.entity.botp;

public class ThirdLookTrackerArgs extends LookTrackerArgs {

	private boolean searchEntry;
	private boolean searchWhole;
	private boolean trackAll;
	private boolean trackCheckRight;

	public boolean isSearchEntry() {
		return searchEntry;
	}

	public boolean isSearchWhole() {
		return searchWhole;
	}

	public boolean isTrackAll() {
		return trackAll;
	}

	public boolean isTrackCheckRight() {
		return trackCheckRight;
	}
}
