/*
 * Base for screens that pick a photo. A subclass calls openGallery with a request code. When
 * GalleryActivity returns with that code and RESULT_OK, the returned path becomes selectedImage
 * and onImageSelected runs.
 */
package com.tool.beauty.plus.beautycamplus.photoactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tool.beauty.plus.beautycamplus.gallerylib.GalleryActivity;
import com.tool.beauty.plus.beautycamplus.gallerylib.GalleryImage;

/**
 * Base of the photo screens: shows getLayoutId()'s layout and opens the app's gallery; the photo it
 * returns becomes selectedImage and is handed to onImageSelected().
 */
public abstract class PhotoActivity extends AppCompatActivity {
    protected Activity activity;
    protected GalleryImage selectedImage;
    /**
     * Set by openGallery. Results carrying any other request code are ignored here.
     */
    private int galleryRequestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    protected abstract int getModeIndex();

    protected abstract int[] getIconIds();

    protected abstract boolean isSelectScreen();

    public abstract void myClickHandler(View view);

    protected abstract void onImageSelected();

    protected void openGallery(int requestCode) {
        galleryRequestCode = requestCode;
        startActivityForResult(new Intent(this, GalleryActivity.class), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs a successful result, the code from the last openGallery call, and an Intent. The
        // path extra is read as given.
        if (resultCode == RESULT_OK && requestCode == galleryRequestCode && data != null) {
            selectedImage = new GalleryImage(data.getStringExtra(GalleryActivity.EXTRA_PATH));
            onImageSelected();
        }
    }
}
