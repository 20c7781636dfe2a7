package com.alnora.hbbssz.total.imagedownloader;

/**
 * mid is a mutable static, so changing it changes which image files are looked up.
 */
public class ImageDownloaderClass {
    /** size of the mid images, part of their file names */
    public static int mid = 320;
}
