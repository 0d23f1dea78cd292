/* Stand-in for the platform's IBillView. */
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
