/*
 * Adds a checked flag, false until set, to MusicItem's data.
 */
package com.dallatro.smarthomecellphone.model;

public class CheckableItem extends MusicItem{
	private boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
