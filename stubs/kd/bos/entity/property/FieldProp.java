/* Stand-in for the platform's field property. */
package kd.bos.entity.property;

public class FieldProp {

	private final String name;

	public FieldProp(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
