/*
 * Extends IOStatus with one int status code that callers set and read back; STATUS_OK holds the
 * value 111.
 */
package com.alnora.hbbssz.total.network;

import com.alnora.hbbssz.downloadPack.IOStatus;

public class IOStatusObject extends IOStatus {
    public static final int STATUS_OK = 111;

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
