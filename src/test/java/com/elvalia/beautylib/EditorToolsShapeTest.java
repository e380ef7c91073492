/*
 * Checks the shape tools (slim, eye bags, enlarge and brighten) on the fixture face. Each test
 * opens a tool, sets the intensity bar, and compares counts or statistics of the view's
 * originalCopy with the untouched source photo. It then checks that Cancel or level 0 restores the
 * photo exactly, or that Apply carries the result into sourceCopy and workingBitmap. Every action
 * settles the AsyncTasks before anything is read.
 */
package com.elvalia.beautylib;

import static com.elvalia.beautylib.EditorFixture.FACE;
import static com.elvalia.beautylib.EditorFixture.LEFT_BAG;
import static com.elvalia.beautylib.EditorFixture.LEFT_CHEEK;
import static com.elvalia.beautylib.EditorFixture.LEFT_EYE;
import static com.elvalia.beautylib.EditorFixture.RIGHT_BAG;
import static com.elvalia.beautylib.EditorFixture.RIGHT_CHEEK;
import static com.elvalia.beautylib.EditorFixture.RIGHT_EYE;
import static com.elvalia.beautylib.EditorFixture.mean;
import static com.elvalia.beautylib.EditorFixture.settle;
import static com.elvalia.beautylib.EditorFixture.variance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.tool.beauty.plus.beautycamplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsShapeTest {
    BeautyActivity a = EditorFixture.open();
    /**
     * Initialized after a, since field initializers run in order. The tests rely on sourceBitmap
     * staying the unedited photo, because sameAs against it is what proves a reset.
     */
    Bitmap photo = a.sourceBitmap;

    void click(int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * setProgress alone does not end a drag, so onStopTrackingTouch is called directly to run the
     * tool at that level.
     */
    void release(int level) {
        a.intensitySeekBar.setProgress(level);
        a.seekBarListener.onStopTrackingTouch(a.intensitySeekBar);
        settle();
    }

    Bitmap preview() {
        return a.beautyView.originalCopy;
    }

    /** Skin pixels (not background) on the image row at y, in thousandths of the face height. */
    static int width(Bitmap b, int y) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            n += Color.red(b.getPixel(x, FACE.top + FACE.height() * y / 1000)) > 130 ? 1 : 0;
        }
        return n;
    }

    /** Dark (iris) pixels in the rect. */
    static int dark(Bitmap b, Rect r) {
        int n = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                n += Color.red(b.getPixel(x, y)) < 130 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void slimNarrowsTheJawKeepsTheForeheadAndZeroLeavesTheFace() {
        click(R.id.beauty_button_slim);
        release(25);
        // The jaw row must lose more than 4 skin pixels while the forehead row moves by at most 1,
        // and level 0 must give the photo back exactly.
        assertTrue(width(preview(), 680) < width(photo, 680) - 4);
        assertEquals(width(photo, 150), width(preview(), 150), 1);
        release(0);
        assertTrue(preview().sameAs(photo));

        release(25);
        click(R.id.beauty_action_apply);
        assertTrue(width(a.beautyView.sourceCopy, 680) < width(photo, 680) - 4);
        assertTrue(width(a.beautyView.workingBitmap, 680) < width(photo, 680) - 4);
    }

    @Test
    public void eyeBagsLowerTheDarkBandsContrastAndCancelBringsThePhotoBack() {
        click(R.id.beauty_button_eye_bag);
        release(25);
        assertTrue(variance(preview(), LEFT_BAG) < variance(photo, LEFT_BAG) / 2);
        assertTrue(variance(preview(), RIGHT_BAG) < variance(photo, RIGHT_BAG) / 2);
        click(R.id.beauty_action_cancel);
        assertTrue(preview().sameAs(photo));
        assertTrue(a.beautyView.workingBitmap.sameAs(photo));
    }

    @Test
    public void enlargeMakesTheIrisLargerAndApplyKeepsIt() {
        click(R.id.beauty_button_enlarge);
        release(25);
        // Each eye rect needs over 30% more dark pixels; after Apply the check is repeated on
        // sourceCopy for the left eye.
        assertTrue(dark(preview(), LEFT_EYE) > dark(photo, LEFT_EYE) * 1.3);
        assertTrue(dark(preview(), RIGHT_EYE) > dark(photo, RIGHT_EYE) * 1.3);
        click(R.id.beauty_action_apply);
        assertTrue(dark(a.beautyView.sourceCopy, LEFT_EYE) > dark(photo, LEFT_EYE) * 1.3);
    }

    @Test
    public void brightenLightensTheEyesOnlyAndCancelBringsThePhotoBack() {
        click(R.id.beauty_button_brighten);
        release(25);
        assertTrue(mean(preview(), LEFT_EYE) > mean(photo, LEFT_EYE) + 15);
        assertTrue(mean(preview(), RIGHT_EYE) > mean(photo, RIGHT_EYE) + 15);
        // The cheeks must stay within 0.01 of the photo, which confines the brightening to the
        // eyes.
        assertEquals(mean(photo, LEFT_CHEEK), mean(preview(), LEFT_CHEEK), 0.01);
        assertEquals(mean(photo, RIGHT_CHEEK), mean(preview(), RIGHT_CHEEK), 0.01);
        click(R.id.beauty_action_cancel);
        assertTrue(preview().sameAs(photo));
    }
}
