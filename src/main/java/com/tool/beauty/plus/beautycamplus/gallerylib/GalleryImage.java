package com.tool.beauty.plus.beautycamplus.gallerylib;

/**
 * One photo of the device's gallery.
 */
public class GalleryImage {
    public String path;

    public GalleryImage(String path) {
        this.path = path;
    }
}
