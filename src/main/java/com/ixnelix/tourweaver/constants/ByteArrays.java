package com.ixnelix.tourweaver.constants;

/** Stand-in: holder of the embedded image slices, a hidden resource, so every array is null. */
public class ByteArrays {
	public static byte[] first = null;
	public static byte[] second = null;
	public static byte[] third = null;
	public static byte[] fourth = null;
}
