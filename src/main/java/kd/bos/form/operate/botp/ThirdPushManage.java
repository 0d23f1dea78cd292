/*
 * Adapts a Push for third-party pushes. setThirdPushParams() reads the third-party push arguments
 * from the Push's option once, before the routes are loaded; the route filter then keeps only the
 * target bills they allow, and the push dialog receives them among its custom parameters. Without
 * third-party arguments every target is allowed and nothing changes.
 */
package kd.bos.form.operate.botp;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.util.botp.ThirdPushUtil;

/**
 * 单据下推，第三方扩展下推
 */
public class ThirdPushManage {

	private Push push;

	/**
	 * Stays null when the option carries no third-party push arguments.
	 */
	private List<String> targetBills;

	public ThirdPushManage(Push push) {
		this.push = push;
	}

	/**
	 * 读取第三方下推参数
	 */
	public void setThirdPushParams() {
		targetBills = ThirdPushUtil.getThirdPushArgs(push.getOption());
	}

	/**
	 * 传递第三方下推参数到下推界面
	 */
	public void setThirdPushParams(FormShowParameter showParameter) {
		if (targetBills != null) {
			showParameter.getCustomParams().put(ThirdPushUtil.THIRD_PUSH_ARGS, SerializationUtils.toJsonString(targetBills));
		}
	}

	/**
	 * Whether the third party allows pushing to this target bill.
	 */
	public boolean isAllowTargetBill(String targetEntityNumber) {
		return targetBills == null || targetBills.contains(targetEntityNumber);
	}
}
