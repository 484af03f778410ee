/*
 * A HashMap whose put ignores null values, returning null and keeping any existing mapping.
 */
package hu.torlarix.register.util;

import java.util.HashMap;

public class NonNullMap<K, M> extends HashMap {

	@Override
	public Object put(Object key, Object value) {
		if (value != null) {
			return super.put(key, value);
		} else {
			return null;
		}
	}
	
}
