/*
 * Formats parameter maps and keys as readable text for log messages.
 */
package hu.torlarix.register.network.lib;

import java.util.Map;

public class LoggingUtils {
	public static String getHumanReadableParameters(Map<String, Object> params, boolean keysOnly) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if(keysOnly) {
				sb.append("\n - " + toReadable(entry.getKey()));
			} else {
				if (entry.getValue() == null) {
					sb.append("\n" + entry.getKey() + " = @null");
				} else if(entry.getValue().equals("")) {
					sb.append("\n" + entry.getKey() + " = <empty-string>");
				} else {
					sb.append("\n" + entry.getKey() + " = " + entry.getValue());
				}
			}

		}
		return sb.toString();
	}

	/**
	 * Capitalizes the first character and places a space before each later character that is not
	 * lowercase, lowercasing it; underscores then become spaces. For example, "firstName" becomes
	 * "First name" and "user_id" becomes "User  id", with two spaces.
	 */
	public static String toReadable(String string) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			Object item = string.charAt(i);
			if (i == 0) {
				item = Character.toUpperCase((char) item);
			} else {
				if (!Character.isLowerCase((char) item)) {
					item = " " + Character.toLowerCase((char) item);
				}
			}
			sb.append(item);
		}
		return sb.toString().replace("_", " ");
	}
}
