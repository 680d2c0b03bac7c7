/*
 * Runs script statements as reflective calls on the main window's SceneViewer. inputScript splits
 * the statements, runStatement parses a name and its literals, toValue types each literal, and
 * convert fits them to a public method's parameters. autoPanScene is not invoked; it is queued on
 * the PlayController as an AutoPan task. As a loader listener, it loops the first audio entry it
 * can load once loading is ready, unless setHasBgSound turned sound off.
 */
package com.ixnelix.tourweaver;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.sound.sampled.AudioSystem;

import com.ixnelix.tourweaver.invoke.AutoPan;
import com.ixnelix.tourweaver.menu.MenuHost;
import com.ixnelix.tourweaver.menu.PopupMenu;
import com.ixnelix.tourweaver.parse.Element;
import com.ixnelix.tourweaver.parse.Log;
import com.ixnelix.tourweaver.popup.SceneViewer;
import com.ixnelix.tourweaver.popup.TourPanel;

/**
 * Registers the tour's components by name, closes their open menus and runs
 * scripts: statements "method(arg, ...)" separated by ';', each calling the
 * public method of that name on the panorama viewer. It also plays the tour's
 * background sound.
 */
public class ActionController implements PlayerEvent {

	/**
	 * When true, TourPlayer's setWindowBounds and getWindowBounds skip their null checks.
	 */
	public static boolean skipChecks = false;

	PlayerModel model;
	PlayController playController;
	ViewManager viewManager;
	Applet applet;
	/**
	 * playing turns true only in stateChanged on STATE_READY with a clip present; until then
	 * hasBgSound is just stored.
	 */
	boolean hasBgSound = true;
	AudioClip bgSound;
	boolean playing;
	Hashtable components = new Hashtable();

	public ActionController(PlayerModel model, PlayController playController, ViewManager viewManager) {
		this.model = model;
		this.playController = playController;
		this.viewManager = viewManager;
	}

	public void setApplet(Applet applet) {
		this.applet = applet;
	}

	public synchronized void setHasBgSound(boolean hasBgSound) {
		this.hasBgSound = hasBgSound;
		if (bgSound == null || !playing)
			return;
		if (hasBgSound)
			bgSound.loop();
		else
			bgSound.stop();
	}

	public void registerComponent(Component c) {
		// Unnamed components are skipped; a later component with the same name replaces the
		// earlier one.
		if (c.getName() != null)
			components.put(c.getName(), c);
	}

	public void removeListbox() {
		for (Enumeration e = components.elements(); e.hasMoreElements();) {
			Object c = e.nextElement();
			if (!(c instanceof MenuHost) || c == viewManager.getMainWindow())
				continue;
			PopupMenu menu = ((MenuHost) c).getPopup();
			if (menu != null)
				menu.hide();
		}
	}

	public void inputScript(String script) {
		if (script == null)
			return;
		// Empty statements are dropped, so "a(1);;b(2)" runs two calls; a failed statement is
		// logged and the rest still run.
		StringTokenizer statements = new StringTokenizer(script, ";");
		while (statements.hasMoreTokens()) {
			String statement = statements.nextToken().trim();
			if (statement.length() > 0 && !runStatement(statement))
				Log.warn(this, statement);
		}
	}

	private boolean runStatement(String statement) {
		TourPanel window = viewManager.getMainWindow();
		SceneViewer viewer = window == null ? null : window.getMainComponent();
		int open = statement.indexOf('(');
		int close = statement.lastIndexOf(')');
		// The argument list runs from the first '(' to the last ')'; no viewer yet, an empty name
		// or no closing ')' fails the statement.
		if (viewer == null || open <= 0 || close < open)
			return false;
		String name = statement.substring(0, open).trim();
		StringTokenizer tokens = new StringTokenizer(statement.substring(open + 1, close), ",");
		Object[] args = new Object[tokens.countTokens()];
		for (int i = 0; i < args.length; i++)
			args[i] = toValue(tokens.nextToken().trim());
		Method[] methods = viewer.getClass().getMethods();
		// Pass 0 takes exact fits and pass 1 widens, so "f(3)" prefers an int overload over a
		// double or String one; within a pass the first match in getMethods order wins.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < methods.length; i++) {
				Class[] types = methods[i].getParameterTypes();
				Object[] values = methods[i].getName().equals(name) ? convert(types, args, pass == 1) : null;
				if (values == null)
					continue;
				if (name.equals("autoPanScene")) {
					// Mode is 0 when the matched overload takes an int first, else 1.
					int mode = types[0] == int.class ? 0 : 1;
					playController.addTask(new AutoPan(viewer, ((Number) values[0]).doubleValue(),
							((Number) values[1]).doubleValue(), ((Number) values[2]).doubleValue(), viewer.getName(), mode));
					return true;
				}
				try {
					methods[i].invoke(viewer, values);
					return true;
				} catch (Exception e) {
					Log.error(this, String.valueOf(e));
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * "42" gives an Integer, "2.5" and "3000000000" (beyond int) give a Double, and "abc" stays a
	 * String.
	 */
	private static Object toValue(String s) {
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
		}
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
		}
		return s;
	}

	// The arguments as the parameter types take them; numbers widen to double
	// and to String only when widen is set. Null when they don't fit.
	private static Object[] convert(Class[] types, Object[] args, boolean widen) {
		if (types.length != args.length)
			return null;
		Object[] values = new Object[args.length];
		for (int i = 0; i < types.length; i++) {
			// Example: [Integer 3, "x"] against (double, String) fails the strict pass and gives
			// [3.0, "x"] when widening.
			boolean number = args[i] instanceof Number;
			if (types[i] == int.class && args[i] instanceof Integer)
				values[i] = args[i];
			else if (types[i] == double.class && (args[i] instanceof Double || widen && number))
				values[i] = Double.valueOf(((Number) args[i]).doubleValue());
			else if (types[i] == String.class && (!number || widen))
				values[i] = String.valueOf(args[i]);
			else
				return null;
		}
		return values;
	}

	public synchronized void stateChanged(int state, int percent) {
		// The clip starts only if dataLoaded set it before STATE_READY arrives.
		if (state != ResourceManager.STATE_READY || bgSound == null)
			return;
		playing = true;
		if (hasBgSound)
			bgSound.loop();
	}

	public void markupLoaded(Element root) {
	}

	public void imageLoaded(Image image, String name) {
	}

	public synchronized void dataLoaded(byte[] data, String name) {
		if (applet == null || bgSound != null)
			return;
		try {
			// Non-audio entries make this probe throw and are dropped before any file is written;
			// the temporary file exists because getAudioClip takes a URL.
			AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
			File file = File.createTempFile("sound", null);
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			bgSound = applet.getAudioClip(file.toURI().toURL());
		} catch (Exception e) {
			return;
		}
	}
}
