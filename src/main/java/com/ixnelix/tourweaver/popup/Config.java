package com.ixnelix.tourweaver.popup;

/** Obfuscation flag of InteractivePanel; it holds its neutral value false (the normal path). */
public class Config {
	public static boolean altFlow = false;
}
