/* Stand-in for the platform's ShardingHinter: nothing is sharded here. */
package kd.bos.orm.dataentity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.xdb.hint.ShardingHintContext;

public class ShardingHinter {

	public static ShardingHintContext tryHint(IDataEntityType type, Object[] pks) {
		return null;
	}
}
