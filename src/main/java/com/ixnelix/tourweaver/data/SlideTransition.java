package com.ixnelix.tourweaver.data;

/** Stand-in: the slide transition of a link, not rebuilt; it only holds its ends. */
public class SlideTransition extends Transition {
}
