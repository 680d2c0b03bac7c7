/*
 * Makes no difference between levels: each method prints one line to standard output, and the
 * overloads taking a source print its string form directly followed by the message, with no
 * separator.
 */
package com.ixnelix.tourweaver.parse;

/** The viewer's log: one line on standard output a call. */
public class Log {

	public static void error(String s) {
		System.out.println(s);
	}

	public static void error(Object source, String s) {
		System.out.println(source + s);
	}

	public static void warn(String s) {
		System.out.println(s);
	}

	public static void warn(Object source, String s) {
		System.out.println(source + s);
	}

	public static void debug(Object source, String s) {
		System.out.println(source + s);
	}

	public static void log(Object source, String s) {
		System.out.println(source + s);
	}

	public static void info(Object s) {
		System.out.println(s);
	}
}
