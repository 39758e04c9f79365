/*
 * A mutable record of one stream's strings and picture integers, with no logic beyond field
 * access. Unset strings read as null and unset numbers as 0. It implements Serializable without
 * declaring a serialVersionUID, so Java derives one from the class shape; adding, removing or
 * retyping fields changes it, and copies serialized before the change can no longer be read.
 */
package com.dallatro.smarthomecellphone.model;

import java.io.Serializable;

/**
 * Settings of one camera stream (credentials, address, picture). The security and health
 * screens reuse it as a plain record for host devices; their comments say which field holds what.
 */
public class CameraSettings implements Serializable {
	private String name;
	/**
	 * Held as plain strings, so they are written out with the rest of the object when it is
	 * serialized.
	 */
	private String password;
	private String account;
	private String address;
	private String token;
	private String streamUrl;
	private String deviceUrl;
	private int speed;
	private int width;
	private int height;
	private int channel;
	private int brightness;
	private int contrast;
	private int saturation;
	private int hue;
	private int sharpness;
	private int gain;
	private int exposure;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public void setDeviceUrl(String deviceUrl) {
		this.deviceUrl = deviceUrl;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getContrast() {
		return contrast;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}

	public void setHue(int hue) {
		this.hue = hue;
	}

	public void setSharpness(int sharpness) {
		this.sharpness = sharpness;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void setExposure(int exposure) {
		this.exposure = exposure;
	}
}
