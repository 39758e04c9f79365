/*
 * Carries one channel of an electric device: its name, port and status. It is both Parcelable and
 * Serializable, so it can travel in Intent extras either way. writeToParcel writes name, port and
 * then status, and CREATOR reads them back in that same order, so the two must always change
 * together.
 */
package com.dallatro.smarthomecellphone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MultiElectric implements Parcelable, Serializable {
	private String eleName;
	private int elePort;
	private int eleStatus;

	public String getEleName() {
		return eleName;
	}

	public void setEleName(String eleName) {
		this.eleName = eleName;
	}

	public int getElePort() {
		return elePort;
	}

	public void setElePort(int elePort) {
		this.elePort = elePort;
	}

	public int getEleStatus() {
		return eleStatus;
	}

	public void setEleStatus(int eleStatus) {
		this.eleStatus = eleStatus;
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(eleName);
		dest.writeInt(elePort);
		dest.writeInt(eleStatus);
	}

	/**
	 * Subclasses that add fields must write those fields and supply their own CREATOR to read them
	 * back, as SceneAssMulitEleItem does.
	 */
	public static final Parcelable.Creator<MultiElectric> CREATOR = new Parcelable.Creator<MultiElectric>() {
		public MultiElectric createFromParcel(Parcel in) {
			return readFromParcel(in);
		}

		public MultiElectric[] newArray(int size) {
			return createArray(size);
		}


		/**
		 * 读取Parcel类的内容
		 */
		public MultiElectric readFromParcel(Parcel in) {
			MultiElectric single = new MultiElectric();
			single.setEleName(in.readString());
			single.setElePort(in.readInt());
			single.setEleStatus(in.readInt());
			return single;
		}

		public MultiElectric[] createArray(int size) {
			return new MultiElectric[size];
		}

	};

	@Override
	public String toString() {
		return "MultiElectric [eleName=" + eleName + ", elePort=" + elePort
				+ ", eleStatus=" + eleStatus + "]";
	}
}
