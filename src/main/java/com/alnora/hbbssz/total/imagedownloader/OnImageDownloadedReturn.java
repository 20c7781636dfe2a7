/*
 * Callback for ImageDownLoader: success gets the bitmap, its path, the target view and whether it
 * came from the cache.
 */
package com.alnora.hbbssz.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownloadedReturn {
    void onSuccess(Bitmap bitmap, Object object, ImageView imageView, boolean isCache);

    void onFailed();
}
