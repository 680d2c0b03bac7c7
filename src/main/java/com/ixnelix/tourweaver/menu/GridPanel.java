/*
 * Lays out ImagePanel2 thumbnails in a single row or in a grid that wraps inside area, and
 * forwards the colour scheme, thumbnail size, caption visibility and images to every child.
 * doLayout works out the cell height from thumbHeight plus a caption row, then calls layoutRow or
 * layoutGrid according to singleRow. Both record a content size that may exceed area and then set
 * each child's bounds. setArea and setGrid must come before layout: doLayout does nothing while
 * rowHeight or thumbWidth is 0, and both layouts read area's size.
 */
package com.ixnelix.tourweaver.menu;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;

public class GridPanel extends ColumnPanel
{

    /**
     * The thumbnail size starts at 0, so no layout happens until setGrid is called.
     */
    public GridPanel()
    {
        thumbWidth = 0;
        thumbHeight = 0;
        showCaption = true;
        singleRow = true;
        cellPadding = 10;
    }

    public void setArea(Rectangle rectangle)
    {
        area = rectangle;
    }

    public void setColorScheme(Color frameBackground, Color headerBackground, Color headerForeground)
    {
        Enumeration enumeration = elements();
        // While Config.flowFlag is 0 this visits every child; each child is cast to ImagePanel2,
        // so children must be of that type.
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            ((ImagePanel2)enumeration.nextElement()).setColorScheme(frameBackground, headerBackground, headerForeground);
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    /**
     * Stores the cell size for later layouts and resizes every existing child at once.
     */
    public void setGrid(int width, int height)
    {
        thumbHeight = height;
        thumbWidth = width;
        Enumeration enumeration = elements();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            ImagePanel2 panel = (ImagePanel2)enumeration.nextElement();
            panel.setPanelSize(width, height);
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    /**
     * The caption is shown or hidden through each child's overlay; doLayout also drops the caption
     * row from the cell height.
     */
    public void setShowCaption(boolean flag)
    {
        showCaption = flag;
        Enumeration enumeration = elements();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            ImagePanel2 panel = (ImagePanel2)enumeration.nextElement();
            panel.setShowOverlay(flag);
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    public void setSingleRow(boolean flag)
    {
        singleRow = flag;
    }

    public void setImage(Image image, String name)
    {
        Enumeration enumeration = elements();
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            ImagePanel2 panel = (ImagePanel2)enumeration.nextElement();
            panel.setImage(image, name);
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    public void doLayout()
    {
        // With Config.flowFlag 0, this returns while rowHeight or thumbWidth is 0; otherwise the
        // height is thumbHeight + 1 + rowHeight, for example 90 + 1 + 20 = 111, or 90 without a
        // caption.
        int flag = Config.flowFlag;
        int size = rowHeight;
        if (flag == 0)
        {
            if (size == 0)
                return;
            size = thumbWidth;
        }
        if (flag == 0)
        {
            if (size == 0)
                return;
            size = thumbHeight + 1 + rowHeight;
        }
        int height = size;
        boolean option = showCaption;
        if (flag == 0)
        {
            if (!option)
                height -= 1 + rowHeight;
            option = singleRow;
        }
        // When singleRow is set, layoutRow is used; otherwise layoutGrid.
        if (option)
        {
            layoutRow(height);
            if (flag == 0)
                return;
        }
        layoutGrid(height);
    }

    private void layoutRow(int height)
    {
        // One padding comes before each thumbnail and one after the last: 3 children of width 100
        // with padding 10 give 40 + 300 = 340, widened to area's width or height when smaller.
        int totalWidth = cellPadding * (children.size() + 1) + thumbWidth * children.size();
        int totalHeight = height;
        if (Config.flowFlag == 0)
        {
            if (totalWidth < area.width)
                totalWidth = area.width;
            if (totalHeight < area.height)
                totalHeight = area.height;
        }
        else if (totalWidth < area.width)
            totalHeight = area.height;
        setContentSize(totalWidth, totalHeight);
        Enumeration enumeration = elements();
        int index = 0;
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            ImagePanel2 panel = (ImagePanel2)enumeration.nextElement();
            // Children sit at the top edge, left to right; with the numbers above they start at x
            // = 10, 120 and 230.
            panel.setBounds((index + 1) * cellPadding + index * thumbWidth, 0, thumbWidth, height);
            index++;
            if (Config.flowFlag != 0)
                break;
        } while (true);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
    }

    // Places the children in rows that wrap at the area's width.
    private void layoutGrid(int height)
    {
        int flag = Config.flowFlag;
        // The literal 10 is used here, not cellPadding: an area 400 wide with thumbnails 100 wide
        // gives 390 / 110 = 3 columns, and at least 1 column is kept.
        int columns = (area.width - 10) / (thumbWidth + 10);
        int spacing = columns;
        if (flag == 0)
        {
            if (spacing <= 0)
                columns = 1;
            spacing = cellPadding;
        }
        // Rounds up, so 7 children in 3 columns need 3 rows; with a cell height of 111 the height
        // is 4 * 10 + 3 * 111 = 373.
        int rows = (children.size() + columns - 1) / columns;
        int totalWidth = (columns + 1) * cellPadding + columns * thumbWidth;
        int totalHeight = (rows + 1) * cellPadding + rows * height;
        if (flag == 0)
        {
            // When the grid is narrower than area, the leftover width is spread over the gaps:
            // (400 - 300) / 4 = 25 between columns.
            if (totalWidth < area.width)
            {
                totalWidth = area.width;
                spacing = (totalWidth - columns * thumbWidth) / (columns + 1);
            }
            if (totalHeight < area.height)
                totalHeight = area.height;
        }
        else if (totalWidth < area.width)
            totalHeight = area.height;
        setContentSize(totalWidth, totalHeight);
        Enumeration enumeration = elements();
        int index = 0;
        do
        {
            if (!enumeration.hasMoreElements())
                break;
            int row = index / columns;
            int column = index % columns;
            ImagePanel2 panel = (ImagePanel2)enumeration.nextElement();
            // Columns use the widened spacing, while rows keep cellPadding between them.
            panel.setBounds((column + 1) * spacing + column * thumbWidth, (row + 1) * cellPadding + row * height, thumbWidth, height);
            index++;
            if (flag != 0)
                break;
        } while (true);
    }

    /**
     * The visible rectangle given by setArea; the layouts stretch the content to at least its
     * size.
     */
    Rectangle area;
    int thumbWidth;
    int cellPadding;
    int thumbHeight;
    private static final long serialVersionUID = -1501084040749707974L;
    boolean showCaption;
    boolean singleRow;
}
