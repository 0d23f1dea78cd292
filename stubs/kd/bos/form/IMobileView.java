/* Stand-in for the platform's IMobileView marker. */
package kd.bos.form;

public interface IMobileView {
}
