/* Stand-in for the platform's OpenStyle: how a form is shown. */
package kd.bos.form;

public class OpenStyle {

	private ShowType showType;
	private StyleCss inlineStyleCss;

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public StyleCss getInlineStyleCss() {
		return inlineStyleCss;
	}

	public void setInlineStyleCss(StyleCss inlineStyleCss) {
		this.inlineStyleCss = inlineStyleCss;
	}
}
