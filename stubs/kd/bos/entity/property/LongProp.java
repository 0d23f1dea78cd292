/* Stand-in for the platform's LongProp: a field of long values. */
package kd.bos.entity.property;

public class LongProp extends FieldProp {

	public LongProp(String name) {
		super(name);
	}
}
