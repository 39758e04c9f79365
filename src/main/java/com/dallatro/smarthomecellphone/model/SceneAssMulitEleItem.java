/*
 * Extends MultiElectric with the scene-binding state of one channel: linked and bind flags, raw
 * JSON, scene data, a value and a type. Its parcel form is the raw JSON followed by the parent's
 * name, port and status. The other five fields are not parceled, so an item rebuilt from a parcel
 * has them at false, null or 0.
 */
package com.dallatro.smarthomecellphone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneAssMulitEleItem extends MultiElectric implements Parcelable {
	
	private boolean linked;
	private boolean bind;
	private String jsonStr;
	private String sceneData;
	/**
	 * The value the scene sets on this channel (e.g. 0-255 or a dimmer level).
	 */
	private int value;
	private String type;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSceneData() {
		return sceneData;
	}

	public void setSceneData(String sceneData) {
		this.sceneData = sceneData;
	}


	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(jsonStr);
		super.writeToParcel(dest, flags);
	}

	/**
	 * Hides the parent's CREATOR, so unparceling yields this type with jsonStr restored.
	 */
	public static final Parcelable.Creator<SceneAssMulitEleItem> CREATOR = new Parcelable.Creator<SceneAssMulitEleItem>() {
		public SceneAssMulitEleItem createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public SceneAssMulitEleItem[] newArray(int size) {
			return createArray(size);
		}

		/**
		 * 读取Parcel类的内容
		 */
		public SceneAssMulitEleItem readFromParcel(Parcel in) {
			SceneAssMulitEleItem item = new SceneAssMulitEleItem();
			item.setJsonStr(in.readString());
			item.setEleName(in.readString());
			item.setElePort(in.readInt());
			item.setEleStatus(in.readInt());
			return item;
		}

		public SceneAssMulitEleItem[] createArray(int size) {
			return new SceneAssMulitEleItem[size];
		}

	};
	
	/**
	 * Prints linked as linkStatus and bind as isBind; no other field is shown.
	 */
	@Override
	public String toString() {
		return "SceneAssMulitEleItem [jsonStr=" + jsonStr + ", linkStatus="
				+ linked + ", isBind=" + bind + "]";
	}
	
}
