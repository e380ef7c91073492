package com.elvalia.beautylib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;

import com.tool.beauty.plus.beautycamplus.activity.CropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Shared editor test fixture: a 300x400 synthetic face whose features sit where the BeautyJNI
 * stand-in puts its landmarks (face rect 60,100-240,300; LandmarkSet's layout), a way to open the
 * editor with it, and pixel statistics.
 */
public final class EditorFixture {
    public static final int SKIN = Color.rgb(225, 180, 150), BACKGROUND = Color.rgb(46, 74, 122);
    public static final Rect FACE = new Rect(60, 100, 240, 300);
    public static final Rect LEFT_EYE = at(220, 355, 420, 445), RIGHT_EYE = at(580, 355, 780, 445);
    public static final Rect LEFT_BAG = at(240, 465, 400, 495), RIGHT_BAG = at(600, 465, 760, 495);
    public static final Rect LIPS = at(340, 705, 660, 855), TEETH = at(400, 755, 600, 805);
    public static final Rect LEFT_CHEEK = at(140, 520, 300, 680), RIGHT_CHEEK = at(700, 520, 860, 680);
    public static final Rect FOREHEAD = at(300, 120, 700, 250), CORNER = new Rect(0, 0, 40, 40);

    /** A rect given in thousandths of the face rect, as image pixels. */
    public static Rect at(int l, int t, int r, int b) {
        return new Rect(FACE.left + FACE.width() * l / 1000, FACE.top + FACE.height() * t / 1000,
                FACE.left + FACE.width() * r / 1000, FACE.top + FACE.height() * b / 1000);
    }

    /** Skin oval with noise and a few spots, dark-iris eyes, brows, under-eye bands, red lips around a teeth band. */
    public static Bitmap facePhoto() {
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        Paint p = new Paint();
        c.drawColor(BACKGROUND);
        p.setColor(SKIN);
        c.drawOval(new RectF(FACE), p);
        int[] px = new int[300 * 400];
        photo.getPixels(px, 0, 300, 0, 0, 300, 400);
        Random random = new Random(1);
        for (int i = 0; i < px.length; i++) {
            if (px[i] == SKIN) {
                int n = random.nextInt(25) - 12;
                px[i] = Color.rgb(225 + n, 180 + n, 150 + n);
            }
        }
        photo.setPixels(px, 0, 300, 0, 0, 300, 400);
        p.setColor(Color.rgb(170, 90, 80));
        for (int[] s : new int[][]{{200, 600}, {250, 560}, {760, 620}, {800, 560}}) {
            c.drawCircle(at(s[0], s[1], 0, 0).left, at(s[0], s[1], 0, 0).top, 2, p);
        }
        p.setColor(Color.rgb(70, 50, 40));
        c.drawRect(at(220, 290, 420, 320), p);
        c.drawRect(at(580, 290, 780, 320), p);
        p.setColor(Color.rgb(185, 140, 120));
        c.drawOval(new RectF(LEFT_BAG), p);
        c.drawOval(new RectF(RIGHT_BAG), p);
        for (Rect eye : new Rect[]{LEFT_EYE, RIGHT_EYE}) {
            p.setColor(Color.rgb(245, 245, 240));
            c.drawOval(new RectF(eye), p);
            p.setColor(Color.rgb(90, 60, 40));
            c.drawCircle(eye.centerX(), eye.centerY(), 7, p);
            p.setColor(Color.rgb(15, 15, 15));
            c.drawCircle(eye.centerX(), eye.centerY(), 3, p);
        }
        p.setColor(Color.rgb(200, 40, 60));
        c.drawOval(new RectF(LIPS), p);
        p.setColor(Color.rgb(235, 225, 200));
        c.drawOval(new RectF(TEETH), p);
        return photo;
    }

    /** Opens the editor on the face photo and waits for its preparation. */
    public static BeautyActivity open() {
        return open(facePhoto());
    }

    public static BeautyActivity open(Bitmap photo) {
        return start(photo).get();
    }

    /** AsyncTasks submitted and not yet run to their end. */
    private static final AtomicInteger running = new AtomicInteger();

    /** Opens the editor the way the crop screen does (the home screen made the app folder; the view gets 320x374) and waits for the preparation tasks. */
    public static ActivityController<BeautyActivity> start(Bitmap photo) {
        new TempFolder(RuntimeEnvironment.getApplication());
        // every AsyncTask goes through AsyncTask's own serial executor (an order the app's executors
        // also allow), counted so that settle() waits for the work itself
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            running.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    work.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        // the host has no audio decoder: let the intro's MediaPlayer.create accept the sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        CropActivity.croppedBitmap = photo;
        ActivityController<BeautyActivity> controller = Robolectric.buildActivity(BeautyActivity.class).setup();
        waitForTasks(controller.get());
        return controller;
    }

    /** Waits until SmoothingTask, SkinSmoothTask and AcneInitTask have finished (their onPostExecute ran). */
    public static void waitForTasks(final BeautyActivity a) {
        waitUntil(() -> done(a.autoBeautyTask) && done(a.skinSmoothTask) && done(a.acneTask));
    }

    /** Idles the main looper until the condition holds (bounded: 30 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting");
    }

    /** Waits until every AsyncTask has run and its result was delivered, including tasks those results start. */
    public static void settle() {
        do {
            waitUntil(() -> running.get() == 0);
            // a task posts its result before its run ends
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() != 0);
    }

    private static boolean done(AsyncTask<?, ?, ?> task) {
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    /** Mean brightness ((r+g+b)/3) of the rect. */
    public static double mean(Bitmap b, Rect r) {
        return stats(b, r)[3];
    }

    /** Variance of the brightness over the rect. */
    public static double variance(Bitmap b, Rect r) {
        return stats(b, r)[4];
    }

    /** Mean colour of the rect. */
    public static int meanColor(Bitmap b, Rect r) {
        double[] s = stats(b, r);
        return Color.rgb((int) Math.round(s[0]), (int) Math.round(s[1]), (int) Math.round(s[2]));
    }

    private static double[] stats(Bitmap b, Rect r) {
        double[] s = new double[5];
        double sq = 0;
        int n = r.width() * r.height();
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int c = b.getPixel(x, y);
                double v = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3.0;
                s[0] += Color.red(c);
                s[1] += Color.green(c);
                s[2] += Color.blue(c);
                s[3] += v;
                sq += v * v;
            }
        }
        for (int i = 0; i < 4; i++) {
            s[i] /= n;
        }
        s[4] = sq / n - s[3] * s[3];
        return s;
    }
}
