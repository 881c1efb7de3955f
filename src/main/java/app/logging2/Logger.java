/*
 * Forwards log calls to the Android log, choosing the Log method by a numeric level, and holds a
 * separate level value that is read and written through getLevel and setLevel.
 */
package app.logging2;

import android.util.Log;

import unnamed.LogAppender;

/**
 * Writes log messages to the Android log.
 */
public class Logger implements LogAppender {
	
	private int level = 5;



	@Override
	public void log(String tag, String message, Throwable t, int level) {
		switch(level) {
		// Levels 0 and 1 both go to verbose; any value outside 0 to 5 matches no case and writes
		// nothing.
		case 0:
		case 1:	Log.v(tag, message, t);
					break;
		case 2: Log.d(tag, message, t);
					break;
		case 3:	Log.i(tag, message, t);
					break;
		case 4:	Log.w(tag, message, t);
					break;
		case 5:	Log.e(tag, message, t);
					break;
		}
		
	}



	@Override
	public void setLevel(int level) {
		this.level = level;
		
	}



	@Override
	public int getLevel() {
		return this.level;
	}


}
