/* Stand-in for the platform's CustomParam: the keys of a custom parameter lookup. */
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

public class CustomParam {

	private Set<String> searchKeySet = new HashSet<>();

	public CustomParam() {
	}

	public CustomParam(Set<String> searchKeySet) {
		this.searchKeySet = searchKeySet;
	}

	public Set<String> getSearchKeySet() {
		return searchKeySet;
	}

	public void setSearchKeySet(Set<String> searchKeySet) {
		this.searchKeySet = searchKeySet;
	}
}
