/* Stand-in for the platform's DispatchServiceHelper: every app's services run in this process. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.service.ServiceFactory;

public class DispatchServiceHelper {

	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
		Object service = ServiceFactory.getService(serviceName);
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
				try {
					return method.invoke(service, args);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
							: new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException("no method " + serviceName + "." + methodName);
	}
}
