/*
 * Plain data holder for one album: its image ids, images, count, last-modified time, bucket name
 * and positions.
 */
package com.tool.beauty.plus.beautycamplus.gallerylib;

import java.util.ArrayList;
import java.util.List;

public class Album {
    List<Long> ids = new ArrayList<Long>();
    List<GalleryImage> images;
    int count;
    long lastModified;
    String bucketName;
    List<Integer> positions = new ArrayList<Integer>();
}
