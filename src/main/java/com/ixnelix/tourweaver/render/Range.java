/*
 * Holds a minimum and maximum value with an enabled switch. It belongs to a TileSource and starts
 * enabled.
 */
package com.ixnelix.tourweaver.render;

class Range {
    double minValue;
    double maxValue;
    boolean enabled;
    private final TileSource owner;

    Range(TileSource source) {
        owner = source;
        this.enabled = true;
    }

}
