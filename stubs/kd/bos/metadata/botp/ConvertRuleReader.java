/* Stand-in for the platform's ConvertRuleReader: reads the rule store. */
package kd.bos.metadata.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.ConvertRuleCache;

public class ConvertRuleReader {

	public ConvertRuleMetadata loadMeta(String id, boolean runtime) {
		return (ConvertRuleMetadata) ConvertRuleCache.loadRule(id);
	}

	public List<ConvertRuleMetadata> batchLoadMeta(String[] ids, boolean runtime) {
		List<ConvertRuleMetadata> metas = new ArrayList<>();
		for (String id : ids) {
			ConvertRuleMetadata meta = loadMeta(id, runtime);
			if (meta != null) {
				metas.add(meta);
			}
		}
		return metas;
	}

	public List<ConvertRuleMetadata> loadMetas(String sourceEntityNumber, String targetEntityNumber) {
		return ConvertRuleCache.find(sourceEntityNumber, targetEntityNumber, false);
	}
}
