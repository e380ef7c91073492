/*
 * Builds a two-level photo picker over the MediaStore images. After storage read permission is
 * granted, loadAlbums groups every image row by bucket into the albums list. openAlbum decides
 * whether CellAdapter shows albums or one album's photos, and whether a click opens an album or
 * returns a path. Back with an album open clears openAlbum to return to the album grid.
 */
package com.tool.beauty.plus.beautycamplus.gallerylib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tool.beauty.plus.beautycamplus.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's gallery: the device's photos grouped by folder into albums; picking an album shows its
 * photos, picking a photo returns its path (EXTRA_PATH) as the result. Back goes from the photos to
 * the albums, then out.
 */
public class GalleryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_PATH = "path";
    /**
     * Filled only by loadAlbums. Stays empty if permission is refused.
     */
    private final List<Album> albums = new ArrayList<Album>();
    /**
     * Null means the album grid is shown. Otherwise this album's photos are shown.
     */
    private Album openAlbum;
    private GridView gridView;
    private TextView emptyText;
    private CellAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        gridView = findViewById(R.id.gallery_grid);
        emptyText = findViewById(R.id.gallery_empty);
        adapter = new CellAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // From API 23 on, reading needs the runtime permission. loadAlbums then waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            loadAlbums();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant loads the albums. A refusal leaves the grid empty and nothing is requested
        // again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        }
    }

    /** Reads the photos newest first and groups them by bucket, in the order the buckets appear. */
    private void loadAlbums() {
        Map<String, Album> byBucket = new LinkedHashMap<String, Album>();
        // Sorted by DATE_MODIFIED descending, so the first row met for a bucket is its newest
        // photo.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucket = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                Album album = byBucket.get(bucket);
                // A bucket's first row creates the album, which is why lastModified holds the
                // newest time. Rows A(9), B(8), A(5) give album A with 2 photos and lastModified
                // 9, then album B with 1.
                if (album == null) {
                    album = new Album();
                    album.bucketName = bucket;
                    album.images = new ArrayList<GalleryImage>();
                    album.lastModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                    byBucket.put(bucket, album);
                }
                album.ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                album.images.add(new GalleryImage(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))));
                album.positions.add(cursor.getPosition());
                album.count++;
            }
            cursor.close();
        }
        // The map keeps insertion order, so albums are ordered by their newest photo.
        albums.clear();
        albums.addAll(byBucket.values());
        emptyText.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions mean albums here and photos of openAlbum in the else branch, matching what
        // getCount reported.
        if (openAlbum == null) {
            openAlbum = albums.get(position);
            adapter.notifyDataSetChanged();
        } else {
            // Passes the chosen file path back to the caller through EXTRA_PATH.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, openAlbum.images.get(position).path));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closing an open album is one back step. Only a second back leaves the activity.
        if (openAlbum != null) {
            openAlbum = null;
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    /** Square cells: the albums (newest photo, name and count), or the open album's photos. */
    private class CellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count switches with openAlbum, so notifyDataSetChanged is needed after every change
            // to it.
            return openAlbum == null ? albums.size() : openAlbum.images.size();
        }

        @Override
        public Object getItem(int position) {
            return openAlbum == null ? albums.get(position) : openAlbum.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
            }
            TextView label = convertView.findViewById(R.id.gallery_item_label);
            String path;
            if (openAlbum == null) {
                Album album = albums.get(position);
                // images.get(0) is the newest photo, because of the query's sort order. Every
                // album has at least one photo, since it is made from a row.
                path = album.images.get(0).path;
                label.setText(album.bucketName + " (" + album.count + ")");
                label.setVisibility(View.VISIBLE);
            } else {
                path = openAlbum.images.get(position).path;
                // Reused cells may come from the album grid, so the label is hidden explicitly.
                label.setVisibility(View.GONE);
            }
            // Glide loads the file into the cell's image, cropped to fill the cell.
            Glide.with(GalleryActivity.this).load(path).centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.gallery_item_image));
            return convertView;
        }
    }
}
