package com.ixnelix.tourweaver.data;

/** Stand-in: the zoom transition of a link, not rebuilt; it only holds its ends. */
public class ZoomTransition extends Transition {
}
