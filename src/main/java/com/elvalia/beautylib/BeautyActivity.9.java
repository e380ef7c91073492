package com.elvalia.beautylib;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class BeautyActivity extends AppCompatActivity {

    public static String imagePath;
    SeekBar intensitySeekBar;
    BeautyCanvasView beautyView;
    SeekBar intensitySeekBar2;
    ProgressDialog progressDialog;
    ProgressDialog beautifyDialog;
    ProgressDialog acneProgressDialog;
    AcneInitTask acneTask;
    TextView customEditLabel;
    TextView editLabel;
    int baseSelection;
    int blushSelection;
    int brushSize = 1;
    int acneMode = 3;
    BeautyMode currentMode = BeautyMode.NONE;

    BeautyMode pendingTool = BeautyMode.NONE;
    boolean dirty = false;
    Context context = BeautyActivity.this;
    boolean acneRunning = false;
    boolean autoApplying = false;
    boolean isBeautyTaskPending = false;
    boolean acneRequested = false;

    public enum BeautyMode {
        NONE, AUTO, FILTER, SKIN, ACNE, SLIM, EYEBAG, ENLARGE, BRIGHTEN, APPLY, CANCEL, LIP, BLUSH, BASE, EYECOLOR, LANDMARK, TEETH
    }

    public static Bitmap resultBitmap;
    public static String dataPath;

    public class AcneInitTask extends AsyncTask<Void, Integer, Void> {

        BeautyCanvasView view;
        Bitmap source;
        String label;

        public AcneInitTask(BeautyCanvasView beautyView, Bitmap source, String label) {
            this.view = beautyView;
            this.source = source;
            this.label = label;
        }

        @Override
        protected void onPreExecute() {
            acneRunning = true;
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            System.out.println(label + " in");
            // Null or empty crop bounds mean no face region yet. This also keeps zero sizes out of
            // Bitmap.createBitmap, which throws for a width or height of 0.
            if (view.cropBounds == null ||
                    (view.cropBounds != null &&
                            (view.cropBounds.width() == 0 || view.cropBounds.height() == 0)
                    )) {
                return null;
            }
            int w = view.cropBounds.width();
            int h = view.cropBounds.height();
            int[] pixels = new int[w * h];
            // A stride of w packs the crop rows contiguously. The crop rectangle must lie inside
            // source, or getPixels throws.
            source.getPixels(pixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);
            Bitmap result = Bitmap.createBitmap(w, h, source.getConfig());
            if (result == null || result.isRecycled()) {
                return null;
            }
            Canvas canvas = new Canvas(result);
            if (source == null || source.isRecycled()) {
                return null;
            }
            // Copies the crop region to the origin of result. A crop of (100,50)-(300,250) gives a
            // 200x200 result.
            canvas.drawBitmap(source, view.cropBounds, new Rect(0, 0, w, h), null);
            if (!isCancelled()) {
                System.out.println("Girdi");
                AcneTask.maskFaceRegions(result, pixels, view.cropBounds, view.leftPoints, view.rightPoints);
                // pixels is refilled from the source so the next call starts from the untouched
                // crop, whatever the previous call wrote into the array.
                source.getPixels(pixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);
                System.out.println("2");
                System.out.println("cikti");
                int[] buffer = new int[w * h];
                result.getPixels(buffer, 0, w, 0, 0, w, h);
                BeautyJNI.a(buffer, pixels);
                // RGB_565 drops alpha and stores 2 bytes per pixel.
                view.acneBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                view.acneBitmap.setPixels(buffer, 0, w, 0, 0, w, h);

                // Cache the detail layer in a memory-mapped temp file
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "detail.tmp");
                    // An existing file is replaced; when absent, RandomAccessFile in "rw" mode
                    // creates it.
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }

                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    FileChannel channel = randomAccessFile.getChannel();
                    // Mapping READ_WRITE past the current file size grows the file to rowBytes*h.
                    // For a 200x300 RGB_565 bitmap that is at least 400*300 = 120000 bytes.
                    MappedByteBuffer rgbBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, view.acneBitmap.getRowBytes() * h);

                    view.acneBitmap.copyPixelsToBuffer(rgbBuffer);
                    // The in-memory copy is recycled once cached. onPostExecute checks isRecycled
                    // and reloads from the file, so a failed write leaves the live bitmap in use.
                    view.acneBitmap.recycle();

                    channel.close();
                    randomAccessFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.recycle();
            }
            System.out.println(label + " out");
            return null;
        }

        /**
         * Runs on the UI thread. A cancelled task gets onCancelled instead, so acneRunning and the
         * dialog are left as they were.
         */
        protected void onPostExecute(Void voids) {
            if (!isCancelled()) {
                // The result is applied only if the user asked for it meanwhile; otherwise it just
                // stays cached.
                if (acneRequested) {
                    if (view.acneBitmap.isRecycled()) {
                        view.getAcneBitmapFromBuffer();
                    }

                    view.commitPreview();
                    view.resetPreview();
                    view.invalidate();
                    acneRequested = false;
                }
                acneRunning = false;
                // dismiss can throw when the activity window is already gone, hence the try.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Background task that splits the crop region into two RGB_565 layers and caches them in
     * dstSmth.tmp and dtlSmth.tmp for getAutoBeautyBitmapFromBuffer. autoApplying is true while it
     * runs.
     */
    public class SmoothingTask extends AsyncTask<Void, Integer, Void> {

        BeautyCanvasView view;
        Bitmap source;
        String label;

        public SmoothingTask(BeautyCanvasView beautyView, Bitmap source, String label) {
            this.view = beautyView;
            this.source = source;
            this.label = label;
        }

        @Override
        protected void onPreExecute() {
            autoApplying = true;
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            System.out.println(label + " in");
            if (view.cropBounds == null ||
                    (view.cropBounds != null &&
                            (view.cropBounds.width() == 0 || view.cropBounds.height() == 0)
                    )) {
                return null;
            }
            int w = view.cropBounds.width();
            int h = view.cropBounds.height();
            int[] pixels = new int[w * h];
            source.getPixels(pixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);


            Bitmap result = Bitmap.createBitmap(w, h, source.getConfig());
            if (result == null || result.isRecycled()) {
                return null;
            }
            Canvas canvas = new Canvas(result);
            if (source == null || source.isRecycled()) {
                return null;
            }

            canvas.drawBitmap(source, view.cropBounds, new Rect(0, 0, w, h), null);
            if (!isCancelled()) {
                AcneTask.maskFaceRegions(result, pixels, view.cropBounds, view.leftPoints, view.rightPoints);
                source.getPixels(pixels, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);
            }
            // Both layers are allocated before the cancel check. They are recycled only in the
            // file-writing block below.
            Bitmap blurredPart = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Bitmap sharpPart = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

            if (!isCancelled()) {
                int[] buffer = new int[w * h];
                int[] buffer2 = new int[buffer.length];
                result.getPixels(buffer, 0, w, 0, 0, w, h);
                BeautyJNI.a(buffer, pixels);
                Bitmap pres = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                pres.setPixels(buffer, 0, w, 0, 0, w, h);
                if (source == null || source.isRecycled()) {
                    return null;
                }
                canvas.drawBitmap(source, view.cropBounds, new Rect(0, 0, w, h), null);
                Paint paint = new Paint();
                // 0xcc is 204 of 255, about 80% opacity for the ADD blend.
                paint.setAlpha(0xcc);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                if (pres == null || pres.isRecycled()) {
                    return null;
                }
                canvas.drawBitmap(pres, 0, 0, paint);
                drawMaskedRegions(view.leftPoints, view.rightPoints, result, view.cropBounds, canvas, 15);

                if (result.getWidth() > view.cropBounds.width()) {
                    result.getPixels(buffer2, 0, w, view.cropBounds.left, view.cropBounds.top, w, h);
                } else {
                    result.getPixels(buffer2, 0, w, 0, 0, w, h);
                }
                System.out.println("basladi");
                // The five-argument call returns a new array. blurredPart is filled from it before
                // the two-array call reuses buffer and buffer2, so it holds the first result.
                buffer = BeautyJNI.a(buffer2, w, h, 3, 4);
                System.out.println("bitti");
                blurredPart.setPixels(buffer, 0, w, 0, 0, w, h);
                BeautyJNI.a(buffer2, buffer);
                sharpPart.setPixels(buffer2, 0, w, 0, 0, w, h);
                // result is recycled again after the block. The call after this one is the one
                // that also runs when the task was cancelled.
                pres.recycle();
                result.recycle();
            }

            // Cache the smoothed and detail layers in memory-mapped temp files
            if (!isCancelled()) {
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "dstSmth.tmp");
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }

                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    FileChannel channel = randomAccessFile.getChannel();
                    // The map size follows the bitmap's row bytes, so copyPixelsToBuffer has room
                    // for the whole bitmap.
                    MappedByteBuffer rgbBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, blurredPart.getRowBytes() * h);

                    blurredPart.copyPixelsToBuffer(rgbBuffer);
                    blurredPart.recycle();

                    file = new File(Environment.getExternalStorageDirectory() + getString(com.tool.beauty.plus.beautycamplus.R.string.directory) + "dtlSmth.tmp");
                    if (file.exists()) {
                        file.delete();
                        file.createNewFile();
                    }
                    randomAccessFile = new RandomAccessFile(file, "rw");
                    channel = randomAccessFile.getChannel();
                    rgbBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, sharpPart.getRowBytes() * h);

                    sharpPart.copyPixelsToBuffer(rgbBuffer);
                    sharpPart.recycle();

                    channel.close();
                    randomAccessFile.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.recycle();
            System.out.println(label + " out");
            return null;
        }

        protected void onPostExecute(Void voids) {
            if (!isCancelled()) {
                autoApplying = false;
                // The result is shown only while the dialog is still up and a beauty request is
                // pending. dirty limits the intro animation to the first applied result.
                if ((beautifyDialog.isShowing() && isBeautyTaskPending)) {
                    view.getAutoBeautyBitmapFromBuffer();
                    view.drawSkinLayer();
                    view.resetPreview();
                    view.invalidate();
                    isBeautyTaskPending = false;
                    if (!dirty) {
                        playIntroAnimation();
                        dirty = true;
                    }
                }

                try {
                    beautifyDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Redraws the base-colour overlay on the view's work canvas. The progress dialog is shown
     * before the work and dismissed after it.
     */
    public class OverlayTask extends AsyncTask<Void, Integer, Void> {

        BeautyCanvasView view;

        public OverlayTask(BeautyCanvasView beautyView) {
            this.view = beautyView;
        }

        @Override
        protected void onPreExecute() {
            acneProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... Voids) {
            // Masks and corner paths are not built yet, so there is nothing to draw.
            if (view.maskPaint == null || view.cornerTopLeft == null) {
                return null;
            }
            view.workCanvas.drawBitmap(view.sourceCopy, 0, 0, null);
            // strength 0..25 keeps alpha within 0..255, e.g. strength 12 gives 120.
            view.maskPaint.setAlpha(view.strength * 10);

            int[] pixels = new int[view.cropBounds.width() * view.cropBounds.height()];

            // baseSelection must be a valid index into AcneTask.baseColors.
            view.bitmapPaint.setColor(AcneTask.baseColors[baseSelection]);
            view.maskCanvas3.drawOval(new RectF(0, 0, view.cropBounds.width(), view.cropBounds.height()), view.bitmapPaint);

            Paint maskPaint = new Paint();
            maskPaint.setColor(Color.WHITE);
            maskPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            view.maskCanvas3.drawPath(view.leftMaskPath, maskPaint);
            view.maskCanvas3.drawPath(view.maskPath2, maskPaint);
            view.maskCanvas3.drawPath(view.smoothMaskPath, maskPaint);
            // The blur radius scales with crop width, e.g. width 240 gives 20.
            maskPaint.setMaskFilter(new BlurMaskFilter(view.cropBounds.width() / 12, BlurMaskFilter.Blur.NORMAL));
            view.maskCanvas3.drawPath(view.cornerTopLeft, maskPaint);
            view.maskCanvas3.drawPath(view.cornerTopRight, maskPaint);
            view.maskCanvas3.drawPath(view.cornerBottomRight, maskPaint);
            view.maskCanvas3.drawPath(view.cornerBottomLeft, maskPaint);

            view.sourceCopy.getPixels(pixels, 0, view.cropBounds.width(), view.cropBounds.left, view.cropBounds.top, view.cropBounds.width(), view.cropBounds.height());
            // maskPixels2 must hold at least width*height ints, or getPixels throws.
            view.blendBitmap.getPixels(view.maskPixels2, 0, view.cropBounds.width(), 0, 0, view.cropBounds.width(), view.cropBounds.height());
            AcneTask.blendPixels(pixels, view.maskPixels2,
                    view.cropBounds.width(),
                    view.cropBounds.height(),
                    baseSelection == 0 ? 2 : 1);
            view.blendBitmap.setPixels(view.maskPixels2, 0, view.cropBounds.width(), 0, 0, view.cropBounds.width(), view.cropBounds.height());
            if (view.blendBitmap != null && !view.blendBitmap.isRecycled()) {
                // Drawn at the crop origin, so the overlay lines up with the crop region of the
                // full image.
                beautyView.workCanvas.drawBitmap(beautyView.blendBitmap, beautyView.cropBounds.left, beautyView.cropBounds.top, view.maskPaint);
            }
            return null;
        }

        protected void onPostExecute(Void voids) {
            view.resetPreview();
            view.invalidate();
            if (acneProgressDialog.isShowing()) {
                try {
                    acneProgressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class BeautyCanvasView extends View {

        int animFrame = 0;
        Path maskPath2;
        /**
         * sourceBitmap must be non-null when this view is constructed. The copy is mutable
         * ARGB_8888, so it can back a Canvas.
         */
        public Bitmap workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap cachedBitmap;

        private class PositionedBitmap {
            Bitmap bitmap;
            int x;
            int y;
        }

        private class EditState {
            public int brushCount = 0;
            public int blurCount = 0;
            public int outerCount = 0;
            public int bottomCount = 0;
            public int spotCount = 0;
            public int eraseCount = 0;

            public int pendingCount = 0;

            public boolean closed = false;
            public boolean finished = false;

            /**
             * Clears the counters, the flags and the four stroke lists. anchor and lastPoint keep
             * their values.
             */
            public void reset() {
                brushCount = 0;
                blurCount = 0;
                outerCount = 0;
                bottomCount = 0;
                spotCount = 0;
                eraseCount = 0;
                pendingCount = 0;
                closed = false;
                finished = false;

                eraseStrokes.clear();
                historyLandmarks.clear();
                lipStrokes.clear();
                brushStrokes.clear();
            }

            public List<AutoBeautyTask> eraseStrokes = new ArrayList<>();
            public List<AutoBeautyTask> historyLandmarks = new ArrayList<>();
            public List<AutoBeautyTask> lipStrokes = new ArrayList<>();
            public List<AutoBeautyTask> brushStrokes = new ArrayList<>();

            public Point anchor = new Point();
            public Point lastPoint = new Point();
        }

    }
}
