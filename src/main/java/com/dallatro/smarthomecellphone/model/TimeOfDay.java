/*
 * Holder for a song's play time as the gateway sends it; only totalSeconds feeds toString.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;

/**
 * A play time of a song as the gateway sends it: "TotalSeconds", "Minutes" and "Seconds".
 * toString gives it as m:ss, e.g. 3:05.
 */
public class TimeOfDay implements Serializable {
	private int totalSeconds;
	private int minutes;
	private int seconds;

	public int getTotalSeconds() {
		return totalSeconds;
	}

	public void setTotalSeconds(int totalSeconds) {
		this.totalSeconds = totalSeconds;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	@Override
	public String toString() {
		// Built from totalSeconds alone, with the seconds padded to two digits: 185 gives 3:05, 59
		// gives 0:59 and 3600 gives 60:00, since minutes are never carried into hours.
		return totalSeconds / 60 + ":" + (totalSeconds % 60 < 10 ? "0" : "") + totalSeconds % 60;
	}
}
