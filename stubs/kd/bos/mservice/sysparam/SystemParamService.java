/* Stand-in for the platform's SystemParamService. */
package kd.bos.mservice.sysparam;

public interface SystemParamService {

	Object loadPublicParameterFromCache(String key);
}
