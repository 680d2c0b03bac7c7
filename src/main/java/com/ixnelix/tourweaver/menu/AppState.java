package com.ixnelix.tourweaver.menu;

/** Obfuscation flag of FloatingPanel; it holds its neutral value 0 (the normal path). */
public class AppState {
	public static int mode = 0;
}
