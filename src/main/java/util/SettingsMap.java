/*
 * Stores named settings in a Hashtable. Each typed getter returns the stored value only when it
 * has the expected type. When the name is absent or holds another type, the getter returns the
 * default, because the failed cast is caught.
 */
package util;

import java.util.Hashtable;

/**
 * A string - object map. The object could return value either without casting or using one of data type accessors,
 * such as {@link #getIntOr(String, int)}.
 */
public class SettingsMap {

	private Hashtable values;

	public SettingsMap() {
		super();
		values = new Hashtable();
	}

	public SettingsMap setValue(final String name, final Object value) {
		// Hashtable rejects null names and values with NullPointerException, so a setting cannot
		// be cleared by storing null.
		values.put(name, value);
		return this;
	}

	public Object getValueOr(final String name, final Object defaultValue) {
		final Object ret = (Object) values.get(name);
		return ret != null ? ret : defaultValue;
	}

	public SettingsMap setString(final String name, final String value) {
		values.put(name, value);
		return this;
	}

	public String getStringOr(final String name, final String defaultValue) {
		final Object ret = (Object) values.get(name);
		String val = defaultValue;
		if (ret != null) {
			try {
				val = (String) ret;
			} catch (final ClassCastException e) {
			}
		}
		return val;
	}

	public SettingsMap setBoolean(final String name, final boolean value) {
		values.put(name, new Boolean(value));
		return this;
	}

	public boolean getBooleanOr(final String name, final boolean defaultValue) {
		final Object ret = (Object) values.get(name);
		boolean val = defaultValue;
		if (ret != null) {
			try {
				val = ((Boolean) ret).booleanValue();
			} catch (final ClassCastException e) {
			}
		}
		return val;
	}

	public int getIntOr(final String name, final int defaultValue) {
		final Object ret = (Object) values.get(name);
		int val = defaultValue;
		if (ret != null) {
			try {
				// Only an Integer is read: after setString("port", "80"), getIntOr("port", 8080)
				// returns 8080 because the cast fails.
				val = ((Integer) ret).intValue();
			} catch (final ClassCastException e) {
			}
		}
		return val;
	}

}
