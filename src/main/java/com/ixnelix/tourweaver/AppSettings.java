package com.ixnelix.tourweaver;

/**
 * Settings of the viewer, read as static fields. Markup is read plain (its
 * scramble key is hidden); the edition is the blank constant.
 */
public class AppSettings {

	public static boolean plainData = true;

	public static String dataMode = null;

	public static String variant = "";

	public static String language = null;

	public static boolean offline = false;
}
