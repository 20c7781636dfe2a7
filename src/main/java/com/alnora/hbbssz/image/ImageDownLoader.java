/*
 * Serves bitmaps of image files through an LRU cache kept by a process-wide singleton. When the
 * file is absent it downloads it on a worker thread and reports on the main thread. The local path
 * is the cache key, and showCacheBitmap is the one place that decodes and fills the cache;
 * downloadImage calls it both before and after the download.
 */
package com.alnora.hbbssz.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.alnora.hbbssz.service.NetWorkTools;
import com.alnora.hbbssz.total.imagedownloader.OnImageDownloadedReturn;

import java.io.File;

public class ImageDownLoader {
    private static ImageDownLoader instance;
    /**
     * The LruCache has max size 32 and no sizeOf override, so it counts entries: at most 32
     * bitmaps, and the least recently used one is evicted first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    public static synchronized ImageDownLoader getInstance() {
        if (instance == null) {
            instance = new ImageDownLoader();
        }
        return instance;
    }

    /**
     * @return the cached or decoded bitmap of the file, null when there is none
     */
    public Bitmap showCacheBitmap(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null && new File(path).exists()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * the image of path, downloaded from url when absent; the result comes on the main thread
     */
    public void downloadImage(final String url, final String path, final ImageView imageView,
                              final OnImageDownloadedReturn onImageDownloadedReturn) {
        Bitmap bitmap = showCacheBitmap(path);
        if (bitmap != null) {
            // A hit answers at once, on the caller's thread, with isCache true.
            onImageDownloadedReturn.onSuccess(bitmap, path, imageView, true);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // The returned status is not used; success is judged by whether the file now
                // decodes, so a failed download or a file that isn't an image ends in onFailed.
                NetWorkTools.downloadFile(url, new File(path), null, null);
                // The result is posted to the main looper so the callback may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = showCacheBitmap(path);
                        if (bitmap != null) {
                            onImageDownloadedReturn.onSuccess(bitmap, path, imageView, false);
                        } else {
                            onImageDownloadedReturn.onFailed();
                        }
                    }
                });
            }
        }.start();
    }
}
