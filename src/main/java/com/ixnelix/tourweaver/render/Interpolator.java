/*
 * Maps a position along one axis to an index on the other by following a line through two points.
 * Each value is shifted by half the source's size and capped at its last index. evaluate gives the
 * mapped value inside the bounds and a marker value outside them. valueAt returns keyValue only at
 * keyIndex.
 */
package com.ixnelix.tourweaver.render;

class Interpolator {
    int keyIndex;
    int keyValue;
    int maxIndex;
    double originX;
    double minBound;
    double maxBound;
    boolean vertical;
    double slope;
    double startY;
    double endX;
    double endY;
    double startX;
    int index;
    double halfOffset;
    private final TileSource source;

    Interpolator(TileSource source) {
        this.source = source;
        // halfOffset and maxIndex both come from the source's size, so a size of 100 gives an
        // offset of 50 and a cap of 99.
        this.halfOffset = TileSource.size(this.source) * 0.5;
        this.maxIndex = TileSource.size(this.source) - 1;
        this.setLine(1.0, -1.0, 0.0, 565.0);
    }

    Interpolator(TileSource source, int index) {
        this.source = source;
        this.halfOffset = TileSource.size(this.source) * 0.5;
        this.maxIndex = TileSource.size(this.source) - 1;
        this.index = index;
        this.setLine(1.0, -1.0, 0.0, 565.0);
    }

    void setIndex(int index) {
        this.index = index;
    }

    void setLine(double x1, double y1, double x2, double y2) {
        if (!ViewBase.flag) {
            this.vertical = false;
            // Equal x values mark a vertical line, which avoids dividing by zero when the slope is
            // computed.
            if (x1 == x2) {
                this.vertical = true;
                this.originX = x1;
            } else {
                this.slope = (y2 - y1) / (x2 - x1);
            }
        } else {
            this.slope = (y2 - y1) / (x2 - x1);
        }

        this.startX = x1;
        this.startY = y1;
        this.endX = x2;
        this.endY = y2;
    }

    void setBounds(double from, double to) {
        // The bounds are stored in order, so minBound never exceeds maxBound outside the flag
        // case.
        if (from > to) {
            this.maxBound = from;
            this.minBound = to;
            if (!ViewBase.flag)
                return;
        }

        this.maxBound = to;
        this.minBound = from;
    }

    void setKeys(int keyIndex, int keyValue) {
        this.keyIndex = keyIndex;
        this.keyValue = keyValue;
    }

    int valueAt(int pos) {
        if (ViewBase.flag)
            return pos;

        // Any position other than keyIndex returns keyIndex itself rather than keyValue.
        if (pos != (this.keyIndex))
            return this.keyIndex;

        return (this.keyValue);
    }

    // -1.47483648E8 marks a position outside the line's range
    double evaluate(int pos) {
        if (ViewBase.flag)
            return this.vertical ? pos : -1.47483648E8;

        if (this.vertical) {
            if (pos <= maxBound && pos >= minBound) {
                double value = this.originX + this.halfOffset;
                return (value > this.maxIndex) ? this.maxIndex : value;
            }
            return -1.47483648E8;
        }

        // The value is the line's x at y = pos. For the line (0, 0) to (10, 20), the slope is 2,
        // so pos 10 gives 10 - 10 / 2 = 5; with size 100 that becomes 55. A horizontal line has no
        // single x, so it falls through to the marker.
        if (this.slope != 0.0) {
            if (pos <= maxBound && pos >= minBound) {
                double value = this.endX + -(this.endY - pos) / this.slope + halfOffset;
                return (value > this.maxIndex) ? this.maxIndex : value;
            }
        }
        return -1.47483648E8;
    }

}
