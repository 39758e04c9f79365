/*
 * Lets a delay sit in the same list as a scene's devices by subclassing SceneAssEleItem. The text
 * is stored as given and never parsed here, and the public field can be changed directly.
 */
package com.dallatro.smarthomecellphone.model;

/**
 * A delay step of a scene: it stands in the scene's device list beside the devices, and holds the
 * delay in seconds as text.
 */
public class CardBean extends SceneAssEleItem {
	public String delayTime;

	public CardBean(String delayTime) {
		this.delayTime = delayTime;
	}

	public String getDelayTime() {
		return delayTime;
	}

	/**
	 * The delay picker lists the items by their text.
	 */
	@Override
	public String toString() {
		return delayTime;
	}
}
