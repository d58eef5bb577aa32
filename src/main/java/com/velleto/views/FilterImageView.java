/*
 * Shows a photo decoded from a file path and scaled down to the screen inside a crop view, and
 * lets the caller apply one color filter, turns and flips, and an overlay. It then writes the
 * result as a JPEG under velleto/temp on external storage. The edits are kept as fields (filter,
 * rotation, the flip flags, coverResourceId) and replayed on a fresh, larger decode of path when
 * saving; the view itself only shows a preview. save() and saveCrop() each run an AsyncTask behind
 * a progress HUD, and on success they point path at the new file, clear the edits they applied and
 * tell the listener. setImagePath must come before the methods that decode path.
 */
package com.velleto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.hud.ProgressHUD;
import com.velleto.R;
import com.velleto.utils.LogUtils;
import com.velleto.utils.MyToast;
import com.velleto.utils.SketchUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class FilterImageView extends CropImageView {
    /**
     * Last filter chosen by setFilter; SaveTask applies it to the full decode and then sets it
     * back to RESET.
     */
    private ImageHandlingEnums.Filter filter = ImageHandlingEnums.Filter.RESET;
    /**
     * File that every decode reads; a successful save or crop replaces it with the written file,
     * so later edits start from that output.
     */
    private String path;
    private OnImageHandlingListener mHandlingListener;
    /**
     * Overlay chosen by setCoverResource; SaveTask decodes it at full size when it is above 0,
     * then sets it back to 0 after drawing it in.
     */
    private int coverResourceId;
    /**
     * Running sum in degrees, not kept within 0..359. For example, LEFT, LEFT, RIGHT leaves -90.
     * save() turns before it flips, so a turn made while one flip is on counts the other way.
     */
    private int rotation = 0;
    /**
     * Flip flags toggled by setRotate; setFilter and both saves mirror after turning, and the
     * saves clear the flags once they have applied them.
     */
    private boolean xReversal = false;
    private boolean yReversal=false;
    /**
     * Small overlay that onDraw paints over the view, set only by setSmallCoverResource;
     * coverResourceId stays untouched, so SaveTask does not write this overlay.
     */
    protected Bitmap coverBitmap;
    private Paint paint = new Paint();
    /**
     * Bitmap last passed to setImageBitmap, which setRotate transforms and reset recycles.
     */
    private Bitmap nowBitmap;

    public FilterImageView(Context context) {
        super(context);
    }

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnImageHandlingListener(OnImageHandlingListener listener) {

        mHandlingListener = listener;
    }

    public void setSmallCoverResource(int resourceId) {

        if (resourceId == 0) { // 取消遮罩
            coverBitmap = null;
        } else { // 选择遮罩
            //取图


            BitmapFactory.Options options = new BitmapFactory.Options();
            // A coarse decode is enough, since the next step stretches it to the view's size
            // anyway.
            options.inSampleSize = 20;
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), resourceId, options);
            // Sized from the layout params, which must hold positive pixel sizes, because
            // createScaledBitmap rejects a width or height of 0 or less, such as MATCH_PARENT's
            // -1.
            coverBitmap = Bitmap.createScaledBitmap(bitmap, getLayoutParams().width, getLayoutParams().height, true);
            this.invalidate();
        }
    }

    /**
     * Bakes the overlay into a fresh decode of path and shows the result; the saved overlay is
     * drawn again by SaveTask from coverResourceId. Passing 0 only clears the id and leaves the
     * shown image as it is.
     */
    public void setCoverResource(int resourceId) {
        coverResourceId = resourceId;
        if (resourceId == 0) { // 取消遮罩
        } else { // 选择遮罩

            //取图
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
            BitmapFactory.decodeFile(path, options);
            float width = getResources().getDisplayMetrics().widthPixels + 0.0f;
            int des = 0;
            // The sample size is the longer side over the screen width, truncated: a 4000x3000
            // photo on a 1080-pixel-wide screen gives 3. Images smaller than the screen give 0,
            // which decodes at full size.
            if (options.outHeight > options.outWidth) {//高大于宽
                des = (int) (options.outHeight / width);
            } else {
                des = (int) (options.outWidth / width);
            }

            options.inSampleSize = des;   //压缩图片
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            // After the second decode, outWidth and outHeight hold the decoded size, so the
            // canvas, the photo and the stretched overlay line up at 0,0; RGB_565 keeps no alpha.
            Bitmap resultBitmap = Bitmap.createBitmap(options.outWidth, options.outHeight, Bitmap.Config.RGB_565);

            Bitmap resourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resourceId), options.outWidth, options.outHeight, false);

            Canvas createMarkCanvas = new Canvas(resultBitmap);
            createMarkCanvas.drawBitmap(bitmap, 0, 0, null);
            // The overlay goes on top, so its transparent parts let the photo through.
            createMarkCanvas.drawBitmap(resourceBitmap, 0, 0, null);

            createMarkCanvas.save(Canvas.ALL_SAVE_FLAG);
            createMarkCanvas.restore();

            setImageBitmap(resultBitmap);
            // Only the inputs are recycled; resultBitmap is now the shown drawable.
            bitmap.recycle();
            resourceBitmap.recycle();
        }
    }

    /**
     * Decodes afresh from path on every call, so filters never stack, and turns and flips the
     * result as save() will. The filter is stored for save().
     */
    public void setFilter(ImageHandlingEnums.Filter filter) {
        this.filter = filter;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
        BitmapFactory.decodeFile(path, options);
        float width = getResources().getDisplayMetrics().widthPixels + 0.0f;
        int des = 0;
        // Same screen-width sampling as setCoverResource but without setImagePath's 1500 floor, so
        // this preview may decode smaller than the first one.
        if (options.outHeight > options.outWidth) {//高大于宽
            des = (int) (options.outHeight / width);
        } else {
            des = (int) (options.outWidth / width);
        }
        options.inSampleSize = des;   //压缩图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap resultBitmap;
        // Each filter branch recycles its source after the filter has run; the else branch,
        // reached by RESET or null, shows the plain decode and must not recycle it.
        if (filter == ImageHandlingEnums.Filter.BLACK_WHITE) {
            resultBitmap = SketchUtils.toHeibai(bitmap);
            bitmap.recycle();
        } else if (filter == ImageHandlingEnums.Filter.GRAY_WHITE) {
            resultBitmap = SketchUtils.convertToBlackWhite(bitmap);
            bitmap.recycle();
        } else if (filter == ImageHandlingEnums.Filter.OLD) {
            resultBitmap = SketchUtils.oldRemeber(bitmap);
            bitmap.recycle();
        } else if (filter == ImageHandlingEnums.Filter.FROSTED) {
            resultBitmap = SketchUtils.fastblur(bitmap, 20);
            bitmap.recycle();
        } else if (filter == ImageHandlingEnums.Filter.SKETCH) {
            resultBitmap = SketchUtils.convertToSketch(bitmap);
            bitmap.recycle();
        } else if (filter == ImageHandlingEnums.Filter.LOMO) {
            resultBitmap = SketchUtils.lomoFilter(bitmap);
            bitmap.recycle();
        } else {
            resultBitmap = bitmap;
        }
        if (xReversal||yReversal||rotation!=0) {// the kept turns and flips, as save() applies them
            Matrix matrix = new Matrix();
            // Turn first, then mirror in the turned frame, the same order the saves use, so the
            // preview matches the output.
            matrix.postRotate(rotation);
            matrix.postScale(xReversal ? -1 : 1, yReversal ? -1 : 1);
            resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
        }
        setImageBitmap(resultBitmap);
    }

    /**
     * 通过画质直接设置图片的滤镜效果
     *
     * @param filter
     */
    public void setImageBitmapByFilter(Bitmap sourceBitmap, ImageHandlingEnums.Filter filter) {
        // Works on the caller's bitmap, which is not recycled here, and drops the small overlay.
        // The filter is not stored, so save() still decodes path without it.
        coverBitmap=null;
        Bitmap resultBitmap;
        if (filter == ImageHandlingEnums.Filter.BLACK_WHITE) {
            resultBitmap = SketchUtils.toHeibai(sourceBitmap);
        } else if (filter == ImageHandlingEnums.Filter.GRAY_WHITE) {
            resultBitmap = SketchUtils.convertToBlackWhite(sourceBitmap);
        } else if (filter == ImageHandlingEnums.Filter.OLD) {
            resultBitmap = SketchUtils.oldRemeber(sourceBitmap);
        } else if (filter == ImageHandlingEnums.Filter.FROSTED) {
            resultBitmap = SketchUtils.fastblur(sourceBitmap, 20);
        } else if (filter == ImageHandlingEnums.Filter.SKETCH) {
            resultBitmap = SketchUtils.convertToSketch(sourceBitmap);
        } else if (filter == ImageHandlingEnums.Filter.LOMO) {
            resultBitmap = SketchUtils.lomoFilter(sourceBitmap);
        } else {
            resultBitmap = sourceBitmap;
        }
        setImageBitmap(resultBitmap);
    }

    public void setRotate(ImageHandlingEnums.Rotate rotate) {

        Matrix matrix = new Matrix();
        // RESET matches no case, so the identity matrix only copies the shown bitmap and no state
        // changes.
        switch (rotate) {
            case LEFT:
                matrix.setRotate(-90);
                // For example, with only xReversal on, LEFT adds +90, because the saves mirror
                // after they turn.
                rotation += xReversal == yReversal ? -90 : 90;
                break;
            case RIGHT:
                matrix.setRotate(90);
                rotation += xReversal == yReversal ? 90 : -90;
                break;
            case UPDOWN:
                matrix.setScale(1f, -1f);
                yReversal=!yReversal;
                break;
            case LEFTRIGHT:
                matrix.setScale(-1f, 1f);
                xReversal=!xReversal;
                break;
        }
        // Transforms what is shown rather than decoding again, so a filtered or overlaid preview
        // keeps its look; nowBitmap must not be null, as it is after reset() or before any image.
        Bitmap bitmap = Bitmap.createBitmap(nowBitmap, 0, 0, nowBitmap.getWidth(), nowBitmap.getHeight(), matrix, true);
        setImageBitmap(bitmap);
    }

    public void setImagePath(String path) {
        this.path = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
        BitmapFactory.decodeFile(path, options);

        float width = getResources().getDisplayMetrics().widthPixels + 0.0f;
        // The divisor never drops below 1500, so a 6000x4000 photo on a 1080-wide screen gets
        // sample 4 and shows at about 1500x1000.
        if (width < 1500) {
            width = 1500;
        }
        int des = 0;
        if (options.outHeight > options.outWidth) {//高大于宽
            des = (int) (options.outHeight / width);
        } else {
            des = (int) (options.outWidth / width);
        }
        options.inSampleSize = des;   //压缩图片
        options.inJustDecodeBounds = false;
        // decodeFile returns null for an unreadable path, and that null is then passed on to be
        // shown.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        setImageBitmap(bitmap);
    }

    /**
     * Runs in the background; the listener gets onSaveSuccess with the new path, or a toast
     * reports the failure.
     */
    public void save() {
        new SaveTask().execute();
    }

    /**
     * Cuts the crop window out of a fresh, larger decode instead of the shown bitmap.
     */
    public void saveCrop() {
        new SaveCropTask().execute();
    }

    /**
     * Called on the main thread from onPostExecute, and only after a file was written; path is
     * that file.
     */
    public static interface OnImageHandlingListener {
        public void onSaveSuccess(String path);

        public void onCropSaveSuccess(String path);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Keeps nowBitmap in step with the drawable, so setRotate and reset act on what is shown.
        this.nowBitmap=bm;
        super.setImageBitmap(bm);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn at the view's top-left in view pixels, ignoring the image matrix; it lines up only
        // because setSmallCoverResource sized it to the view.
        if (coverBitmap != null) {
            // Drawn on every redraw until it is set again or reset() releases it.
            canvas.drawBitmap(coverBitmap, 0, 0, paint);
        }

    }

    /**
     * Reads the crop window on the main thread in onPreExecute, in pixels of the shown bitmap,
     * then scales it in the background to the fresh decode.
     */
    private class SaveCropTask extends AsyncTask<Void, Void, Void> {
        private ProgressHUD hud;
        private boolean saved;
        /**
         * Height of the shown bitmap, the base for that scaling; like the crop fields, it stays 0
         * when the drawable is not a BitmapDrawable.
         */
        private float ordinaryHeight;
        private float cropY;
        private float cropX;
        private float cropHeight;
        private float cropWidth;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            hud = ProgressHUD.show(getContext(), getContext().getString(R.string.saving), false, false, null);
            Drawable drawable = getDrawable();
            if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            } else {
                float[] mImageMatrixValues = new float[9];
                // The image matrix maps bitmap pixels to view pixels; its scale and offset turn
                // the crop edges, which are in view pixels, back into bitmap pixels.
                getImageMatrix().getValues(mImageMatrixValues);
                float scaleX = mImageMatrixValues[Matrix.MSCALE_X];
                float scaleY = mImageMatrixValues[Matrix.MSCALE_Y];
                float transX = mImageMatrixValues[Matrix.MTRANS_X];
                float transY = mImageMatrixValues[Matrix.MTRANS_Y];

                // The offsets are used as positive distances of the image's corner from the view's
                // origin.
                float bitmapLeft = Math.abs(transX);
                float bitmapTop = Math.abs(transY);

                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                // For example, a left edge at 200, an image offset of 50 and a scale of 0.5 give
                // (200 - 50) / 0.5 = 300 bitmap pixels.
                cropX = (Edge.LEFT.getCoordinate() - bitmapLeft) / scaleX;
                cropY = (Edge.TOP.getCoordinate() - bitmapTop) / scaleY;
                // Clamped to the bitmap: with a bitmap 1000 wide, cropX 300 and a 400-pixel window
                // at scale 0.5, this gives min(800, 700) = 700.
                cropWidth = Math.min(Edge.getWidth() / scaleX, bitmap.getWidth() - cropX);
                cropHeight = Math.min(Edge.getHeight() / scaleY, bitmap.getHeight() - cropY);
                ordinaryHeight = bitmap.getHeight();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 10 MB scratch buffer for the decoder, allocated on each save.
            options.inTempStorage = new byte[10 * 1024 * 1024];
            options.inJustDecodeBounds = true;// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            // The longer side over 1500, truncated, becomes the sample size: 4000x3000 gives 2.67,
            // so 2.
            float ratio = 1;
            float max = 1500;
            // Equal width and height take the first branch, so a square image is downsampled too.
            if (options.outWidth>=options.outHeight&&options.outWidth > max) {
                ratio = options.outWidth / max;
            } else if (options.outHeight > options.outWidth && options.outHeight > max) {
                ratio = options.outHeight / max;
            }
            // Only ratios above 1 set a sample size; smaller images decode at full size.
            if (ratio > 0 && ratio > 1) {
                options.inSampleSize = (int) ratio;   //压缩图片
            }
            Bitmap sourceBitmap=BitmapFactory.decodeFile(path, options);
            if (xReversal||yReversal||rotation!=0) {// the crop window lies on the turned, flipped image shown
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                matrix.postScale(xReversal ? -1 : 1, yReversal ? -1 : 1);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                // Cleared because the written crop, which becomes path, already carries the turn
                // and flips.
                rotation=0;
                xReversal=false;
                yReversal=false;
            }

            // The decoded, turned height against the displayed one. If the displayed bitmap was
            // 1000 high and this one is 2000, a crop at y=100 maps to 200.
            float beilv=sourceBitmap.getHeight()/ordinaryHeight;
            // The height ratio serves both axes, and all four values are truncated to whole
            // pixels.
            Bitmap resultBitmap=Bitmap.createBitmap(sourceBitmap, (int)(cropX*beilv), (int)(cropY*beilv), (int)(cropWidth*beilv), (int)(cropHeight*beilv));

            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/velleto/temp");
            if (!folder.exists() || !folder.isDirectory())
                folder.mkdirs();
            // Named by the current time in milliseconds.
            File f = new File(folder, new Date().getTime() + ".jpg");
            try {
                FileOutputStream stream = new FileOutputStream(f);
                // Highest JPEG quality, where SaveTask uses 90.
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
                LogUtils.i("已经保存");
                path = f.getAbsolutePath();
                saved = true;
            } catch (Exception e) {
                // On failure only the log records it; saved stays false, so onPostExecute shows
                // the failure toast.
                LogUtils.e(e.getMessage());
            }
            sourceBitmap.recycle();
            resultBitmap.recycle();
            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            hud.dismiss();
            // Called only when the cropped file was written.
            if (!saved)
                MyToast.makeText(getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
            else if (mHandlingListener != null)
                mHandlingListener.onCropSaveSuccess(path);
        }
    }

    /**
     * Replays the kept edits on a decode capped at 1500 on its longer side: first the turn and
     * flips, then the overlay, then the filter, then a JPEG at quality 90.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {
        private ProgressHUD hud;
        private boolean saved;
        /**
         * Full-size overlay decoded on the main thread; inside this task it hides the view's small
         * coverBitmap.
         */
        private Bitmap coverBitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hud = ProgressHUD.show(getContext(), getContext().getString(R.string.saving), false, false, null);
            if (coverResourceId > 0) {
                coverBitmap = BitmapFactory.decodeResource(getResources(), coverResourceId);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/velleto/temp");
            if (!folder.exists() || !folder.isDirectory())
                folder.mkdirs();
            File f = new File(folder, new Date().getTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[10 * 1024 * 1024];
                options.inJustDecodeBounds = true;// 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                float ratio = 1;
                float max = 1500;
                if (options.outWidth >= options.outHeight && options.outWidth > max) {
                    ratio = options.outWidth / max;
                } else if (options.outHeight > options.outWidth && options.outHeight > max) {
                    ratio = options.outHeight / max;
                }
                if (ratio > 0 && ratio > 1) {
                    options.inSampleSize = (int) ratio;   //压缩图片
                }
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                Bitmap drawBitmap;
                // After the decode, outWidth and outHeight hold the sampled size, so this shrinks
                // whatever still exceeds 1500 to 1500 on the longer side: 4000x3000 samples to
                // 2000x1500, and 0.75 then gives 1500x1125.
                if (options.outHeight > max || options.outWidth > max) {
                    float ratio1;
                    if (options.outHeight > options.outWidth) {//高大于宽
                        ratio1 = max / options.outHeight;
                    } else {
                        ratio1 = max / options.outWidth;
                    }
                    Matrix matrix1 = new Matrix();
                    matrix1.postScale(ratio1, ratio1);
                    drawBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);
                } else {
                    drawBitmap = bitmap;
                }
                // Same order as setFilter, turn then mirror, and done before the overlay, so the
                // overlay is laid on the turned image.
                if (xReversal||yReversal||rotation!=0) {//要处理旋转、翻转效果
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    matrix.postScale(xReversal ? -1 : 1, yReversal ? -1 : 1);
                    drawBitmap = Bitmap.createBitmap(drawBitmap, 0, 0, drawBitmap.getWidth(), drawBitmap.getHeight(), matrix, true);
                    rotation=0;
                    xReversal=false;
                    yReversal=false;
                }
                //添加遮罩效果
                if (coverResourceId > 0) {
                    // The overlay is stretched to the final image size.
                    coverBitmap = Bitmap.createScaledBitmap(coverBitmap, drawBitmap.getWidth(), drawBitmap.getHeight(), true);

                    // RGB_565 has no alpha channel, so the composed image is opaque.
                    Bitmap resultBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(), Bitmap.Config.RGB_565);

                    Canvas createMarkCanvas = new Canvas(resultBitmap);
                    createMarkCanvas.drawBitmap(drawBitmap, 0, 0, null);
                    createMarkCanvas.drawBitmap(coverBitmap, 0, 0, null);

                    createMarkCanvas.save(Canvas.ALL_SAVE_FLAG);
                    createMarkCanvas.restore();

                    // The inputs are recycled and the id cleared, since the output file, which
                    // becomes path, already holds the overlay.
                    coverBitmap.recycle();
                    drawBitmap.recycle();

                    coverBitmap = null;
                    drawBitmap = resultBitmap;
                    coverResourceId = 0;
                }

                //添加滤镜效果
                if (filter != null && filter != ImageHandlingEnums.Filter.RESET) {
                    Bitmap resultBitmap;
                    if (filter == ImageHandlingEnums.Filter.BLACK_WHITE) {
                        resultBitmap = SketchUtils.toHeibai(drawBitmap);
                    } else if (filter == ImageHandlingEnums.Filter.GRAY_WHITE) {
                        resultBitmap = SketchUtils.convertToBlackWhite(drawBitmap);
                    } else if (filter == ImageHandlingEnums.Filter.OLD) {
                        resultBitmap = SketchUtils.oldRemeber(drawBitmap);
                    } else if (filter == ImageHandlingEnums.Filter.FROSTED) {
                        resultBitmap = SketchUtils.fastblur(drawBitmap, 20);
                    } else if (filter == ImageHandlingEnums.Filter.SKETCH) {
                        resultBitmap = SketchUtils.convertToSketch(drawBitmap);
                    } else if (filter == ImageHandlingEnums.Filter.LOMO) {
                        resultBitmap = SketchUtils.lomoFilter(drawBitmap);
                    } else {
                        resultBitmap = drawBitmap;
                    }
                    // The pre-filter bitmap is recycled and RESET stored, since the saved file now
                    // carries the filter.
                    drawBitmap.recycle();
                    drawBitmap = resultBitmap;
                    filter = ImageHandlingEnums.Filter.RESET;
                }

                drawBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                LogUtils.i("已经保存");
                path = f.getAbsolutePath();
                saved = true;
            } catch (Exception e) {
                // A failed write deletes the partial file and leaves saved false.
                e.printStackTrace();
                f.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            hud.dismiss();
            if (!saved)
                MyToast.makeText(getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
            else if (mHandlingListener != null)
                mHandlingListener.onSaveSuccess(path);
        }
    }

    public void reset(){
        // Releases the bitmaps this view holds and drops the edits not yet saved, so a tool left
        // without confirming leaves nothing for the next save. nowBitmap is also the drawable's.
        rotation = 0; xReversal = false; yReversal = false;
        filter = ImageHandlingEnums.Filter.RESET; coverResourceId = 0;
        if(coverBitmap!=null&&!coverBitmap.isRecycled()){
            coverBitmap.recycle();
            coverBitmap=null;
        }
        if(nowBitmap!=null&&!nowBitmap.isRecycled()){
            nowBitmap.recycle();
            nowBitmap=null;
        }
        // Restores default Paint settings for the next overlay draw.
        if(paint!=null){
            paint.reset();
        }
    }
}
