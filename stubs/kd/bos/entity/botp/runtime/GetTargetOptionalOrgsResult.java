/* Stand-in for the platform's GetTargetOptionalOrgsResult: the orgs a target may be made in. */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class GetTargetOptionalOrgsResult {

	private final List<Long> orgIds = new ArrayList<>();

	public List<Long> getOrgIds() {
		return orgIds;
	}
}
