/*
 * Loads and initialises every compiled class under the directory holding TourDataStore, each on
 * its own daemon thread. Each class gets up to 10 seconds, so a hanging static initialiser fails
 * the test rather than stalling it. The sorted set of failing classes must be exactly the two
 * listed.
 */
package com.ixnelix.tourweaver;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ClassInitTest {

	/**
	 * Builds dotted names from the directory path and strips the 6-character ".class" suffix;
	 * nested classes come out as names containing $.
	 */
	static void collect(File dir, String pkg, List names) {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			String n = files[i].getName();
			if (files[i].isDirectory()) {
				collect(files[i], pkg + n + ".", names);
			} else if (n.endsWith(".class")) {
				names.add(pkg + n.substring(0, n.length() - 6));
			}
		}
	}

	// Every class initialises, but Messages and StringResources, whose bundle's class name is hidden.
	@Test
	public void everyClassInitialises() throws Exception {
		// Needs the classes to lie in a directory, since listFiles is called on this location.
		File root = new File(TourDataStore.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List names = new ArrayList();
		collect(root, "", names);
		// Fails early if the root held too few classes to be the real build output.
		assertTrue(names.size() > 100);
		final ClassLoader loader = getClass().getClassLoader();
		List failed = new ArrayList();
		for (int i = 0; i < names.size(); i++) {
			final String name = (String) names.get(i);
			final Throwable[] error = new Throwable[1];
			Thread t = new Thread() {
				public void run() {
					try {
						Class.forName(name, true, loader);
					} catch (Throwable e) {
						error[0] = e;
					}
				}
			};
			t.setDaemon(true);
			t.start();
			t.join(10000);
			if (t.isAlive()) {
				fail("hangs: " + name);
			}
			if (error[0] != null) {
				failed.add(name + " " + error[0].getClass().getName());
			}
		}
		// Sorting with a TreeSet makes the check independent of the order files are listed in.
		assertEquals("[com.ixnelix.tourweaver.a.StringResources java.lang.NoClassDefFoundError, "
				+ "com.ixnelix.tourweaver.strings.Messages java.lang.NoClassDefFoundError]",
				new java.util.TreeSet(failed).toString());
	}
}
