/* Stand-in for the platform's ServiceFactory: this process's implementation of each service. */
package kd.bos.service;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.botp.BFTrackerService;
import kd.bos.service.botp.BFTrackerServiceImpl;
import kd.bos.service.botp.ConvertService;
import kd.bos.service.botp.ConvertServiceImpl;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ServiceFactory {

	private static final Map<Class<?>, Object> services = new LinkedHashMap<>();

	static {
		services.put(ConvertService.class, new ConvertServiceImpl());
		services.put(BFTrackerService.class, new BFTrackerServiceImpl());
		services.put(PermissionService.class, (PermissionService) PermissionServiceHelper::matchDataRule);
		services.put(SystemParamService.class, (SystemParamService) SystemParamServiceHelper::loadPublicParameter);
	}

	public static <T> T getService(Class<T> type) {
		return type.cast(services.get(type));
	}

	/** The service whose interface has this simple name. */
	public static Object getService(String serviceName) {
		for (Map.Entry<Class<?>, Object> service : services.entrySet()) {
			if (service.getKey().getSimpleName().equals(serviceName)) {
				return service.getValue();
			}
		}
		throw new IllegalArgumentException("no service " + serviceName);
	}
}
