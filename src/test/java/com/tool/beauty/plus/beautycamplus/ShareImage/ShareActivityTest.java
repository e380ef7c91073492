/*
 * Prepares a saved edit, then builds ShareActivity and checks its share screen. Before each test,
 * a 40x30 magenta JPEG is written to the BeautyCamPlus folder in external storage, and the same
 * bitmap and the file's path go into BeautyActivity's static fields; only then is the activity
 * built. The tests check four things: the preview, the "more" chooser whose stream is read back
 * through the content provider, the WhatsApp button with and without a matching app, and back
 * navigation to the home screen.
 */
package com.tool.beauty.plus.beautycamplus.ShareImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.elvalia.beautylib.BeautyActivity;
import com.tool.beauty.plus.beautycamplus.R;
import com.tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private ShareActivity activity;
    private File saved;

    @Before
    public void openAfterASavedEdit() throws Exception {
        // FileProvider keeps the roots it resolved in a static cache, while each test has its own
        // external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is read by reflection, so setAccessible is needed for the read to succeed
        // whatever the field's declared access.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Bitmap edited = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.MAGENTA);
        // The provider test later compares the shared stream byte for byte with this file, so the
        // file must be fully written before the activity is built.
        saved = new File(Environment.getExternalStorageDirectory(), "BeautyCamPlus/edit.jpeg");
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            edited.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Both statics are set before the activity is built, so they are in place when the
        // activity reads them at creation.
        BeautyActivity.resultBitmap = edited;
        BeautyActivity.dataPath = saved.getAbsolutePath();
        activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    @Test
    public void previewShowsTheEditAndMoreSharesTheSavedFileThroughTheProvider() throws Exception {
        ImageView preview = activity.findViewById(R.id.main_share_image);
        // assertSame checks that the preview shows this very bitmap instance, not just one with
        // equal pixels.
        assertSame(BeautyActivity.resultBitmap, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        activity.findViewById(R.id.ivMore).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT extra, so the type and stream
        // are read from the inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Opening the content URI through the resolver and matching it against the file's bytes
        // shows that the provider maps the URI back to the saved file.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void whatsAppIsUsedWhenInstalledAndAToastSaysSoWhenNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no registered activity resolves is
        // not silently recorded, so the first click, before anything is registered, must end in
        // the toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.ivWhatsapp).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The registered filter matches a SEND intent with any image type in the default category,
        // so an image share aimed at the com.whatsapp package now resolves.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        activity.findViewById(R.id.ivWhatsapp).performClick();
        // The started intent is pinned to the WhatsApp package rather than left to a chooser.
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void backStartsTheHomeScreenAsAFreshTask() {
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectBeautyImage.class.getName(), home.getComponent().getClassName());
        // assertEquals on the whole flag set means no flag other than NEW_TASK and CLEAR_TASK may
        // be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }
}
