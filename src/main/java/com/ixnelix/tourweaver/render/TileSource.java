package com.ixnelix.tourweaver.render;

/** The tile source of the panoramic projection renderer, which is not rebuilt: only its size, read by Interpolator. */
class TileSource {
    private int size;

    static int size(TileSource source) {
        return source.size;
    }
}
