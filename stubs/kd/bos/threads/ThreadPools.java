/* Stand-in for the platform's ThreadPools: fixed executors of daemon threads. */
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

	public static ThreadPool newFixedThreadPool(String name, int size) {
		ExecutorService executor = Executors.newFixedThreadPool(size, task -> {
			Thread thread = new Thread(task, name);
			thread.setDaemon(true);
			return thread;
		});
		return executor::execute;
	}
}
