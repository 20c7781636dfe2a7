package com.alnora.hbbssz.total.model;

import com.alnora.hbbssz.downloadPack.DownloadSceneObject;

import java.io.Serializable;
import java.util.List;

/**
 * one package of the server's list: a city with its scenes in sub, or a scene (sub null)
 */
public class DownloadDataPackageObject extends DownloadSceneObject implements Serializable {

    /**
     * null for a scene. For a city it holds the city's scenes.
     */
    private List<DownloadDataPackageObject> sub;

    public List<DownloadDataPackageObject> getSub() {
        return sub;
    }

    public void setSub(List<DownloadDataPackageObject> sub) {
        this.sub = sub;
    }
}
