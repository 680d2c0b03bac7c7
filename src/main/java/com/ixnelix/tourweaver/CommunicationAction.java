package com.ixnelix.tourweaver;

/** A request handed to the resource manager through dispatchAction. */
public class CommunicationAction {
}
