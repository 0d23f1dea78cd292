/* Stand-in for the platform's MobileBaseShowParameter. */
package kd.bos.base;

import kd.bos.bill.MobileBillShowParameter;

public class MobileBaseShowParameter extends MobileBillShowParameter {
}
