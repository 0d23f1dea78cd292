/* Stand-in for the platform's ConvertOpType. */
package kd.bos.entity.botp;

public enum ConvertOpType {
	Push, Draw
}
