/* Stand-in for the platform's ListShowParameter. */
package kd.bos.list;

import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

	private ListUserOption listUserOption;

	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}
}
