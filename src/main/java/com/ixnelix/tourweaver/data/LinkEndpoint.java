package com.ixnelix.tourweaver.data;

/** An endpoint naming its target panorama and its peer at the other end; the store resolves and links it. */
public class LinkEndpoint extends Endpoint {
	String targetName;
	Endpoint peer;
	LinkBase link;
	TourCallback callback;

	public LinkEndpoint(String targetName, Endpoint peer) {
		this.targetName = targetName;
		this.peer = peer;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public String getTargetName() {
		return targetName;
	}

	public Endpoint getPeer() {
		return peer;
	}

	public void setLink(LinkBase link) {
		this.link = link;
	}

	public void setCallback(TourCallback callback) {
		this.callback = callback;
	}
}
