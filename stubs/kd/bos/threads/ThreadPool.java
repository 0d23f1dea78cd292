/* Stand-in for the platform's ThreadPool. */
package kd.bos.threads;

public interface ThreadPool {

	void execute(Runnable task);
}
