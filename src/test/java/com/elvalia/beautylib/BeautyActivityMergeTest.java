package com.elvalia.beautylib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.activity.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeautyActivityMergeTest {

    @Test
    public void opensWithTheCroppedPhotoAndShowsItsCanvas() {
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 120; x++) {
                photo.setPixel(x, y, Color.rgb(90 + x, 60 + y / 2, 40 + (x * y) % 100));
            }
        }
        CropActivity.croppedBitmap = photo;

        BeautyActivity activity = Robolectric.buildActivity(BeautyActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        ViewGroup mainLayout = activity.findViewById(R.id.beauty_main_layout);
        assertSame(mainLayout, activity.beautyView.getParent());
        assertSame(photo, activity.sourceBitmap);
    }
}
