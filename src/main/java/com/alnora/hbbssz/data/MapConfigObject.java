/*
 * Holds a map entry's id, type and zoom range, with getTourId combining type and id through
 * TourDataTool.
 */
package com.alnora.hbbssz.data;

public class MapConfigObject {
	public int id = 0;// 编号
	public int type = 0;
	public float minzoom = 0;// 最小缩放比例
	public float maxzoom = 0;// 最大缩放比例

	public int getTourId(){
		return TourDataTool.getTourDataId(type,id);
	}
}
