package com.ixnelix.tourweaver.resource;

/** Stand-in: holder of the embedded loading image's first slice, a hidden resource, so the array is null. */
public class ResourceHolder {
	public static byte[] imageBytes = null;
}
