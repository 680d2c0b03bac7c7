/*
 * Checks InteractivePanel's mouse handling. dispatchMouseEvent takes moves in parent coordinates
 * and turns them into enter, move, exit and drag events at points local to the panel. A right
 * press shows the panel's popup menu at the press point, and a left press hides it.
 */
package com.ixnelix.tourweaver.popup;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.junit.Test;

import com.ixnelix.tourweaver.menu.PopupMenu;
import com.ixnelix.tourweaver.ui.ToggleButton;

public class InteractivePanelTest {

	@Test
	public void dispatchTurnsMovesIntoEnterExitAndDrag() {
		InteractivePanel p = new InteractivePanel();
		p.setBounds(10, 10, 50, 50);
		final StringBuffer got = new StringBuffer();
		MouseAdapter recorder = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) { got.append("enter" + e.getPoint() + " "); }
			public void mouseExited(MouseEvent e) { got.append("exit" + e.getPoint() + " "); }
			public void mouseMoved(MouseEvent e) { got.append("move" + e.getPoint() + " "); }
			public void mouseDragged(MouseEvent e) { got.append("drag" + e.getPoint() + " "); }
		};
		p.addMouseListener(recorder);
		p.addMouseMotionListener(recorder);
		// A first move far outside leaves the panel in the outside state, and the record is then
		// cleared.
		p.dispatchMouseEvent(MouseEvent.MOUSE_MOVED, 100, 100, 0, 0);
		got.setLength(0);
		p.dispatchMouseEvent(MouseEvent.MOUSE_MOVED, 30, 30, 0, 0);
		p.dispatchMouseEvent(MouseEvent.MOUSE_MOVED, 40, 40, 0, 0);
		p.dispatchMouseEvent(MouseEvent.MOUSE_MOVED, 100, 100, 0, 0);
		p.dispatchMouseEvent(MouseEvent.MOUSE_DRAGGED, 200, 200, 0, 0);
		// Points lose the panel's (10, 10) offset: the first move inside arrives as an enter at
		// (20, 20), the next as a move, leaving as an exit at (90, 90), and a drag far outside
		// still arrives as a drag.
		assertEquals("enter" + new Point(20, 20) + " move" + new Point(30, 30) + " exit" + new Point(90, 90)
				+ " drag" + new Point(190, 190) + " ", got.toString());
	}

	@Test
	public void rightPressShowsItsMenuLeftPressHidesIt() {
		InteractivePanel p = new InteractivePanel();
		p.setBounds(0, 0, 300, 200);
		PopupMenu menu = new PopupMenu("");
		menu.addItem(new ToggleButton("a"));
		p.setPopup(menu);
		p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_MASK, 20, 30, 1, true));
		Container panel = menu.getParent();
		// The menu panel is added to the panel itself, at the press point.
		assertSame(p, panel.getParent());
		assertTrue(panel.isVisible());
		assertEquals(new Point(20, 30), panel.getLocation());
		p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 20, 30, 1, false));
		assertFalse(panel.isVisible());
	}
}
