package com.ixnelix.tourweaver.data;

/** A link between two endpoints of a scene. */
public abstract class LinkBase {
}
