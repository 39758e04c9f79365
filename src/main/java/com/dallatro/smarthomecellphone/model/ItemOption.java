/*
 * Holder for one button option: the label and both image ids are fixed by the constructor, and
 * only enabled can change later, so a screen toggles a button by flipping enabled and then picking
 * getCount or getLimit.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * One function button of the incoming-call screen: its label, whether it is on, and the image
 * shown while it is on (count) and while it is off (limit).
 */
public class ItemOption {
	private String label;
	private boolean enabled;
	private int count;
	private int limit;

	public ItemOption(String label, boolean enabled, int count, int limit) {
		this.label = label;
		this.enabled = enabled;
		this.count = count;
		this.limit = limit;
	}

	public String getLabel() {
		return label;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getCount() {
		return count;
	}

	public int getLimit() {
		return limit;
	}
}
