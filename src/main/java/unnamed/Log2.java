/*
 * Static logging front end that fans each message out to every LogAppender in one shared Vector.
 * Levels are ints from 0 (ALL) to 5 (ERROR); the level-named helpers use 1 through 5 and all
 * funnel into dispatch.
 */
package unnamed;

import java.util.Vector;

public class Log2 {

	/**
	 * Shared by every caller in the process; appenders receive messages in the order they were
	 * added.
	 */
	private static Vector appenders = new Vector();

	
	/**
	 * Logs at debug level the milliseconds since start; with start 1000 and a current time of 1250
	 * the message is "< name.fn {250}".
	 */
	public static void logElapsed(String name, String functionName, long start) {
		debug("< " + name + "." + functionName + " {" + (System.currentTimeMillis() - start) + "}");
	}

	/**
	 * The level is set on the appender before it is stored; adding the same appender twice makes
	 * it receive each message twice.
	 */
	public static void addAppender(LogAppender appender, int level) {
		appender.setLevel(level);
		appenders.addElement(appender);
	}

	public static void removeAppender(LogAppender appender) {
		appenders.removeElement(appender);
	}

	public static String levelName(int level) {
		switch (level) {
			case 0:
				return "ALL";
			case 1:
				return "TRACE";
			case 2:
				return "DEBUG";
			case 3:
				return "INFO";
			case 4:
				return "WARN";
			case 5:
				return "ERROR";
			default:
				return "UNKNOWN";
		}
	}

	/**
	 * True if at least one appender's level is at or below the given one; with appenders at 3 and
	 * 5, level 4 is enabled and 2 is not, and with no appenders nothing is.
	 */
	public static boolean isLevelEnabled(int level) {
		for (int i = 0; i < appenders.size(); ++i) {
			LogAppender appender = (LogAppender) appenders.elementAt(i);
			if (appender.getLevel() <= level) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTraceEnabled() {
		return isLevelEnabled(1);
	}

	public static void trace(String message) {
		logAtLevel(message, null, 1);
	}

	public static void debug(String message) {
		debug("", message, null);
	}

	public static void debug(String module, String message) {
		debug(module, message, null);
	}

	public static void debug(String message, Throwable t) {
		dispatch("", message, t, 2);
	}

	public static void debug(String module, String message, Throwable t) {
		dispatch(module, message, t, 2);
	}

	public static void info(String message) {
		info(message, null);
	}

	public static void info(String message, Throwable t) {
		logAtLevel(message, t, 3);
	}

	public static void warn(String message) {
		warn(message, null);
	}

	public static void warn(String message, Throwable t) {
		logAtLevel(message, t, 4);
	}

	public static void error(String message) {
		error(message, null);
	}

	public static void error(String message, Throwable t) {
		logAtLevel(message, t, 5);
	}

	public static void logAtLevel(String message, Throwable t, int level) {
		dispatch("", message, t, level);
	}

	/**
	 * No level check happens here; every appender receives every message together with its level.
	 */
	public static void dispatch(String module, String message,
			Throwable t, int level) {
		for (int i = 0; i < appenders.size(); ++i) {
			LogAppender appender = (LogAppender) appenders.elementAt(i);
			appender.log(module, message, t, level);
		}
	}
}
