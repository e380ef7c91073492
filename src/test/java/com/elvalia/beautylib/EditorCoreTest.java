/*
 * Drives BeautyActivity through EditorFixture and synthetic input. It checks face detection and
 * its temp files, fitting, rotating, flipping and resetting the photo, and pinch zoom limits. It
 * also covers the behaviour without a face, saving and sharing, back navigation and restoring
 * state. touch builds multi-pointer MotionEvents, pinch scripts a two-finger gesture from them,
 * and shown maps the image bounds to screen space.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.ShareImage.ShareActivity;
import com.tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditorCoreTest {

    /**
     * Maps the image rectangle through imageMatrix to give where the photo sits on screen.
     */
    private static RectF shown(BeautyActivity.BeautyCanvasView view) {
        RectF r = new RectF(0, 0, view.imageWidth, view.imageHeight);
        view.imageMatrix.mapRect(r);
        return r;
    }

    @Test
    public void findsTheFacePreparesItsLayersAndShowsThePhotoFitted() {
        BeautyActivity a = EditorFixture.open();
        BeautyActivity.BeautyCanvasView view = a.beautyView;

        assertSame(a.findViewById(R.id.beauty_main_layout), view.getParent());
        assertTrue(a.faceFound);
        assertFalse(a.faceDialog.isShowing());
        // Each temp file must hold at least 2 bytes per crop pixel. A 100 × 100 crop needs 20000
        // bytes.
        int bytes = view.cropBounds.width() * view.cropBounds.height() * 2;
        for (String name : new String[]{"dstSmth.tmp", "dtlSmth.tmp", "dstSkin.tmp", "dtlSkin.tmp", "detail.tmp"}) {
            File f = new File(Environment.getExternalStorageDirectory() + a.getString(R.string.directory) + name);
            assertTrue(name, f.length() >= bytes);
        }
        RectF shown = shown(view);
        // Fitted means centred, with one side filling the view.
        assertEquals(view.getWidth() / 2f, shown.centerX(), 1);
        assertEquals(view.getHeight() / 2f, shown.centerY(), 1);
        assertTrue(Math.abs(shown.width() - view.getWidth()) < 1 || Math.abs(shown.height() - view.getHeight()) < 1);
    }

    @Test
    public void rotatePanelOpensAndRotateRightThenFlipHorizontalTurnsTheMatrixAsCoded() {
        BeautyActivity a = EditorFixture.open();
        a.findViewById(R.id.beauty_button_straighten).performClick();
        assertEquals(1, a.viewFlipper.getDisplayedChild());
        assertTrue(a.findViewById(R.id.button_straighten_rotate_right).isShown());
        assertTrue(a.findViewById(R.id.button_straighten_flip_horizontal).isShown());
        Matrix expected = new Matrix(a.beautyView.imageMatrix);
        // The pivot is the screen position of image point (150, 200) before either turn, so both
        // operations must turn about that point.
        float[] c = {150, 200};
        expected.mapPoints(c);
        // Rotating 90° and then mirroring x, both post-multiplied, is the order the two button
        // clicks must reproduce.
        expected.postRotate(90, c[0], c[1]);
        expected.postScale(-1, 1, c[0], c[1]);

        a.findViewById(R.id.button_straighten_rotate_right).performClick();
        a.findViewById(R.id.button_straighten_flip_horizontal).performClick();

        float[] want = new float[9], got = new float[9];
        expected.getValues(want);
        a.beautyView.imageMatrix.getValues(got);
        assertArrayEquals(want, got, 0.001f);
        a.findViewById(R.id.beauty_edit_reset).performClick();
        // mapRadius(1) gives the matrix's scale, so after reset the scale must be back at
        // fitScale.
        assertEquals(a.beautyView.fitScale, a.beautyView.imageMatrix.mapRadius(1), 0.001f);
    }

    private static void touch(BeautyActivity.BeautyCanvasView view, int action, float... xy) {
        // Coordinates come in x, y pairs, one pointer per pair, with ids 0, 1, … in order.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down and event time are both now. The meta and button state are 0, the precision is 1
        // and the device, edge, source and flags are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void pinch(BeautyActivity.BeautyCanvasView view, float from, float to) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x - from, y);
        // The pointer index is encoded in the action's high bits, so the second finger goes down
        // as pointer 1.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - from, y, x + from, y);
        for (int i = 1; i <= 5; i++) {
            float d = from + (to - from) * i / 5;
            touch(view, MotionEvent.ACTION_MOVE, x - d, y, x + d, y);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - to, y, x + to, y);
        touch(view, MotionEvent.ACTION_UP, x - to, y);
        // Lets anything the view posted after the gesture, such as settling back into bounds,
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aPinchZoomsInAndNeverOutPastTheFit() {
        BeautyActivity.BeautyCanvasView view = EditorFixture.open().beautyView;
        float fit = view.fitScale;

        // the detector starts a scale only when the fingers are more than 27 mm apart
        pinch(view, 100, 300);
        assertTrue(view.getScale() > 2 * fit);

        // 600 → 180 px twice would shrink by 0.3² = 0.09. The view must stop at the fit scale and
        // re-centre the photo.
        pinch(view, 300, 90);
        pinch(view, 300, 90);
        assertEquals(fit, view.getScale(), 0.001f);
        RectF shown = shown(view);
        assertEquals(view.getWidth() / 2f, shown.centerX(), 1);
        assertEquals(view.getHeight() / 2f, shown.centerY(), 1);
    }

    @Test
    public void aFlatPhotoHasNoFaceAToolReportsDetectFailedAndTheAcneBrushPaintsNothing() {
        Bitmap flat = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        flat.eraseColor(Color.GRAY);
        BeautyActivity a = EditorFixture.open(flat);
        assertFalse(a.faceFound);

        a.findViewById(R.id.beauty_button_skin).performClick();
        SeekBar bar = a.findViewById(R.id.beauty_seekbar);
        bar.setProgress(10);
        a.seekBarListener.onStopTrackingTouch(bar);

        assertEquals(a.getString(R.string.detectFailed), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.beauty_button_acne).performClick();
        // A snapshot taken before the brush touch. sameAs then proves the tap changed no pixel.
        Bitmap before = a.beautyView.workingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        float x = a.beautyView.getWidth() / 2f, y = a.beautyView.getHeight() / 2f;
        touch(a.beautyView, MotionEvent.ACTION_DOWN, x, y);
        touch(a.beautyView, MotionEvent.ACTION_UP, x, y);
        assertTrue(a.beautyView.workingBitmap.sameAs(before));
    }

    @Test
    public void saveWritesTheEditedPhotoIntoTheAppFolderAndOpensShare() {
        BeautyActivity a = EditorFixture.open();
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Paints the left strip red through workingCanvas, so the saved JPEG shows that edits were
        // written.
        a.beautyView.workingCanvas.drawRect(0, 0, 150, 400, red);

        a.findViewById(R.id.beauty_button_save_image).performClick();

        File saved = new File(BeautyActivity.dataPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BeautyCamPlus"), saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(jpeg);
        assertEquals(BeautyActivity.resultBitmap.getWidth(), jpeg.getWidth());
        int left = jpeg.getPixel(jpeg.getWidth() / 4, jpeg.getHeight() / 2);
        int right = jpeg.getPixel(jpeg.getWidth() * 3 / 4, jpeg.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.green(left) < 60);
        // The right quarter lies outside the red strip, so it has to keep a green above 100.
        assertTrue(Color.green(right) > 100);
        Intent scan = shadowOf(a).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());
        // Saving starts the share screen, and then the editor closes itself.
        Intent share = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backAtTheRootThenNoGoesHome() {
        BeautyActivity a = EditorFixture.open();
        a.findViewById(R.id.beauty_button_skin).performClick();
        // From a tool panel, back returns to panel 4 without a dialog.
        a.onBackPressed();
        assertEquals(4, a.viewFlipper.getDisplayedChild());
        assertTrue(a.confirmDialog == null || !a.confirmDialog.isShowing());

        // Back at the root opens confirmDialog. Its neutral button leads home.
        a.onBackPressed();
        a.confirmDialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectBeautyImage.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aRecreatedEditorRestoresTheSavedState() {
        ActivityController<BeautyActivity> controller = EditorFixture.start(EditorFixture.facePhoto());
        BeautyActivity a = controller.get();
        // Changed before recreating, so the values checked afterwards must come from saved state.
        a.selectedFilterIndex = 3;
        a.beautyView.manualBrush = true;
        int[] landmarks = a.faceLandmarks;

        BeautyActivity b = controller.recreate().get();
        // The new instance redoes its background work. The asserts run only after those tasks end.
        EditorFixture.waitForTasks(b);

        assertTrue(b != a);
        assertEquals(3, b.selectedFilterIndex);
        assertTrue(b.beautyView.manualBrush);
        assertArrayEquals(landmarks, b.faceLandmarks);
        assertTrue(b.faceFound);
    }
}
