package com.dallatro.smarthomecellphone.model;

/**
 * Only the inherited name, port and status go through a Parcel. item and port are not written.
 */
public class LinkPanelBean extends MultiElectric {
	private Electric item;
	private int port;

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
