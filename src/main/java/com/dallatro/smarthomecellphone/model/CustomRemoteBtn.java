/*
 * A plain mutable holder for one custom key. Remote fills it from the host's key list and reads it
 * when drawing the key grid; no values are checked here.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * A custom button of a learned IR remote (DVD, TV, Projector): its index, the label value and
 * its type (the learned channel; -1 means not learned yet).
 */
public class CustomRemoteBtn {
	/**
	 * Remote sets -1 here for the trailing add entry, which its grid draws as the add icon.
	 */
	private int cusIndex;
	private String cusBtnValue;
	private int cusType;

	public int getCusIndex() {
		return cusIndex;
	}

	public void setCusIndex(int cusIndex) {
		this.cusIndex = cusIndex;
	}

	public String getCusBtnValue() {
		return cusBtnValue;
	}

	public void setCusBtnValue(String cusBtnValue) {
		this.cusBtnValue = cusBtnValue;
	}

	public int getCusType() {
		return cusType;
	}

	public void setCusType(int cusType) {
		this.cusType = cusType;
	}
}
