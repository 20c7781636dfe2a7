/*
 * Serializable record of extracted file names per scene id. The map is created on first access, so
 * getFileMap never returns null, and addItem replaces any list already stored under the same scene
 * id.
 */
package com.alnora.hbbssz.downloadPack;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadHistoryObject implements Serializable {

	private static final long serialVersionUID = -5998973858460848841L;
	
	private Map<Integer,List<String>>files;

	
	public Map<Integer,List<String>> getFileMap() {
		create();
		return files;
	}
	
	private void create(){
		if (this.files == null)
			this.files=new HashMap<Integer,List<String>>();
	}
	
	public void addItem(int scene_id,List<String>newfileList){
		create();
		this.files.put(scene_id, newfileList);
	}
	
}
