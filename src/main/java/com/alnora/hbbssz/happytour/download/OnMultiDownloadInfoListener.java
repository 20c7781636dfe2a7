package com.alnora.hbbssz.happytour.download;

import com.alnora.hbbssz.downloadPack.DownloadSceneObject;

/**
 * Callbacks for one DownloadSceneObject task; each event passes the task it belongs to, so one
 * listener can follow several downloads at once.
 */
public interface OnMultiDownloadInfoListener {
	
	/**
	 * 任务正常结束
	 * @param saveFilePath
	 */
	public void onDownloadComplete(DownloadSceneObject info,String saveFilePath);

	/**
	 * 任务异常失败
	 * @param info
	 * @param message
	 * @param bSuccess
	 */
	public void onDownloadFailed(DownloadSceneObject info,String message,boolean bSuccess);
	
	/**
	 * 强制停止，该play的请求将被取消
	 * @param info 
	 * @param message 停止消息将显示
	 */
	public void onDownloadForceStop(DownloadSceneObject info,String message);
	
	/**
	 * 下载通知
	 * @param info
	 * @param num
	 * @param total
	 * @param actualReceive
	 * @param totalReceive
	 */
	public void onDownloadAction(DownloadSceneObject info,int num,int total,long actualReceive,long totalReceive);
}
