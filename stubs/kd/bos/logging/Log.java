/* Stand-in for the platform's Log. */
package kd.bos.logging;

public interface Log {

	void error(Throwable e);

	void error(String msg, Throwable e);

	void info(String msg);
}
