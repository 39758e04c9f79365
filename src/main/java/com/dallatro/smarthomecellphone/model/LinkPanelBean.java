package com.dallatro.smarthomecellphone.model;

/**
 * Only the inherited name, port and status go through a Parcel. item and port are not written.
 */
public class LinkPanelBean extends MultiElectric {
	private Electric item;
	private int port;
	/**
	 * The type of the linked control, as the gateway reports it ("type").
	 */
	private int linkType;

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}

	public Electric getItem() {
		return item;
	}

	public void setItem(Electric item) {
		this.item = item;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
