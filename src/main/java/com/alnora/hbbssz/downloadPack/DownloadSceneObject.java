/*
 * Serializable holder of one downloadable package's id, type, name, audio size in bytes and
 * coordinates. It is passed between the download service, the download progress listener and JSON
 * decoding, and being Serializable lets its subclass travel in intent extras.
 */
package com.alnora.hbbssz.downloadPack;

import java.io.Serializable;

public class DownloadSceneObject implements Serializable {

	/**
	 * id and type together identify a package; the download queue matches entries by this pair.
	 */
	private int id;
	private int type;
	private String name;
	private long audiosize;// 语音包大小 bytes
	private double lat;
	private double lng;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getAudiosize() {
		return audiosize;
	}

	public void setAudiosize(long audiosize) {
		this.audiosize = audiosize;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
