/*
 * A download scene that also carries a list of child scenes, stored as the given reference and
 * null until setSub is called.
 */
package com.alnora.hbbssz.downloadPack;

import java.util.List;

public class DownloadCityObject extends DownloadSceneObject {
	private List<DownloadSceneObject>sub;

	public List<DownloadSceneObject> getSub() {
		return sub;
	}

	public void setSub(List<DownloadSceneObject> sub) {
		this.sub = sub;
	}
}
