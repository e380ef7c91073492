/*
 * Fills the BeautyCamPlus folder in external storage with three JPEGs, img_1 to img_3, plus a
 * 10-byte .jpg and a text file. It then starts MyCreationActivity and checks the static
 * GalleryStore.imagePaths, the grid, the Glide thumbnails, the full-size dialog, the share chooser
 * and the confirmed delete. Further tests cover a row view reused after scrolling, the empty
 * placeholder, and the list loading only once the permission result arrives. Read permission is
 * granted before the activity is built, except in the permission-result test.
 */
package com.tool.beauty.plus.beautycamplus.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.tool.beauty.plus.beautycamplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import data.GalleryStore;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    /**
     * img_n is filled with COLORS[n - 1]; with the list newest first, grid position i shows
     * COLORS[2 - i], so position 0 is img_3 in blue.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(Environment.getExternalStorageDirectory(), "BeautyCamPlus");

    @Before
    public void folder() {
        dir.mkdirs();
        // imagePaths is static, so it is emptied before each test to keep one test's paths out of
        // the next.
        GalleryStore.imagePaths.clear();
    }

    /** Writes img_1..img_3.jpg (red, green, blue, each over 1 KB), a tiny .jpg and a text file. */
    private void writeFiles() throws Exception {
        // The files are written in the order 2, 1, 3, so the asserted list order 3, 2, 1 does not
        // simply repeat the writing order.
        for (int n : new int[]{2, 1, 3}) {
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[n - 1]);
            // The varied pixels fill only x 0 to 39 and y 0 to 39, which is enough to push the
            // JPEG over 1 KB while leaving the centre pixel (100, 100) in the fill colour that
            // assertShows samples.
            for (int i = 0; i < 2000; i++) bitmap.setPixel(i % 40, i / 50, 0xFF000000 | (i * 7919));
            try (FileOutputStream out = new FileOutputStream(new File(dir, "img_" + n + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            assertTrue(new File(dir, "img_" + n + ".jpg").length() > 1024);
        }
        // Neither decoy, a .jpg under 1 KB or a .txt over 1 KB, may appear in the list; the count
        // of 3 checks this.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "tiny.jpg"))) {
            out.write(new byte[10]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "notes.txt"))) {
            out.write(new byte[4096]);
        }
    }

    /**
     * Checks the centre pixel against the colour, allowing 8 per channel for JPEG loss; a
     * crossfade TransitionDrawable is unwrapped to its layer 1, the image faded to.
     */
    private static void assertShows(int color, Drawable drawable) {
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(color), Color.red(pixel), 8);
        assertEquals(Color.green(color), Color.green(pixel), 8);
        assertEquals(Color.blue(color), Color.blue(pixel), 8);
    }

    private MyCreationActivity start() {
        // Granting before the build lets the activity load the list during its own startup.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MyCreationActivity.class).setup().get();
    }

    @Test
    public void listsThreeNewestFirstWithFullViewShareAndDelete() throws Exception {
        writeFiles();
        MyCreationActivity activity = start();
        GridView grid = activity.findViewById(R.id.photosGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(Arrays.asList(new File(dir, "img_3.jpg").getPath(), new File(dir, "img_2.jpg").getPath(),
                new File(dir, "img_1.jpg").getPath()), GalleryStore.imagePaths);

        // Glide decodes on its own threads and posts the result to the main looper.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        // An exact 10000-pixel height is far taller than three rows, so the grid lays out a child
        // view for every item.
        grid.layout(0, 0, grid.getWidth(), 10000);
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.imgIcon);
            // Polls up to 100 times at 50 ms (about 5 s), idling the main looper each time so
            // Glide's posted result is applied.
            for (int wait = 0; wait < 100 && thumbnail.getDrawable() == null; wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertShows(COLORS[2 - i], thumbnail.getDrawable());
        }

        // Row 1 is img_2, so the dialog, share and delete below all act on the green image.
        View row = grid.getChildAt(1);
        row.findViewById(R.id.imgIcon).performClick();
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.imgDisplay);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertShows(Color.GREEN, full.getDrawable());

        row.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The share URI comes from the app's FileProvider authority and names the file under the
        // BeautyCamPlus folder.
        assertEquals("com.tool.beauty.plus.beautycamplus.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/BeautyCamPlus/img_2.jpg"));

        row.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted before the file and list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "img_2.jpg").exists());
        assertTrue(new File(dir, "img_1.jpg").exists());
        // The first broadcast is a media scan request, so the system media index learns of the
        // removal.
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(Arrays.asList(new File(dir, "img_3.jpg").getPath(), new File(dir, "img_1.jpg").getPath()),
                GalleryStore.imagePaths);
    }

    @Test
    public void scrolledRowOpensItsOwnPhoto() throws Exception {
        writeFiles();
        GridView grid = start().findViewById(R.id.photosGridView);
        // Sizing the grid to a third of the screen keeps most items off screen, so scrolling
        // reuses row views.
        int rowHeight = app.getResources().getDisplayMetrics().heightPixels / 3;
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, grid.getWidth(), rowHeight);
        View row = grid.getChildAt(0);
        // Four scrolls of half a row move two rows, which takes the first row's view off screen so
        // it can be reused.
        for (int step = 0; step < 4; step++) {
            grid.scrollListBy(rowHeight / 2);
        }
        // the first row's view was recycled for a later position
        int position = grid.getPositionForView(row);
        assertTrue(position > 0);
        row.findViewById(R.id.imgIcon).performClick();
        // The click must open the photo at the view's current position, for example position 1
        // shows COLORS[1], green, not the photo the view showed first.
        assertShows(COLORS[2 - position], ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgDisplay)).getDrawable());
    }

    @Test
    public void emptyFolderShowsPlaceholder() {
        // No files are written here, so the grid is hidden and the placeholder shown.
        MyCreationActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.photosGridView).getVisibility());
    }

    @Test
    public void grantThroughPermissionResultLoadsList() throws Exception {
        writeFiles();
        // Built without a prior grant, the activity loads nothing and records a permission
        // request.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        assertTrue(GalleryStore.imagePaths.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant result 0 is PERMISSION_GRANTED; replaying the recorded request with it must
        // trigger the load.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertEquals(3, GalleryStore.imagePaths.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photosGridView).getVisibility());
    }
}
