/* Stand-in for the platform's ShardingHintContext; nothing is sharded here, so none is made. */
package kd.bos.xdb.hint;

public class ShardingHintContext {

	public void set() {
	}

	public void close() {
	}
}
