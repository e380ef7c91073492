/*
 * Exercises the skin tools and filters on workingBitmap. Auto beauty and skin smoothing run
 * through one shared routine, and acne removal is tested both by slider and by a manual stroke
 * with its magnifier and undo. Filters come from the filter panel and the auto panel's palette,
 * including how they hold up under later tools. Clicks go straight to myClickHandler without
 * settling, and release waits only for three progress dialogs to close, so several tests settle at
 * the end to drain remaining work. Tests that need a blemish open the editor on a photo with a
 * spot painted in first.
 */
package com.elvalia.beautylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.tool.beauty.plus.beautycamplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsSkinTest {
    /** A reddish spot on the left cheek, a little darker than the skin around it. */
    static final int SPOT_X = 99, SPOT_Y = 220;
    /**
     * SPOT is the 5x5 block at the spot's centre, wholly inside its radius-4 circle; AROUND is the
     * 25x25 block around it, mostly skin.
     */
    static final Rect SPOT = new Rect(SPOT_X - 2, SPOT_Y - 2, SPOT_X + 3, SPOT_Y + 3);
    static final Rect AROUND = new Rect(SPOT_X - 12, SPOT_Y - 12, SPOT_X + 13, SPOT_Y + 13);

    /**
     * The spot is painted before opening, so the preparation tasks run on the photo that holds it.
     */
    private static BeautyActivity openWithSpot() {
        Bitmap photo = EditorFixture.facePhoto();
        Paint p = new Paint();
        p.setColor(Color.rgb(195, 140, 118));
        new Canvas(photo).drawCircle(SPOT_X, SPOT_Y, 4, p);
        return EditorFixture.open(photo);
    }

    /**
     * Positive while the spot is darker: its brightness is (195+140+118)/3 = 151 against about 185
     * for skin. With some 50 spot pixels among AROUND's 625, the contrast starts near 30.
     */
    private static double contrast(BeautyActivity a) {
        Bitmap shown = a.beautyView.workingBitmap;
        return EditorFixture.mean(shown, AROUND) - EditorFixture.mean(shown, SPOT);
    }

    /**
     * Draws the view as it appears on screen, magnifier included, into a bitmap of the view's
     * size.
     */
    private static Bitmap screen(BeautyActivity a) {
        Bitmap screen = Bitmap.createBitmap(a.beautyView.getWidth(), a.beautyView.getHeight(), Bitmap.Config.ARGB_8888);
        a.beautyView.draw(new Canvas(screen));
        return screen;
    }

    /**
     * Waits on the dialogs rather than on settle, so work started after they close may still be
     * pending.
     */
    private static void release(BeautyActivity a, SeekBar bar, int progress) {
        bar.setProgress(progress);
        a.seekBarListener.onStopTrackingTouch(bar);
        // the tools keep their dialog up for a moment
        EditorFixture.waitUntil(() -> !a.beautifyDialog.isShowing() && !a.smoothDialog.isShowing() && !a.acneDialog.isShowing());
    }

    /**
     * Calls the activity's click handler directly, and nothing is settled afterwards.
     */
    private static void click(BeautyActivity a, int id) {
        a.myClickHandler(a.findViewById(id));
    }

    /** Taps the swatch at position in the auto panel's palette. */
    private static void pickPalette(BeautyActivity a, int position) {
        // Gives the window a 360x640 layout so the palette list has children. getChildAt takes a
        // child index, which equals the adapter position only while the list's first item is its
        // first child.
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 640);
        ((RecyclerView) a.findViewById(R.id.beauty_filter_recycler_view)).getChildAt(position).performClick();
    }

    /** Strength 25 smooths the face crop against strength 0; Cancel brings the photo back, Apply keeps the result. */
    private static void smooths(int button, int barId, int apply, int cancel) {
        BeautyActivity a = EditorFixture.open();
        // The same bitmap object is measured throughout, so the tools must draw into it in place
        // for the checks to see any change.
        Bitmap shown = a.beautyView.workingBitmap;
        // Copied so that later changes to cropBounds cannot move the measured region.
        Rect crop = new Rect(a.beautyView.cropBounds);
        click(a, button);
        // Running at 0 first takes the baseline from the tool's own output rather than from the
        // photo as opened.
        release(a, (SeekBar) a.findViewById(barId), 0);
        double before = EditorFixture.variance(shown, crop);
        release(a, (SeekBar) a.findViewById(barId), 25);
        double smoothed = EditorFixture.variance(shown, crop);
        assertTrue(smoothed < before);
        // Cancel must restore the displayed bitmap to sourceBitmap exactly. A second run at 25
        // followed by Apply must leave both it and sourceCopy at the smoothed variance.
        click(a, cancel);
        assertTrue(shown.sameAs(a.sourceBitmap));

        click(a, button);
        release(a, (SeekBar) a.findViewById(barId), 25);
        click(a, apply);
        assertEquals(smoothed, EditorFixture.variance(shown, crop), 0.01);
        assertEquals(smoothed, EditorFixture.variance(a.beautyView.sourceCopy, crop), 0.01);
        // Drains the work started by Apply so that none of it runs after the test returns.
        EditorFixture.settle();
    }

    @Test
    public void autoBeautySmoothsTheFace() {
        smooths(R.id.beauty_auto, R.id.beauty_auto_seekbar, R.id.beauty_action_apply_auto, R.id.beauty_action_cancel_auto);
    }

    @Test
    public void skinSmoothsTheFace() {
        smooths(R.id.beauty_button_skin, R.id.beauty_seekbar, R.id.beauty_action_apply, R.id.beauty_action_cancel);
    }

    @Test
    public void acneAutoClearsTheSpot() {
        BeautyActivity a = openWithSpot();
        double before = contrast(a);
        click(a, R.id.beauty_button_acne);
        // Selects the acne panel's automatic mode; at strength 25 the spot's contrast must fall
        // below half.
        click(a, R.id.beauty_panel_auto);
        release(a, a.acneSeekBar, 25);
        assertTrue(contrast(a) < before / 2);
    }

    @Test
    public void manualStrokeClearsTheSpotAndUndoRestoresIt() {
        BeautyActivity a = openWithSpot();
        click(a, R.id.beauty_button_acne);
        Bitmap before = a.beautyView.workingBitmap.copy(Bitmap.Config.ARGB_8888, false);
        double spot = contrast(a);
        float[] at = {SPOT_X, SPOT_Y};
        a.beautyView.imageMatrix.mapPoints(at);
        long t = SystemClock.uptimeMillis();
        // Touch events go to onTouchEvent directly, at the spot's screen position.
        a.beautyView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // while the finger is down the magnifier shows in the corner away from it
        Rect corner = a.beautyView.leftMagnifierRect;
        assertFalse(corner.contains((int) at[0], (int) at[1]));
        // Mean colour of the magnifier area while the finger is down; after the finger lifts, that
        // area must read differently.
        int magnified = EditorFixture.meanColor(screen(a), corner);
        a.beautyView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        assertNotEquals(magnified, EditorFixture.meanColor(screen(a), corner));
        assertTrue(contrast(a) < spot / 2);
        // One stroke records one pending pointer, and undo must bring back the exact pre-stroke
        // bitmap and empty that list.
        assertEquals(1, a.beautyView.pendingPointers.size());

        click(a, R.id.beauty_undo);
        assertTrue(a.beautyView.workingBitmap.sameAs(before));
        assertTrue(a.beautyView.pendingPointers.isEmpty());
    }

    /** A kept palette colour with a list filter over it shows once, the same at ok, through an acne stroke and its Apply, and at the next tool. */
    @Test
    public void keptFiltersShowOnceThroughAnAcneStrokeAndTheNextTool() {
        BeautyActivity a = openWithSpot();
        Bitmap shown = a.beautyView.workingBitmap;
        // Palette swatch 1 gives a grey that Apply commits, and filter 7 is then kept over it with
        // ok; the filtered forehead still has red equal to blue within 1.
        click(a, R.id.beauty_auto);
        pickPalette(a, 1);
        click(a, R.id.beauty_action_apply_auto);
        click(a, R.id.beauty_button_filter);
        ((ViewGroup) a.effectFragment.getView().findViewById(R.id.lib_filter_list)).getChildAt(7).performClick();
        a.findViewById(R.id.button_lib_ok).performClick();
        int filtered = EditorFixture.meanColor(shown, EditorFixture.FOREHEAD);
        assertEquals(Color.red(filtered), Color.blue(filtered), 1);
        assertNotEquals(EditorFixture.meanColor(a.sourceBitmap, EditorFixture.FOREHEAD), filtered);

        click(a, R.id.beauty_button_acne);
        float[] at = {SPOT_X, SPOT_Y};
        a.beautyView.imageMatrix.mapPoints(at);
        long t = SystemClock.uptimeMillis();
        a.beautyView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        a.beautyView.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // A stroke at the spot, its Apply, and opening the skin tool at 0 must each leave the
        // forehead's mean colour exactly as filtered. A second application of the kept filters
        // would change it.
        assertEquals(filtered, EditorFixture.meanColor(shown, EditorFixture.FOREHEAD));
        click(a, R.id.beauty_action_apply);
        assertEquals(filtered, EditorFixture.meanColor(shown, EditorFixture.FOREHEAD));
        EditorFixture.settle();

        click(a, R.id.beauty_button_skin);
        release(a, (SeekBar) a.findViewById(R.id.beauty_seekbar), 0);
        assertEquals(filtered, EditorFixture.meanColor(shown, EditorFixture.FOREHEAD));
        EditorFixture.settle();
    }

    @Test
    public void filtersChangeTheColoursApplyKeepsThemBackDropsThem() {
        BeautyActivity a = EditorFixture.open();
        Bitmap shown = a.beautyView.workingBitmap;
        int skin = EditorFixture.meanColor(shown, EditorFixture.FOREHEAD);
        click(a, R.id.beauty_button_filter);
        ViewGroup list = a.effectFragment.getView().findViewById(R.id.lib_filter_list);
        // Filter 4 shows on the displayed bitmap at once, and back press must drop it, returning
        // the bitmap exactly to sourceBitmap.
        list.getChildAt(4).performClick();
        assertNotEquals(skin, EditorFixture.meanColor(shown, EditorFixture.FOREHEAD));
        a.onBackPressed();
        assertTrue(shown.sameAs(a.sourceBitmap));

        // the palette of the auto panel: its choice shows at once and is committed on Apply
        click(a, R.id.beauty_auto);
        pickPalette(a, 1);
        int grey = EditorFixture.meanColor(shown, EditorFixture.FOREHEAD);
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        click(a, R.id.beauty_action_apply_auto);
        assertEquals(grey, EditorFixture.meanColor(shown, EditorFixture.FOREHEAD));

        // the filter panel's ok keeps its filter (here inverting the grey photo)
        click(a, R.id.beauty_button_filter);
        // Filter 3 over the committed grey turns each channel into 255 minus its value, so a grey
        // with red 120 would read 135, within 1.
        list.getChildAt(3).performClick();
        int inverted = EditorFixture.meanColor(shown, EditorFixture.FOREHEAD);
        assertEquals(255 - Color.red(grey), Color.red(inverted), 1);
        a.findViewById(R.id.button_lib_ok).performClick();
        assertEquals(inverted, EditorFixture.meanColor(shown, EditorFixture.FOREHEAD));
        // ok leaves the filter in the displayed bitmap and keeps the fragment's filter state
        // active.
        assertTrue(a.effectFragment.getFilterState().isActive());
        EditorFixture.settle();
    }
}
