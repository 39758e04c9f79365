/*
 * Plain holder for one backup entry: version and createTime are kept as the text the list gives
 * them, and valid is a flag that screens flip while the user picks backups.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * One gateway database backup in the backup list. valid marks the item as selected while editing.
 */
public class DbBackUp {
	private String version;
	private String createTime;
	private boolean valid;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean getValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
