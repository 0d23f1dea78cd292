/* Stand-in for the platform's MobileFormShowParameter. */
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
