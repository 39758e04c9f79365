/*
 * Plain holder for one history row; each field is set one by one by the screen that builds the row
 * and read back by the adapter, with no checks or derived values here.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * A generic record of one self-check history row (SelfCheckActivity fills it, SelfCheckAdapter
 * shows it).
 */
public class TimelineItem {
	private String title;
	private String subtitle;
	/**
	 * Kept as a plain int; this class gives no unit or range for it.
	 */
	private int duration;
	private String rawValue;
	private int index;
	private long timestamp;
	private String summary;
	private int count;
	private int number;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * subtitle and rawValue can be set, but this class offers no getter for them.
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getNumber() {
		return number;
	}
}
