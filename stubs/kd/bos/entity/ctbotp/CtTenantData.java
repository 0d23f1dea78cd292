/* Stand-in for the platform's CtTenantData: a cross-tenant route registered for an entity. */
package kd.bos.entity.ctbotp;

public class CtTenantData {
}
