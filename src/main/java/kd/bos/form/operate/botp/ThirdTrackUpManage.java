/*
 * Adapts a TrackUp for third-party link tracking. When the TrackUp's option marks a third-party
 * lookup, the switches and the bill and entry selection come from the third-party arguments parsed
 * out of that option. Otherwise the TrackUp's own entity and selection are used.
 */
package kd.bos.form.operate.botp;

import kd.bos.entity.botp.LookTrackerArgs;
import kd.bos.entity.botp.ThirdLookTrackerArgs;
import kd.bos.util.botp.ThirdPushUtil;

/**
 * 单据联查，第三方扩展联查
 */
public class ThirdTrackUpManage {

    private TrackUp trackUp;

    public ThirdTrackUpManage(TrackUp trackUp) {
        this.trackUp = trackUp;
    }

    /**
     * 第三方单据联查，参数的简单设置
     */
    public void setThirdTrackParams() {
        // Does nothing unless the option marks a third-party lookup, and also returns without
        // changes when no third-party arguments can be read from it.
        if (ThirdPushUtil.isThirdLookTrack(trackUp.getOption())) {
            ThirdLookTrackerArgs thirdLookTrackerArgs = ThirdPushUtil.getThirdLookTrackArgs(trackUp.getOption());
            // Without parsed arguments the TrackUp keeps its current settings.
            if (thirdLookTrackerArgs == null) return;
            trackUp.setSearchEntry(thirdLookTrackerArgs.isSearchEntry());
            trackUp.setSearchWhole(thirdLookTrackerArgs.isSearchWhole());
            trackUp.setTrackAll(thirdLookTrackerArgs.isTrackAll());
            // The third-party track-check-right flag is what controls whether source-bill rights
            // are checked.
            trackUp.setCheckSrcRight(thirdLookTrackerArgs.isTrackCheckRight());
        }
    }

    /**
     * 获取联查参数
     */
    public LookTrackerArgs getLookTrackParams() {
        LookTrackerArgs lookTrackerArgs = new LookTrackerArgs();
        if (ThirdPushUtil.isThirdLookTrack(trackUp.getOption())) {
            // 第三方单据联查
            ThirdLookTrackerArgs thirdLookTrackerArgs = ThirdPushUtil.getThirdLookTrackArgs(trackUp.getOption());
            // When the option names a third-party lookup but yields no arguments, an empty
            // LookTrackerArgs is returned instead of falling back to the TrackUp's own selection.
            if (thirdLookTrackerArgs == null) return lookTrackerArgs;
            lookTrackerArgs.setEntityNumber(thirdLookTrackerArgs.getEntityNumber());
            lookTrackerArgs.setEntryKey(thirdLookTrackerArgs.getEntryKey());
            lookTrackerArgs.setBillIds(thirdLookTrackerArgs.getBillIds());
            lookTrackerArgs.setEntityIds(thirdLookTrackerArgs.getEntityIds());
        } else {
            // 基础单据联查
            lookTrackerArgs.setEntityNumber(trackUp.getEntityId());
            lookTrackerArgs.setEntryKey(trackUp.getEntryKey());
            lookTrackerArgs.setBillIds(trackUp.getSelectedBillIds());
            lookTrackerArgs.setEntityIds(trackUp.getSelectedEntryIds());
        }
        return lookTrackerArgs;
    }
}
