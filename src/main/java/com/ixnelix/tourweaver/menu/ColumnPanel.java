/*
 * Lays out child panels as one column of equal-height rows and keeps at most one of them as the
 * selection. Row height, colors, text, images and the script host set on the column are passed on
 * to its children in enumeration order. doLayout then places the children using the stored
 * rowHeight and minWidth. selectChild finds a child by name through findChild, clears the old
 * selection and marks the new one. The three public image setters share setImageForAll and differ
 * only in which imageKeys entry they pass.
 */
package com.ixnelix.tourweaver.menu;

import com.ixnelix.tourweaver.ActionController;
import com.ixnelix.tourweaver.popup.InteractivePanel;
import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;

public class ColumnPanel extends ContainerBase
{

    /**
     * Starting with rowHeight at zero means doLayout places nothing while Config.flowFlag is zero,
     * until setRowHeight supplies a height.
     */
    public ColumnPanel()
    {
        rowHeight = 0;
        minWidth = 0;
    }

    /**
     * Ignores its arguments; images reach the children only through setNormalImage, setHoverImage
     * and setPressedImage.
     */
    public void setImage(Image image, String name)
    {
    }

    /**
     * Returns the first child in enumeration order whose getName equals name, so with duplicate
     * names the earliest child wins. A null name or no match gives null, and a nonzero
     * Config.flowFlag ends the scan after the first child.
     */
    public BasePanel findChild(String name)
    {
        if (name == null)
            return null;
        BasePanel child = null;
        Enumeration enumeration = elements();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            child = (BasePanel)enumeration.nextElement();
            if (name.equals(child.getName()))
            	return child;
        } while (Config.flowFlag == 0);
        return null;
    }

    /**
     * The value is only stored; it takes effect at the next doLayout, where narrower children are
     * widened to it.
     */
    public void setMinWidth(int width)
    {
        minWidth = width;
    }

    /**
     * Passes the rectangle to the current selection; with no selection and Config.flowFlag zero
     * the call does nothing.
     */
    public void setSelectedBounds(Rectangle rectangle)
    {
        if (Config.flowFlag == 0 && selected == null)
            return;
        selected.setItemBounds(rectangle);
    }

    /**
     * Returns the selected child's image field, or null when nothing is selected and
     * Config.flowFlag is zero.
     */
    public Image getSelectedImage()
    {
        if (Config.flowFlag == 0 && selected == null)
            return null;
        return selected.image;
    }

    /**
     * With Config.flowFlag zero, the old selection is unmarked before the new one is marked, so
     * only one child shows as selected; an unknown name clears the selection and returns null.
     * With a nonzero flag the selection is left unchanged and returned.
     */
    public BasePanel selectChild(String name)
    {
        BasePanel child = findChild(name);
        BasePanel result = selected;
        if (Config.flowFlag == 0)
        {
            if (selected != null)
            	selected.setSelected(false);
            selected = child;
            result = child;
            if (result == null)
                return null;
            child.setSelected(true);
        }
        return result;
    }

    /**
     * Stacks the children top to bottom, each rowHeight tall, at least minWidth wide and keeping
     * its own width otherwise. For example, rowHeight 20, minWidth 100 and child widths 80, 150,
     * 90 give bounds (0,0,100,20), (0,20,150,20) and (0,40,100,20).
     */
    public void doLayout()
    {
        if (Config.flowFlag != 0 || rowHeight != 0)
        {
            Enumeration enumeration = elements();
            int i = 0;
            do
            {
                if (!enumeration.hasMoreElements())
                    break;
                BasePanel child = (BasePanel)enumeration.nextElement();
                int width = child.getBounds().width;
                if (Config.flowFlag == 0)
                {
                    if (width < minWidth)
                        width = minWidth;
                    child.setBounds(0, i * rowHeight, width, rowHeight);
                    // This runs once per row, so the final content size is the last child's width
                    // by the height of all rows; in the example above that is 100 by 60.
                    setContentSize(width, rowHeight * (i + 1));
                    i++;
                }
                if (Config.flowFlag != 0)
                    break;
            } while (true);
        }
    }

    /**
     * The controller goes to the container first and then to the children. Children are cast to
     * InteractivePanel here rather than BasePanel, so every child must be one or a
     * ClassCastException is thrown.
     */
    public void setScriptHost(ActionController controller)
    {
        super.setScriptHost(controller);
        Enumeration enumeration = elements();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            InteractivePanel component = (InteractivePanel)enumeration.nextElement();
            component.setScriptHost(controller);
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    /**
     * Gives the same text to the children; a nonzero Config.flowFlag stops after the first.
     */
    public void setTextForAll(String text)
    {
        Enumeration enumeration = elements();
        BasePanel child;
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            child = (BasePanel)enumeration.nextElement();
            child.setText(text);
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    /**
     * Applies one foreground and background pair to the children in enumeration order.
     */
    public void setColors(Color foreground, Color background)
    {
        Enumeration enumeration = elements();
        BasePanel child;
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            child = (BasePanel)enumeration.nextElement();
            child.setColors(foreground, background);
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    /**
     * Shared by the three image setters; name tells each child which image slot the image fills.
     */
    private void setImageForAll(Image image, String name)
    {
        Enumeration enumeration = elements();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            BasePanel child = (BasePanel)enumeration.nextElement();
            child.setImage(image, name);
        } while (Config.flowFlag == 0);
    }

    /**
     * Stores the height for doLayout and passes it to the children, but does not lay out again, so
     * doLayout must run for positions to change.
     */
    public void setRowHeight(int height)
    {
        rowHeight = height;
        Enumeration enumeration = elements();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            BasePanel child = (BasePanel)enumeration.nextElement();
            child.setRowHeight(height);
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    /**
     * Entry 1 of imageKeys names the normal slot.
     */
    public void setNormalImage(Image image)
    {
        setImageForAll(image, imageKeys[1]);
    }

    /**
     * Entry 2 of imageKeys names the hover slot.
     */
    public void setHoverImage(Image image)
    {
        setImageForAll(image, imageKeys[2]);
    }

    /**
     * Entry 0 of imageKeys names the pressed slot.
     */
    public void setPressedImage(Image image)
    {
        setImageForAll(image, imageKeys[0]);
    }

    private static final long serialVersionUID = 1L;
    /**
     * Height of every row; zero turns doLayout into a no-op while Config.flowFlag is zero.
     */
    int rowHeight;
    /**
     * The one marked child, or null; changed only by selectChild.
     */
    BasePanel selected;
    /**
     * Lower bound on row width applied in doLayout.
     */
    int minWidth;
    /**
     * Filled once by the static block below and indexed 0 to 2 by the image setters.
     */
    private static String imageKeys[];
    // Decodes the image keys with a repeating five-value XOR mask.
    static 
    {
        // The three blocks below repeat one routine, each on its own char array, and intern the
        // resulting string into keys[0], keys[1] and keys[2].
        String keys[] = new String[3];
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int step = length == 1 ? 0 : 1;
        do
        {
            if (step == 0)
            {
                int position = index;
                do
                {
                    char c = chars[position];
                    int mask;
                    switch (index % 5)
                    {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    default:
                        mask = 82;
                        break;
                    }
                    chars[position] = (char)(c ^ mask);
                    index++;
                    if (length != 0)
                        break;
                    position = length;
                } while (true);
                step = 1;
                continue;
            }
            if (length <= index)
                break;
            step = 0;
        } while (true);
        keys[0] = (new String(chars)).intern();
        char chars1[] = "".toCharArray();
        int length1 = chars1.length;
        int index1 = 0;
        int step1 = length1 == 1 ? 0 : 1;
        do
        {
            if (step1 == 0)
            {
                int position = index1;
                do
                {
                    char c = chars1[position];
                    int mask;
                    switch (index1 % 5)
                    {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    default:
                        mask = 82;
                        break;
                    }
                    chars1[position] = (char)(c ^ mask);
                    index1++;
                    if (length1 != 0)
                        break;
                    position = length1;
                } while (true);
                step1 = 1;
                continue;
            }
            if (length1 <= index1)
                break;
            step1 = 0;
        } while (true);
        keys[1] = (new String(chars1)).intern();
        char chars2[] = "".toCharArray();
        int length2 = chars2.length;
        int index2 = 0;
        int step2 = length2 == 1 ? 0 : 1;
        do
        {
            if (step2 == 0)
            {
                int position = index2;
                do
                {
                    char c = chars2[position];
                    int mask;
                    switch (index2 % 5)
                    {
                    case 0:
                        mask = 72;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    default:
                        mask = 82;
                        break;
                    }
                    chars2[position] = (char)(c ^ mask);
                    index2++;
                    if (length2 != 0)
                        break;
                    position = length2;
                } while (true);
                step2 = 1;
                continue;
            }
            if (length2 <= index2)
                break;
            step2 = 0;
        } while (true);
        keys[2] = (new String(chars2)).intern();
        // The array is published only after all three entries are filled.
        imageKeys = keys;
    }
}
