/* Stand-in for the platform's BaseShowParameter: opens one basedata record. */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
