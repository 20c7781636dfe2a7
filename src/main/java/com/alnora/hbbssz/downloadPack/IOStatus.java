/*
 * Result of a request: error holds one of the status constants and raw the content text; a new
 * instance reports 0 and null until the setters run.
 */
package com.alnora.hbbssz.downloadPack;

public class IOStatus {
	public static final int ERROR_IO_EXCEPTION = -2;
	public static final int ERROR_NOT_200 = -1;
	public static final int OK = 1;

	private int error;// 如果是错误，该字段说明错误的状态
	private String raw;// 内容

	public void setError(int error) {
		this.error = error;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public int getError() {
		return error;
	}

	public String getRaw() {
		return this.raw;
	}
}
