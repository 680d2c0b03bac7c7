package com.ixnelix.tourweaver.menu;

/** Obfuscation flags of the menu classes; they hold their neutral value 0 (the normal path). */
public class Config {
	public static int t = 0;
	public static int flowFlag = 0;
}
