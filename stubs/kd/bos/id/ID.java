/* Stand-in for the platform's ID generator: unique longs within this process. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {

	private static final AtomicLong next = new AtomicLong(System.currentTimeMillis() << 8);

	public static long genLongId() {
		return next.incrementAndGet();
	}
}
