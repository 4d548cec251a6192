/*
 * Declares NONE as 0, and when the class initializes, compiles a character class matching any of -
 * _ . / ; :.
 */
package app.text;

import java.util.regex.Pattern;

public class SeparatorPatterns {
	public static final int NONE = 0;

	static {
		Pattern.compile("[-_./;:]");
	}
}
