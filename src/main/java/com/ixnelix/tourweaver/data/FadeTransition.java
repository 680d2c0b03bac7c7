package com.ixnelix.tourweaver.data;

/** Stand-in: the fade transition of a link, not rebuilt; it only holds its ends. */
public class FadeTransition extends Transition {
}
