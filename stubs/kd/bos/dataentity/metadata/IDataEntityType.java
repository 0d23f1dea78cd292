/* Stand-in for the platform's IDataEntityType. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

	String getName();
}
