/*
 * Exercises SelectBeautyImage, the home screen, and the gallery it opens. A test content provider
 * registered under the MediaStore authority supplies two photos in two folders. The pick test
 * chains three screens: home starts the gallery for a result, the gallery's result is fed back to
 * home by hand, and home then starts CropActivity with the chosen path and a pixel size limit.
 * Further tests cover the empty gallery, the collage button, the double back to exit, and the
 * working folder being created on open.
 */
package com.tool.beauty.plus.beautycamplus.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.TextView;


import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.activity.CropActivity;
import com.tool.beauty.plus.beautycamplus.activity.MyCreationActivity;
import com.tool.beauty.plus.beautycamplus.gallerylib.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectBeautyImageTest {

    /** The host's MediaStore: two photos in two folders. */
    public static class Photos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED});
            cursor.addRow(new Object[]{1L, "/sdcard/DCIM/Camera/a.jpg", "Camera", 200L});
            cursor.addRow(new Object[]{2L, "/sdcard/Pictures/b.jpg", "Pictures", 100L});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private SelectBeautyImage home() {
        return Robolectric.buildActivity(SelectBeautyImage.class).setup().get();
    }

    @Test
    public void pickedPhotoGoesToCropWithMaxSize() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registering under MediaStore.AUTHORITY routes the gallery's media queries to Photos.
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
        SelectBeautyImage home = home();
        // The mirror button starts the gallery for a result with request code 101.
        home.findViewById(R.id.colmir_mirror).performClick();
        ShadowActivity.IntentForResult forGallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(101, forGallery.requestCode);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, forGallery.intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        // The two items are the two folders; clicking item 1 opens a folder holding one photo.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(1);
        assertEquals(1, grid.getAdapter().getCount());
        // Back from a folder returns to the folder list instead of closing the gallery.
        gallery.onBackPressed();
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(gallery.isFinishing());
        shadowOf(grid).performItemClick(1);
        // Folder 1 and then its only photo (position 0) pick /sdcard/Pictures/b.jpg, which ends
        // the gallery.
        shadowOf(grid).performItemClick(0);
        assertTrue(gallery.isFinishing());

        // The gallery's result code and intent are handed to home as the result of its request.
        shadowOf(home).receiveResult(forGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("/sdcard/Pictures/b.jpg", crop.getStringExtra("selectedImagePath"));
        // MAX_SIZE is 650 dp in pixels, computed with the same display metrics, for example 650 at
        // density 1 or 1300 at density 2.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 650, home.getResources().getDisplayMetrics()),
                crop.getIntExtra("MAX_SIZE", 0));
    }

    @Test
    public void galleryWithoutPhotosSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // No provider is registered in this test, so the gallery finds no photos.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(0, ((GridView) gallery.findViewById(R.id.gallery_grid)).getAdapter().getCount());
        // isShown requires the view and all its ancestors to be visible, not just its own
        // visibility.
        assertTrue(gallery.findViewById(R.id.gallery_empty).isShown());
    }

    @Test
    public void collageOpensMyCreations() {
        SelectBeautyImage home = home();
        home.findViewById(R.id.colmir_collage).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeaves() {
        SelectBeautyImage home = home();
        home.onBackPressed();
        // The toast carries its own TextView, so its text is read from that view.
        assertEquals("Click Back Again to Exit", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(home.isFinishing());
        // Only the second back press in a row finishes the home screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void workingFolderExistsWhenHomeOpens() {
        SelectBeautyImage home = home();
        // The path is the storage root followed directly by the string resource, with no separator
        // added here.
        assertTrue(new File(Environment.getExternalStorageDirectory() + home.getString(R.string.directory)).isDirectory());
    }
}
