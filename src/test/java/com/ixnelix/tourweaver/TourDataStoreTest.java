/*
 * Checks TourDataStore with stub panoramas and endpoints: Pano records each setter call as text,
 * and End keeps the link the store hands it. The tests cover lookups by name and by alias,
 * wrap-around next and previous names, setters routed by alias, layers found by item, scenes that
 * resolve and link their endpoints, extras, dispose, and the empty store.
 */
package com.ixnelix.tourweaver;

import static org.junit.Assert.*;

import com.ixnelix.tourweaver.data.*;
import java.util.Vector;
import org.junit.Test;

public class TourDataStoreTest {

	/**
	 * Records every call into one string, so a single assertion checks the order and arguments of
	 * all of them.
	 */
	static class Pano extends Panorama {
		String type;
		String calls = "";

		Pano(String name, String alias, String type) {
			super(name, alias, null);
			this.type = type;
		}

		public String getTransitionType() {
			return type;
		}

		public void setOffset(int x, int y) {
			calls += "offset" + x + "," + y + ";";
		}

		public void setViewSize(int w, int h) {
			calls += "view" + w + "," + h + ";";
		}

		public void setValues(int a, int b, int c) {
			calls += "values" + a + "," + b + "," + c + ";";
		}

		public void setBytes(byte[] d, int x, int y) {
			calls += "bytes" + d.length + "," + x + "," + y + ";";
		}

		public void dispose() {
			calls += "dispose;";
		}
	}

	static class End extends LinkEndpoint {
		LinkBase link;

		End(String target, Endpoint peer) {
			super(target, peer);
		}

		public void setLink(LinkBase link) {
			this.link = link;
		}
	}

	@Test
	public void panoramasLayersScenesAndExtras() {
		TourDataStore store = new TourDataStore();
		Pano a = new Pano("a", "A", null), b = new Pano("b", "B", null), c = new Pano("c", "C", null);
		store.addPano(a);
		store.addPano(b);
		store.addPano(c);
		assertEquals(3, store.getPanoCount());
		assertSame(b, store.getPano("b"));
		// findPano matches the alias, getPano matches the name; a name passed to findPano gives
		// null.
		assertSame(b, store.findPano("B"));
		assertNull(store.findPano("b"));
		assertEquals("b", store.getNextName("a"));
		// Navigation wraps around: after the last panorama "c" comes "a", and before "a" comes
		// "c".
		assertEquals("a", store.getNextName("c"));
		assertEquals("c", store.getPrevName("a"));

		store.setPanoPosition(1, 2, 3, 4, "B");
		store.setPanoValues(5, 6, 7, "B");
		store.setPanoBytes(new byte[2], "B", 8, 9);
		// An alias no panorama has changes nothing.
		store.setPanoPosition(1, 1, 1, 1, "nobody");
		assertEquals("offset1,2;view3,4;values5,6,7;bytes2,8,9;", b.calls);
		assertEquals("", a.calls);

		Vector items = new Vector();
		items.addElement(new NamedElement("i1"));
		Layer blank = new Layer("", items);
		store.addLayer(blank);
		assertSame(blank, store.getLayer(null));
		assertSame(blank, store.findLayerByItem("i1"));
		assertNull(store.findLayerByItem("i2"));
		assertSame(blank, store.getFirstLayer());

		End lonely = new End("a", null);
		End sameA = new End("a", new End("a", null));
		End toB = new End("a", new End("b", null));
		Vector ends = new Vector();
		ends.addElement(lonely);
		ends.addElement(sameA);
		ends.addElement(toB);
		Scene s = new Scene("s", ends);
		store.addScene(s);
		assertSame(s, store.getScene("s"));
		// Adding the scene resolves each endpoint's target name, and its peer's, to the panorama
		// of that name.
		assertSame(a, lonely.getPosition());
		assertSame(b, ((LinkEndpoint) toB.getPeer()).getPosition());
		assertTrue(lonely.link instanceof PlaceholderLink);
		assertTrue(sameA.link instanceof PlaceholderLink);
		// the target's transition type (null here) is unknown: no link
		assertNull(toB.link);
		assertSame(s, store.findSceneContaining("a"));

		TourExtra x = new TourExtra() {};
		store.putExtra(x, "x");
		assertSame(x, store.getExtra("x"));
		store.removeExtra("x");
		assertNull(store.getExtra("x"));

		store.dispose();
		assertEquals("dispose;", a.calls);
		// dispose also empties the layers' item lists.
		assertFalse(blank.getItems().hasMoreElements());
	}

	// With the blank names only "" makes a transition: a fade, which the link code casts to a cube.
	@Test(expected = ClassCastException.class)
	public void blankTransitionTypeIsCastToCube() {
		assertTrue(TourDataStore.createTransition("") instanceof FadeTransition);
		assertNull(TourDataStore.createTransition("fade"));
		TourDataStore store = new TourDataStore();
		store.addPano(new Pano("a", "A", ""));
		store.addPano(new Pano("b", "B", ""));
		Vector ends = new Vector();
		ends.addElement(new End("a", new End("b", null)));
		store.addScene(new Scene("s", ends));
	}

	@Test
	public void unknownNameAndEmptyStore() {
		TourDataStore store = new TourDataStore();
		assertNull(store.getPano("nope"));
		assertNull(store.getFirstLayer());
		try {
			// On an empty store, asking for the next name throws ArrayIndexOutOfBoundsException.
			store.getNextName("nope");
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		store.addPano(new Pano("a", "A", null));
		store.addPano(new Pano("b", "B", null));
		// With two panoramas, an unknown name gives the first as next and the last as previous.
		assertEquals("a", store.getNextName("nope"));
		assertEquals("b", store.getPrevName("nope"));
	}
}
