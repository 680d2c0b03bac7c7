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

	Hashtable panos = new Hashtable();
	Hashtable layers = new Hashtable();
	Hashtable scenes = new Hashtable();
	TourSettings subStore;
	TourCallback listener = null;
	// 存储名字信息的数组
	Vector panoNames = new Vector();
	Hashtable extras = new Hashtable();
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

	public String getPrevName(final String s) {
		int index = panoNames.indexOf(s) - 1;
		if (!ActionController.skipChecks) {
			if (index < 0) {
				index = panoNames.size() - 1;
			}
		}
		return (String) panoNames.elementAt(index);
	}

	public String getNextName(final String s) {
		int index = panoNames.indexOf(s) + 1;
		if (!ActionController.skipChecks) {
			if (index >= panoNames.size()) {
				index = 0;
			}
		}
		return (String) panoNames.elementAt(index);
	}

	public Layer getFirstLayer() {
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

	public TourSettings getSubStore() {
		TourSettings tourSettings = subStore;
		if (!ActionController.skipChecks) {
			if (tourSettings == null) {
				subStore = new TourSettings();
				subStore.setCallback(listener);
			}
			tourSettings = subStore;
		}
		return tourSettings;
	}

	public void addPano(final Panorama panorama) {
		panos.put(panorama.getName(), panorama);
		panoNames.addElement(panorama.getName());
	}

	public void addScene(final Scene scene) {
		scene.setCallback(listener);
		initScene(scene);
		scenes.put(scene.getName(), scene);
	}

	private LinkBase buildLink(final LinkEndpoint linkEndpoint, final LinkEndpoint linkEndpoint2) {
		final boolean skip = ActionController.skipChecks;
		LinkBase linkBase3 = null;
		Endpoint endpoint = linkEndpoint2;
	placeholder:
		{
			if (!skip) {
				if (endpoint == null) {
					break placeholder;
				}
				endpoint = linkEndpoint;
			}
			Position start = endpoint.getPosition();
			Position end = linkEndpoint2.getPosition();
			if (!skip) {
				if (start == end) {
					break placeholder;
				}
				start = linkEndpoint.getPosition();
				end = linkEndpoint2.getPosition();
			}
			if (!skip) {
				if (start == end) {
					return linkBase3;
				}
				start = linkEndpoint.getPosition();
				end = linkEndpoint2.getPosition();
			}
			return createLink(start, end, listener, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		}
		linkBase3 = new PlaceholderLink();
		((PlaceholderLink) linkBase3).setSettings(this.getSubStore());
		return linkBase3;
	}

	public void initScene(final Scene scene) {
		final boolean skip = ActionController.skipChecks;
		final Enumeration iterator = scene.getEndpoints();
		while (iterator.hasMoreElements()) {
			final LinkEndpoint e = (LinkEndpoint) iterator.nextElement();
			e.setPosition((Position) this.getPano(e.getTargetName()));
			final LinkEndpoint e2 = (LinkEndpoint) e.getPeer();
			if (e2 != null) {
				e2.setPosition((Position) this.getPano(e2.getTargetName()));
			}
			e.setLink(this.buildLink(e, e2));
			e.setCallback(this.listener);
			if (skip) {
				break;
			}
		}
	}

	public Scene getScene(final String s) {
		Object found = s;
		if (!ActionController.skipChecks) {
			if (found == null) {
				return null;
			}
			found = scenes.get(s);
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

	public Layer findLayerByItem(final String s) {
		final boolean skip = ActionController.skipChecks;
		final Enumeration enumeration4 = layerElements();
		while (enumeration4.hasMoreElements()) {
			Object current = enumeration4.nextElement();
		layerLoop:
			while (true) {
				final Layer layer4 = (Layer) current;
				final Enumeration enumeration5 = layer4.getItems();
				while (enumeration5.hasMoreElements()) {
					final String id = ((NamedElement) enumeration5.nextElement()).getId();
					current = id;
					if (skip) {
						continue layerLoop;
					}
					if (id != null && id.equals(s)) {
						return layer4;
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

	public Panorama getPano(final String s) {
		Object found = s;
		if (!ActionController.skipChecks) {
			if (found == null) {
				return null;
			}
			found = panos.get(s);
		}
		return (Panorama) found;
	}

	public Scene findSceneContaining(final String s) {
		final boolean skip = ActionController.skipChecks;
		findPano(s);
		final Enumeration enumeration5 = scenes.elements();
		while (enumeration5.hasMoreElements()) {
			final Scene scene4 = (Scene) enumeration5.nextElement();
			if (skip) {
				return scene4;
			}
			if (scene4.contains(s)) {
				return scene4;
			}
		}
		return null;
	}

	public Panorama findPano(final String s) {
		final boolean skip = ActionController.skipChecks;
		if (s == null) {
			return null;
		}
		final Enumeration enumeration4 = panoElements();
		while (enumeration4.hasMoreElements()) {
			final Panorama panorama = (Panorama) enumeration4.nextElement();
			final String alias = panorama.getAlias();
			if (skip || alias != null) {
				if (alias.equals(s)) {
					return panorama;
				}
			}
			if (skip) {
				break;
			}
		}
		return null;
	}

	public void setPanoPosition(final int n, final int n2, final int n3, final int n4, final String s) {
		final Panorama pano = findPano(s);
		if (!ActionController.skipChecks) {
			if (pano == null) {
				return;
			}
			pano.setOffset(n, n2);
		}
		pano.setViewSize(n3, n4);
	}

	public void updatePanoImage(final byte[] array, final int n, final int n2, final int n3, final int n4, final String s) {
		final Panorama pano = findPano(s);
		if (ActionController.skipChecks || pano != null) {
			pano.updateImage(array, n, n2, n3, n4);
		}
	}

	public void setPanoBytes(final byte[] array, final String s, final int n, final int n2) {
		final Panorama pano = findPano(s);
		if (ActionController.skipChecks || pano != null) {
			pano.setBytes(array, n, n2);
		}
	}

	public void setPanoValues(final int n, final int n2, final int n3, final String s) {
		final Panorama pano = findPano(s);
		if (ActionController.skipChecks || pano != null) {
			pano.setValues(n, n2, n3);
		}
	}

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

	public static TransitionLink createLink(final Position position, final Position position2, final TourCallback tourCallback, final double n, final double n2, final double n3, final double n4, final double n5, final double n6, final double n7, final double n8, final double n9) {
		return createLinkWithTransition(position, position2, position2.getTransitionType(), position2.getTransitionTime(), tourCallback, n, n2, n3, n4, n5, n6, n7, n8, n9);
	}

	public static TransitionLink createLinkWithTransition(final Position position, final Position position2, final String s, final long n, final TourCallback tourCallback, final double n2, final double n3, final double n4, final double n5, final double n6, final double n7, final double n8, final double n9, final double n10) {
		if (position == position2) {
			return null;
		}
		final Transition transition = createTransition(s);
		if (transition == null) {
			return null;
		}
		if (s.equals(strings[0])) {
			((CubeTransition) transition).setParameters(n2, n3, n4, n5, n6, n7, n8, n9, n10);
		}
		final TransitionLink link = new TransitionLink();
		link.setTransition(transition);
		transition.setFrom(position);
		transition.setTo(position2);
		link.setDuration(n);
		link.setCallback(tourCallback);
		link.setTargetView(n8, n9, n10);
		return link;
	}

	public void putExtra(final TourExtra tourExtra, final String s) {
		extras.put(s, tourExtra);
	}

	public Enumeration extraElements() {
		return extras.elements();
	}

	public void removeExtra(final String s) {
		extras.remove(s);
	}

	public TourExtra getExtra(final String s) {
		return (TourExtra) extras.get(s);
	}
}
