/* Stand-in for the platform's LinkSetElement: the link entries through which an entity is traced. */
package kd.bos.entity;

import java.util.List;

public class LinkSetElement {

	private final List<LinkEntryType> linkEntries;

	public LinkSetElement(List<LinkEntryType> linkEntries) {
		this.linkEntries = linkEntries;
	}

	public List<LinkEntryType> getLinkEntries() {
		return linkEntries;
	}
}
