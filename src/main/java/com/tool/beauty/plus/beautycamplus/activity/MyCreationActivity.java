/*
 * Lists the images saved in the app's folder on external storage in a grid, with a placeholder
 * image when the list is empty. Reading needs storage permission: initViews asks for it when it is
 * missing, and a grant reruns initViews. That second run scans the folder into the shared static
 * GalleryStore.imagePaths, sorts it in descending order and shows it through ImageGalleryAdapter.
 */
package com.tool.beauty.plus.beautycamplus.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.ui.MyApplication;

import app.gallery.ImageGalleryAdapter;
import data.GalleryStore;

import java.io.File;
import java.util.Collections;

public class MyCreationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ImageView noImageView;
    private GridView photosGridView;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        MyApplication.loadFacebookBanner(this, findViewById(R.id.fbBanner));

        initViews();
    }

    private void initViews() {
        noImageView = findViewById(R.id.novideoimage);
        backButton = findViewById(R.id.icBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photosGridView = findViewById(R.id.photosGridView);


        // When permission is not yet granted this only requests it; the grant then shows the list.
        checkStoragePermission();


        // A later permission grant runs this again, so the placeholder follows the loaded list.
        if (GalleryStore.imagePaths.size() <= 0) {
            noImageView.setVisibility(View.VISIBLE);
            photosGridView.setVisibility(View.GONE);
        } else {
            noImageView.setVisibility(View.GONE);
            photosGridView.setVisibility(View.VISIBLE);
        }
        // Newest creations first
        Collections.sort(GalleryStore.imagePaths);
        Collections.reverse(GalleryStore.imagePaths);
        ImageGalleryAdapter adapter = new ImageGalleryAdapter(this, GalleryStore.imagePaths);
        photosGridView.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android M storage permission is granted at install time, so the else branch
            // scans directly.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadCreations();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 5 is the one onRequestPermissionsResult checks.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        } else {
            loadCreations();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 5) {
            // An empty results array from a cancelled request would throw here.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Rerunning initViews repeats the permission check, which now passes and scans the
                // folder before the grid is filled.
                initViews();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }
    }

    private void loadCreations() {
        // Clearing first keeps a repeat scan from adding the same paths twice.
        GalleryStore.imagePaths.clear();
        // The folder sits directly under the external storage root and is named by
        // GalleryStore.folderName; only that one level is scanned.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + GalleryStore.folderName + "/");
        collectImages(file);

    }

    public static void collectImages(File dir) {
        // listFiles returns null when the folder is missing or unreadable, which takes the else
        // branch and adds nothing.
        File files[] = dir.listFiles();
        if (files != null) {
            // Walks the listing from the end; listFiles gives no guaranteed order, and the caller
            // in this file re-sorts anyway.
            for (int i = files.length - 1; i >= 0; i--) {
                String path = files[i].toString();
                File file = new File(path);
                // Skip tiny files and anything that is not an image
                if (file.length() > 1024) {
                    // The extension test is a case-sensitive substring match on the whole path, so
                    // photo.JPG is skipped.
                    if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg")) {
                        GalleryStore.imagePaths.add(path);
                    }
                }
                // Every entry is printed, whether or not it was added.
                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }
}
