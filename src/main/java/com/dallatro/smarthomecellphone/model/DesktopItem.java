/*
 * Plain holder for one desktop tile; nothing here checks that obj matches deviceType, so a reader
 * must choose the cast from deviceType before using obj.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * One tile of the home desktop: a room strip, a scene row, a device, a camera or a section title.
 * deviceType picks the row layout; obj holds the object behind the tile (SceneData, Scene, the list
 * of scene tiles, Electric or CameraModel).
 */
public class DesktopItem {
	private int id;
	/**
	 * Position of the tile among the others; kept as a plain int and never checked for duplicates
	 * here.
	 */
	private int order;
	private String deviceType;
	private String name;
	private String icon;
	/**
	 * Written only; this class has no getter for it.
	 */
	private int node;
	/**
	 * Any of the types named in the class comment, or null; a mismatch surfaces only when the
	 * reader casts it.
	 */
	private Object obj;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNode(int node) {
		this.node = node;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
