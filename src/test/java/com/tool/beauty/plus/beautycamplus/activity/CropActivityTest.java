/*
 * Drives CropActivity on a generated 400x300 PNG, left half red and right half blue, opened with a
 * MAX_SIZE of 200. The tests check four things: the scaled preview, the size of the static
 * croppedBitmap after each ratio or rotation followed by Done, the editor start and the close on
 * its result, and the cancel path when the file is missing. Each Done overwrites croppedBitmap, so
 * every assertion reads it right after its own click.
 */
package com.tool.beauty.plus.beautycamplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.elvalia.beautylib.BeautyActivity;
import com.isseiaoki.simplecropview.CropImageView;
import com.tool.beauty.plus.beautycamplus.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    /**
     * The folder and its files are deleted after each test; newFile fails if the name already
     * exists, so photo() may run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the crop screen on a 400x300 photo, left half red and right half blue, with MAX_SIZE 200. */
    private CropActivity open(String path) {
        // The path and size limit travel as the extras "selectedImagePath" and "MAX_SIZE".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("selectedImagePath", path).putExtra("MAX_SIZE", 200);
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The whole bitmap is first painted blue; the clip then limits the red fill to x 0 to 199,
        // which gives the left half.
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 200, 300);
        canvas.drawColor(Color.RED);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void ratioThenDoneOpensEditorWithCrop() throws Exception {
        CropActivity activity = open(photo());
        Bitmap shown = ((CropImageView) activity.findViewById(R.id.cropImageView)).getImageBitmap();
        // The longest side is scaled to MAX_SIZE and the aspect ratio is kept: 400x300 with a
        // limit of 200 gives 200 wide and 300*200/400 = 150 high.
        assertEquals(200, shown.getWidth());
        assertEquals(150, shown.getHeight());

        activity.findViewById(R.id.lll_1_1).performClick();
        activity.findViewById(R.id.buttonDone).performClick();
        // A 1:1 frame on the 200x150 preview is limited by the height, so the largest square is
        // 150x150.
        assertEquals(150, CropActivity.croppedBitmap.getWidth());
        assertEquals(150, CropActivity.croppedBitmap.getHeight());
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BeautyActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The editor is started for a result with request code 11, which is what lets
        // receiveResult below reach the crop screen.
        assertEquals(11, editor.requestCode);

        activity.findViewById(R.id.lll_16_9).performClick();
        activity.findViewById(R.id.buttonDone).performClick();
        // A 16:9 frame on 200x150 is about 200x112; 200/112 is 1.786, within the 0.02 tolerance of
        // 1.778, so pixel rounding passes.
        assertEquals(16 / 9f, CropActivity.croppedBitmap.getWidth() / (float) CropActivity.croppedBitmap.getHeight(), 0.02);

        // The editor's RESULT_OK closes the crop screen too.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotateRightTurnsFreeCrop() throws Exception {
        CropActivity activity = open(photo());
        activity.findViewById(R.id.buttonRotateRight).performClick();
        // With no ratio chosen, the free crop takes the whole turned image.
        activity.findViewById(R.id.buttonDone).performClick();
        Bitmap cropped = CropActivity.croppedBitmap;
        // A clockwise turn swaps the sides, so 200x150 becomes 150x200.
        assertEquals(150, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // Turned clockwise: the photo's left (red) half is now on top.
        assertEquals(Color.RED, cropped.getPixel(75, 10));
        // The sample points at y 10 and y 190 lie well inside the top and bottom halves, which
        // split at y 100.
        assertEquals(Color.BLUE, cropped.getPixel(75, 190));
    }

    @Test
    public void missingPhotoLeavesEmptyViewAndCancelFinishes() {
        CropActivity activity = open(new File(folder.getRoot(), "missing.png").getPath());
        // A path to a file that does not exist leaves the crop view without a bitmap, and the
        // screen still opens.
        assertNull(((CropImageView) activity.findViewById(R.id.cropImageView)).getImageBitmap());
        activity.findViewById(R.id.buttonCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
