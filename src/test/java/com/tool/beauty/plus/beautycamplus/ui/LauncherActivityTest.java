/*
 * Checks that building LauncherActivity starts SelectBeautyImage and finishes the launcher, so the
 * launcher does not stay in the back stack.
 */
package com.tool.beauty.plus.beautycamplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Test
    public void launcherOpensTheHomeScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Robolectric records the started intent instead of running it, so its target class can be
        // compared.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SelectBeautyImage.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
