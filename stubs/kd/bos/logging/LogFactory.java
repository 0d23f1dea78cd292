/* Stand-in for the platform's LogFactory: hands on to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

	public static Log getLog(Class<?> type) {
		Logger logger = Logger.getLogger(type.getName());
		return new Log() {
			@Override
			public void error(Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

			@Override
			public void error(String msg, Throwable e) {
				logger.log(Level.SEVERE, msg, e);
			}

			@Override
			public void info(String msg) {
				logger.info(msg);
			}
		};
	}
}
