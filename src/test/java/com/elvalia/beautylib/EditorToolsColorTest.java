/*
 * Drives the editor's colour tools (lips, teeth, eye colour, base and blush) on the fixture's
 * synthetic face. It uses their buttons, the swatch list, the intensity bar and landmark drags,
 * then reads pixel statistics from the displayed bitmap over regions given in thousandths of the
 * face rect. Each test gets a freshly opened editor from the field initializer. Every helper that
 * acts calls settle(), so AsyncTask results, and the tasks those results start, are on the bitmap
 * before it is measured. Colour comparisons use a summed absolute RGB distance, so thresholds are
 * in summed channel units.
 */
package com.elvalia.beautylib;

import static com.elvalia.beautylib.EditorFixture.at;
import static com.elvalia.beautylib.EditorFixture.mean;
import static com.elvalia.beautylib.EditorFixture.meanColor;
import static com.elvalia.beautylib.EditorFixture.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tool.beauty.plus.beautycamplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsColorTest {
    /**
     * UPPER_LIP works out to 141,244-159,249, inside the lip oval and above the teeth band, which
     * starts at y 251. MOUTH works out to 139,253-160,259, inside the teeth band. CHIN works out
     * to 132,280-168,290, skin below the lips, which end at y 271.
     */
    static final Rect UPPER_LIP = at(450, 722, 550, 748), MOUTH = at(440, 765, 560, 795), CHIN = at(400, 900, 600, 950);
    /**
     * These are this class's own cheek regions, set higher and a little wider than the fixture's
     * rects of the same names; LEFT_CHEEK here is 87,194-119,220.
     */
    static final Rect LEFT_CHEEK = at(150, 470, 330, 600), RIGHT_CHEEK = at(670, 470, 850, 600);
    /**
     * IRIS is the 9x9 block around the left eye's centre (117,180), inside the radius-7 iris
     * circle drawn there. FACE_SKIN has the same bounds as the fixture's FOREHEAD. CORNER holds
     * background only.
     */
    static final Rect IRIS = new Rect(113, 176, 122, 185), FACE_SKIN = at(300, 120, 700, 250), CORNER = EditorFixture.CORNER;

    /**
     * JUnit creates a new instance for each test, so every test starts on a newly opened editor
     * whose preparation tasks have finished.
     */
    BeautyActivity a = EditorFixture.open();

    /**
     * Settles after the click, so the work the click starts has reached the bitmap before anything
     * is measured.
     */
    void click(int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** Taps the swatch at position in the tool's colour list. */
    void pick(int position) {
        // The list is laid out 4000 pixels wide so that even position 9 gets a bound holder;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, and
        // the tap would then throw.
        RecyclerView list = a.colorList;
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 4000, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * Read from the view on each call, so the test sees whichever bitmap the view holds at that
     * moment.
     */
    Bitmap preview() {
        return a.beautyView.workingBitmap;
    }

    /**
     * Ranges from 0 to 765; for example rgb(200,40,60) against rgb(190,50,60) gives 10 + 10 + 0 =
     * 20.
     */
    static double distance(int c1, int c2) {
        return Math.abs(Color.red(c1) - Color.red(c2)) + Math.abs(Color.green(c1) - Color.green(c2)) + Math.abs(Color.blue(c1) - Color.blue(c2));
    }

    @Test
    public void lipColourTintsTheLipsAndTheMouthSwitchDecidesTheOpening() {
        // Measured before the tool opens, so later values are compared with the untouched photo.
        int lips = meanColor(preview(), UPPER_LIP), mouth = meanColor(preview(), MOUTH);
        double chin = mean(preview(), CHIN);
        click(R.id.beauty_button_lips);
        pick(9);
        int plum = AcneTask.lipColors[9];
        // The upper lip must end more than 20 units nearer the swatch colour. Meanwhile the chin
        // stays within half a brightness step and the mouth opening within 6 units.
        assertTrue(distance(meanColor(preview(), UPPER_LIP), plum) < distance(lips, plum) - 20);
        assertEquals(chin, mean(preview(), CHIN), 0.5);
        assertTrue(distance(meanColor(preview(), MOUTH), mouth) < 6);

        // setChecked runs the switch's listener, and settle waits for the repaint it starts before
        // the label and the opening are read.
        a.mouthSwitch.setChecked(false);
        settle();
        assertEquals(a.getString(R.string.mouth_closed), a.mouthLabel.getText().toString());
        // With the switch off the opening is tinted as well, so it moves more than 12 units.
        assertTrue(distance(meanColor(preview(), MOUTH), mouth) > 12);
    }

    @Test
    public void theLipStrokeCurvesOutwardBetweenItsPoints() {
        BeautyActivity.BeautyCanvasView view = a.beautyView;
        view.lipPoints.clear();
        // These points form a diamond centred on (150,200); with straight edges, its top-right
        // side would run along y = x - 50.
        for (int[] p : new int[][]{{150, 100}, {250, 200}, {150, 300}, {50, 200}}) {
            view.lipPoints.add(new AutoBeautyTask(new Point(p[0], p[1]), 0));
        }
        view.buildLipLayer();
        Region stroke = new Region();
        // The path is in the lip layer's own coordinates, so the probe point is shifted by
        // lipBounds. At x 215 the straight edge lies at y 165, so y 145 is 20 pixels beyond it.
        stroke.setPath(view.lipPath, new Region(0, 0, 300, 400));
        // outside the straight edge from (150,100) to (250,200), inside the curve through them
        assertTrue(stroke.contains(215 - view.lipBounds.left, 145 - view.lipBounds.top));
    }

    @Test
    public void teethWhiteningLightensTheTeeth() {
        double teeth = mean(preview(), MOUTH);
        click(R.id.beauty_button_teeth);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked directly to
        // run whitening at strength 20.
        a.intensitySeekBar.setProgress(20);
        a.seekBarListener.onStopTrackingTouch(a.intensitySeekBar);
        settle();
        assertTrue(mean(preview(), MOUTH) > teeth + 5);
    }

    @Test
    public void teethWhiteningFollowsAnInnerMouthPointMovedDown() {
        click(R.id.beauty_button_teeth);
        // Picks the inner-mouth point with the largest y; on a tie the earlier point is kept.
        Point lowest = a.beautyView.mouthPoints.get(0).getPoint();
        for (AutoBeautyTask point : a.beautyView.mouthPoints) {
            lowest = point.getPoint().y > lowest.y ? point.getPoint() : lowest;
        }
        // A 7x5 block starting 3 pixels under that point, which lies on the lower lip while the
        // point is in place, so whitening must leave it within half a step.
        Rect below = new Rect(lowest.x - 3, lowest.y + 3, lowest.x + 4, lowest.y + 8);
        double lip = mean(preview(), below);
        a.intensitySeekBar.setProgress(20);
        a.seekBarListener.onStopTrackingTouch(a.intensitySeekBar);
        settle();
        assertEquals(lip, mean(preview(), below), 0.5);

        // Moves the lowest point 10 image pixels down and applies the edit. It then reruns
        // whitening at the same strength, so the new position is used and the old block must
        // brighten by more than 3.
        click(R.id.beauty_button_landmark_edit);
        drag(new Point(lowest), 0, 10);
        click(R.id.beauty_action_apply);
        a.seekBarListener.onStopTrackingTouch(a.intensitySeekBar);
        settle();
        assertTrue(mean(preview(), below) > lip + 3);
    }

    @Test
    public void eyeColourTintsTheIris() {
        int iris = meanColor(preview(), IRIS);
        click(R.id.beauty_button_eyecolor);
        pick(0);
        int blue = AcneTask.lensColors[0];
        // The iris must move more than 30 units nearer the first lens colour.
        assertTrue(distance(meanColor(preview(), IRIS), blue) < distance(iris, blue) - 30);
    }

    @Test
    public void draggingAnEyeMarkerMovesItsPointOnApplyAndCancelPutsItBack() {
        click(R.id.beauty_button_eyecolor);
        pick(0);
        // Copied so that corner keeps the starting coordinates however the marker's point gets
        // updated.
        Point corner = new Point(a.beautyView.leftPoints.get(0).getPoint());
        assertEquals(View.VISIBLE, a.landmarkEditLabel.getVisibility());
        click(R.id.beauty_button_landmark_edit);
        drag(corner, 10, 0);
        click(R.id.beauty_action_apply);
        // After Apply the point sits exactly 10 image pixels to the right, and the editor stays in
        // eye-colour mode.
        assertEquals(new Point(corner.x + 10, corner.y), a.beautyView.leftPoints.get(0).getPoint());
        assertEquals(BeautyActivity.BeautyMode.EYECOLOR, a.currentMode);

        click(R.id.beauty_button_landmark_edit);
        drag(new Point(corner.x + 10, corner.y), 10, 0);
        // During a second edit the point already reads 20 pixels right. Cancel then returns it to
        // the applied position, not to where the test began.
        assertEquals(new Point(corner.x + 20, corner.y), a.beautyView.leftPoints.get(0).getPoint());
        click(R.id.beauty_action_cancel);
        assertEquals(new Point(corner.x + 10, corner.y), a.beautyView.leftPoints.get(0).getPoint());
    }

    /** Drags the marker at the image point by dx, dy image pixels, as a finger on the screen. */
    void drag(Point from, int dx, int dy) {
        // Maps start and end from image to screen coordinates through the view's matrix. It then
        // sends down, a move to the midpoint, a move to the end and up, 20 ms apart; for dx 10 the
        // middle event lies 5 image pixels along.
        float[] p = {from.x, from.y, from.x + dx, from.y + dy};
        a.beautyView.imageMatrix.mapPoints(p);
        long t = SystemClock.uptimeMillis();
        a.beautyView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        a.beautyView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (p[0] + p[2]) / 2, (p[1] + p[3]) / 2, 0));
        a.beautyView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        a.beautyView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, p[2], p[3], 0));
        settle();
    }

    @Test
    public void baseTintsTheFaceTheSameEachTapAndTheLightToneSparesEyesAndLips() {
        // A frozen copy of the photo as opened, kept for comparisons after two swatches have been
        // used.
        Bitmap photo = preview().copy(Bitmap.Config.ARGB_8888, false);
        int face = meanColor(preview(), FACE_SKIN), corner = meanColor(preview(), CORNER);
        click(R.id.beauty_button_base);
        pick(6);
        assertTrue(distance(meanColor(preview(), FACE_SKIN), face) > 20);
        assertEquals(corner, meanColor(preview(), CORNER));
        Bitmap once = preview().copy(Bitmap.Config.ARGB_8888, false);
        // Picking the same swatch again must give an identical bitmap, so the tint is not layered
        // over the previous one.
        pick(6);
        assertTrue(preview().sameAs(once));

        // Measured against the frozen photo, swatch 0 must brighten the face by more than 1. The
        // iris and upper lip must stay within half a step, so nothing of swatch 6 remains on them.
        pick(0);
        assertTrue(mean(preview(), FACE_SKIN) > mean(photo, FACE_SKIN) + 1);
        assertEquals(mean(photo, IRIS), mean(preview(), IRIS), 0.5);
        assertEquals(mean(photo, UPPER_LIP), mean(preview(), UPPER_LIP), 0.5);
    }

    @Test
    public void blushColoursBothCheeksAndStyleTwoChangesTheirShape() {
        int left = meanColor(preview(), LEFT_CHEEK), right = meanColor(preview(), RIGHT_CHEEK);
        click(R.id.beauty_button_blush);
        pick(0);
        int pink = AcneTask.blushColors[0];
        assertTrue(distance(meanColor(preview(), LEFT_CHEEK), pink) < distance(left, pink) - 10);
        assertTrue(distance(meanColor(preview(), RIGHT_CHEEK), pink) < distance(right, pink) - 10);
        Bitmap style1 = preview().copy(Bitmap.Config.ARGB_8888, false);
        // Compares every pixel of style 1 with style 2, and needs more than 300 of the 120000 to
        // differ by over 6 units.
        click(R.id.blush_style_2);
        int[] one = new int[300 * 400], two = new int[300 * 400];
        style1.getPixels(one, 0, 300, 0, 0, 300, 400);
        preview().getPixels(two, 0, 300, 0, 0, 300, 400);
        int changed = 0;
        for (int i = 0; i < one.length; i++) {
            changed += distance(one[i], two[i]) > 6 ? 1 : 0;
        }
        assertTrue(changed > 300);
    }

    @Test
    public void eachColourToolKeepsOnApplyAndDropsOnCancel() {
        int[][] tools = {{R.id.beauty_button_lips, 9}, {R.id.beauty_button_eyecolor, 0}, {R.id.beauty_button_base, 6}, {R.id.beauty_button_blush, 0}};
        for (int[] tool : tools) {
            // Re-read on each pass, so each tool starts from what the previous tool's Apply
            // committed.
            Bitmap committed = a.beautyView.sourceCopy.copy(Bitmap.Config.ARGB_8888, false);
            click(tool[0]);
            pick(tool[1]);
            assertTrue(!preview().sameAs(committed));
            click(R.id.beauty_action_cancel_color);
            // Cancel must return both sourceCopy and the displayed bitmap exactly to the committed
            // state.
            assertTrue(a.beautyView.sourceCopy.sameAs(committed) && preview().sameAs(committed) && a.beautyView.workingBitmap.sameAs(committed));
            click(tool[0]);
            pick(tool[1]);
            Bitmap edited = preview().copy(Bitmap.Config.ARGB_8888, false);
            click(R.id.beauty_action_apply_color);
            // Apply must copy the preview into sourceCopy, which the next pass then starts from.
            assertTrue(a.beautyView.sourceCopy.sameAs(edited) && a.beautyView.workingBitmap.sameAs(edited));
        }
    }
}
