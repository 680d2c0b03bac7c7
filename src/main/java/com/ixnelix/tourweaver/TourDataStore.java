/*
 * Keeps a tour's panoramas, layers, scenes and extras in name-keyed Hashtables, and panoNames
 * records the order in which panoramas were added so names can be stepped through cyclically.
 * Adding a scene resolves each link endpoint to a stored panorama and attaches a link built by the
 * static transition factories, so panoramas and the listener must be in place before scenes are
 * added. Settings are created lazily and receive the same listener. Most methods read
 * ActionController.skipChecks: when it is false, the null guards, wrap-arounds and full loops run;
 * when it is true, they are bypassed and several loops stop after one element.
 */
package com.ixnelix.tourweaver;

import com.ixnelix.tourweaver.data.CubeTransition;
import com.ixnelix.tourweaver.data.Endpoint;
import com.ixnelix.tourweaver.data.FadeTransition;
import com.ixnelix.tourweaver.data.LinkBase;
import com.ixnelix.tourweaver.data.LinkEndpoint;
import com.ixnelix.tourweaver.data.Layer;
import com.ixnelix.tourweaver.data.NamedElement;
import com.ixnelix.tourweaver.data.Panorama;
import com.ixnelix.tourweaver.data.PlaceholderLink;
import com.ixnelix.tourweaver.data.Position;
import com.ixnelix.tourweaver.data.Scene;
import com.ixnelix.tourweaver.data.SlideTransition;
import com.ixnelix.tourweaver.data.TourCallback;
import com.ixnelix.tourweaver.data.TourExtra;
import com.ixnelix.tourweaver.data.TourSettings;
import com.ixnelix.tourweaver.data.Transition;
import com.ixnelix.tourweaver.data.TransitionLink;
import com.ixnelix.tourweaver.data.ZoomTransition;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TourDataStore {

	/**
	 * Keyed by getName(); findPano and the alias-based setters instead scan the values for a
	 * matching alias.
	 */
	Hashtable panos = new Hashtable();
	Hashtable layers = new Hashtable();
	Hashtable scenes = new Hashtable();
	TourSettings settings;
	/**
	 * Settings, scenes and endpoints copy this when they are created or added, so a later
	 * setListener call does not reach them.
	 */
	TourCallback listener = null;
	// 存储名字信息的数组
	Vector panoNames = new Vector();
	Hashtable extras = new Hashtable();
	/**
	 * Lookup keys used by getLayer and the transition factories, filled once by the static
	 * initializer.
	 */
	private static String[] strings;

	static {
		strings = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode("")
		};
	}

	// Each character is XORed with a repeating five-value key
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 18;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

	public void dispose() {
		// Layers are disposed first, then the labeled block switches the same enumeration to the
		// panoramas; scenes and extras are not disposed here.
		final boolean skip = ActionController.skipChecks;
		Enumeration enumeration = layers.elements();
		layerPass:
		{
			while (enumeration.hasMoreElements()) {
				((Layer) enumeration.nextElement()).dispose();
				if (skip) {
					break layerPass;
				}
			}
			enumeration = panos.elements();
		}
		while (enumeration.hasMoreElements()) {
			((Panorama) enumeration.nextElement()).dispose();
			if (skip) {
				break;
			}
		}
	}

	public void setListener(final TourCallback listener) {
		this.listener = listener;
	}

	public int getPanoCount() {
		return panos.size();
	}

	public int getLayerCount() {
		return layers.size();
	}

	public String getPrevName(final String name) {
		// With names [a, b, c], getPrevName("a") gives -1, which wraps to 2 and returns "c"; an
		// unknown name gives -2 and also wraps to the last entry. With no names stored, elementAt
		// receives -1 and throws.
		int index = panoNames.indexOf(name) - 1;
		if (!ActionController.skipChecks) {
			if (index < 0) {
				index = panoNames.size() - 1;
			}
		}
		return (String) panoNames.elementAt(index);
	}

	public String getNextName(final String name) {
		// getNextName("c") gives 3, which wraps to 0 and returns "a"; an unknown name gives -1 +
		// 1, so the first entry.
		int index = panoNames.indexOf(name) + 1;
		if (!ActionController.skipChecks) {
			if (index >= panoNames.size()) {
				index = 0;
			}
		}
		return (String) panoNames.elementAt(index);
	}

	public Layer getFirstLayer() {
		// Hashtable order is unspecified, so this is an arbitrary layer, or null when none has
		// been added.
		final Enumeration enumeration = layers.elements();
		Object first = enumeration;
		if (!ActionController.skipChecks) {
			if (!enumeration.hasMoreElements()) {
				return null;
			}
			first = enumeration.nextElement();
		}
		return (Layer) first;
	}

	public TourSettings getSettings() {
		// The settings object is built on the first request and handed whatever listener is set at
		// that moment.
		TourSettings tourSettings = settings;
		if (!ActionController.skipChecks) {
			if (tourSettings == null) {
				settings = new TourSettings();
				settings.setCallback(listener);
			}
			tourSettings = settings;
		}
		return tourSettings;
	}

	public void addPano(final Panorama panorama) {
		// A duplicate name replaces the map entry but is appended to panoNames again, so prev/next
		// stepping visits it twice.
		panos.put(panorama.getName(), panorama);
		panoNames.addElement(panorama.getName());
	}

	public void addScene(final Scene scene) {
		scene.setCallback(listener);
		initScene(scene);
		scenes.put(scene.getName(), scene);
	}

	/**
	 * Builds a PlaceholderLink using the shared settings when there is no peer, or when both
	 * endpoints resolved to the same Position object (including both null). Otherwise it returns
	 * createLink from the endpoint's position to the peer's with all parameters zero, which is
	 * null if the peer's transition type is unrecognised.
	 */
	private LinkBase buildLink(final LinkEndpoint linkEndpoint, final LinkEndpoint peer) {
		final boolean skip = ActionController.skipChecks;
		LinkBase link = null;
		Endpoint endpoint = peer;
	placeholder:
		{
			if (!skip) {
				if (endpoint == null) {
					break placeholder;
				}
				endpoint = linkEndpoint;
			}
			Position start = endpoint.getPosition();
			Position end = peer.getPosition();
			if (!skip) {
				if (start == end) {
					break placeholder;
				}
				start = linkEndpoint.getPosition();
				end = peer.getPosition();
			}
			if (!skip) {
				if (start == end) {
					return link;
				}
				start = linkEndpoint.getPosition();
				end = peer.getPosition();
			}
			return createLink(start, end, listener, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		}
		link = new PlaceholderLink();
		((PlaceholderLink) link).setSettings(this.getSettings());
		return link;
	}

	public void initScene(final Scene scene) {
		final boolean skip = ActionController.skipChecks;
		final Enumeration endpoints = scene.getEndpoints();
		while (endpoints.hasMoreElements()) {
			final LinkEndpoint endpoint = (LinkEndpoint) endpoints.nextElement();
			// Positions are resolved now, so an unknown target name leaves a null position. The
			// peer is refreshed too because buildLink compares both positions.
			endpoint.setPosition(this.getPano(endpoint.getTargetName()));
			final LinkEndpoint peer = (LinkEndpoint) endpoint.getPeer();
			if (peer != null) {
				peer.setPosition(this.getPano(peer.getTargetName()));
			}
			endpoint.setLink(this.buildLink(endpoint, peer));
			endpoint.setCallback(this.listener);
			if (skip) {
				break;
			}
		}
	}

	public Scene getScene(final String name) {
		Object found = name;
		// A null name returns null before the lookup, since Hashtable.get throws on a null key.
		if (!ActionController.skipChecks) {
			if (found == null) {
				return null;
			}
			found = scenes.get(name);
		}
		return (Scene) found;
	}

	public void addLayer(final Layer layer) {
		layers.put(layer.getName(), layer);
	}

	public Enumeration panoElements() {
		return panos.elements();
	}

	public Enumeration layerElements() {
		return layers.elements();
	}

	public Enumeration sceneElements() {
		return scenes.elements();
	}

	public Layer getLayer(String name) {
		final boolean skip = ActionController.skipChecks;
		Object found = name;
		// A null name falls back to a fixed key from the string table; an unknown name returns
		// null.
		if (!skip) {
			if (found == null) {
				name = strings[1];
			}
			found = layers.get(name);
		}
		if (!skip) {
			if (found == null) {
				return null;
			}
		}
		return (Layer) found;
	}

	/**
	 * Returns the first layer holding an item whose id equals itemId, and items with a null id are
	 * skipped. If several layers hold that id, Hashtable order decides which one is found.
	 * layerLoop runs once per layer and is left by the break after the item scan.
	 */
	public Layer findLayerByItem(final String itemId) {
		final boolean skip = ActionController.skipChecks;
		final Enumeration layerList = layerElements();
		while (layerList.hasMoreElements()) {
			Object current = layerList.nextElement();
		layerLoop:
			while (true) {
				final Layer layer = (Layer) current;
				final Enumeration items = layer.getItems();
				while (items.hasMoreElements()) {
					final String id = ((NamedElement) items.nextElement()).getId();
					current = id;
					if (skip) {
						continue layerLoop;
					}
					if (id != null && id.equals(itemId)) {
						return layer;
					}
				}
				if (skip) {
					return null;
				}
				break;
			}
		}
		return null;
	}

	public Panorama getPano(final String name) {
		Object found = name;
		// As in getScene, a null name short-circuits to null, and an unknown name also yields
		// null.
		if (!ActionController.skipChecks) {
			if (found == null) {
				return null;
			}
			found = panos.get(name);
		}
		return (Panorama) found;
	}

	public Scene findSceneContaining(final String panoName) {
		final boolean skip = ActionController.skipChecks;
		findPano(panoName);
		// Returns the first scene, in Hashtable order, whose contains reports the name, or null.
		final Enumeration sceneList = scenes.elements();
		while (sceneList.hasMoreElements()) {
			final Scene scene = (Scene) sceneList.nextElement();
			if (skip) {
				return scene;
			}
			if (scene.contains(panoName)) {
				return scene;
			}
		}
		return null;
	}

	public Panorama findPano(final String alias) {
		final boolean skip = ActionController.skipChecks;
		// Matching is by alias through a linear scan of all panoramas; panoramas with a null alias
		// are skipped.
		if (alias == null) {
			return null;
		}
		final Enumeration panoList = panoElements();
		while (panoList.hasMoreElements()) {
			final Panorama panorama = (Panorama) panoList.nextElement();
			final String panoAlias = panorama.getAlias();
			if (skip || panoAlias != null) {
				if (panoAlias.equals(alias)) {
					return panorama;
				}
			}
			if (skip) {
				break;
			}
		}
		return null;
	}

	public void setPanoPosition(final int x, final int y, final int width, final int height, final String alias) {
		final Panorama pano = findPano(alias);
		// An unknown alias makes the call a no-op; otherwise both the offset and the view size are
		// applied.
		if (!ActionController.skipChecks) {
			if (pano == null) {
				return;
			}
			pano.setOffset(x, y);
		}
		pano.setViewSize(width, height);
	}

	public void updatePanoImage(final byte[] data, final int id, final int trans, final int x, final int y, final String alias) {
		final Panorama pano = findPano(alias);
		// An unmatched alias is silently ignored here and in the two setters below.
		if (ActionController.skipChecks || pano != null) {
			pano.updateImage(data, id, trans, x, y);
		}
	}

	public void setPanoBytes(final byte[] data, final String alias, final int x, final int y) {
		final Panorama pano = findPano(alias);
		if (ActionController.skipChecks || pano != null) {
			pano.setBytes(data, x, y);
		}
	}

	public void setPanoValues(final int value1, final int value2, final int value3, final String alias) {
		final Panorama pano = findPano(alias);
		if (ActionController.skipChecks || pano != null) {
			pano.setValues(value1, value2, value3);
		}
	}

	/**
	 * Checks type against four table entries in turn for Fade, Zoom, Cube and Slide; the first
	 * match wins. A null or unmatched type returns null, and each call builds a fresh instance.
	 */
	public static Transition createTransition(final String type) {
		final boolean skip = ActionController.skipChecks;
		if (type == null) {
			return null;
		}
		Transition transition = null;
		boolean matches = type.equals(strings[2]);
		if (!skip) {
			if (matches) {
				return new FadeTransition();
			}
			matches = type.equals(strings[3]);
		}
		if (!skip) {
			if (matches) {
				return new ZoomTransition();
			}
			matches = type.equals(strings[0]);
		}
		if (!skip) {
			if (matches) {
				return new CubeTransition();
			}
			matches = type.equals(strings[4]);
		}
		if (matches) {
			transition = new SlideTransition();
		}
		return transition;
	}

	public static TransitionLink createLink(final Position from, final Position to, final TourCallback callback, final double p1, final double p2, final double p3, final double p4, final double p5, final double p6, final double pan, final double tilt, final double fov) {
		// The transition type and duration come from the destination position only.
		return createLinkWithTransition(from, to, to.getTransitionType(), to.getTransitionTime(), callback, p1, p2, p3, p4, p5, p6, pan, tilt, fov);
	}

	public static TransitionLink createLinkWithTransition(final Position from, final Position to, final String transitionType, final long duration, final TourCallback callback, final double p1, final double p2, final double p3, final double p4, final double p5, final double p6, final double pan, final double tilt, final double fov) {
		// Returns null when both ends are the same Position object or the type matches no
		// transition.
		if (from == to) {
			return null;
		}
		final Transition transition = createTransition(transitionType);
		if (transition == null) {
			return null;
		}
		// Only the cube transition takes p1 to p6 and the camera values. Every link still gets
		// pan, tilt and fov as its target view.
		if (transitionType.equals(strings[0])) {
			((CubeTransition) transition).setParameters(p1, p2, p3, p4, p5, p6, pan, tilt, fov);
		}
		final TransitionLink link = new TransitionLink();
		link.setTransition(transition);
		transition.setFrom(from);
		transition.setTo(to);
		link.setDuration(duration);
		link.setCallback(callback);
		link.setTargetView(pan, tilt, fov);
		return link;
	}

	public void putExtra(final TourExtra extra, final String name) {
		// Hashtable throws NullPointerException on a null name or extra, and an existing name is
		// replaced.
		extras.put(name, extra);
	}

	public Enumeration extraElements() {
		return extras.elements();
	}

	public void removeExtra(final String name) {
		extras.remove(name);
	}

	public TourExtra getExtra(final String name) {
		return (TourExtra) extras.get(name);
	}
}
