/*
 * Shrinks and straightens a picture before upload. bitmapToPath first decodes at a power-of-two
 * subsample. Only when needed, it then scales and rotates the image by its EXIF angle with a
 * Matrix. Finally it writes a JPEG into Utils.getTempPath and returns the new file's path.
 */
package com.drabera.liekong.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传前的图片压缩
 */
public class PictureUtil {

    /** 长边不超过这个像素 */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 把 path 的图片缩小（长边 ≤ MAX_SIDE）、按 EXIF 转正后，压成 JPEG 写到临时目录，返回新文件路径。
     * 读不出图片或写不了时抛异常
     */
    public static String bitmapToPath(String path) throws IOException {
        if (path == null) {
            throw new FileNotFoundException("no image path");
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample size while one more halving would still leave the long side at least
        // MAX_SIDE. For a 4000 px long side: 4000/2 = 2000 ≥ 1280 gives sample 2, then 4000/4 =
        // 1000 < 1280 stops, so the image is decoded at about 2000 px.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int degree = Utils.readPicDegree(path);
        if (longSide > MAX_SIDE || degree != 0) {
            Matrix m = new Matrix();
            // Continuing the 2000 px example, the scale is 1280/2000 = 0.64. Math.min(1f, …) keeps
            // a picture that only needs rotating at its own size.
            float scale = Math.min(1f, (float) MAX_SIDE / longSide);
            m.postScale(scale, scale);
            m.postRotate(degree);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            // The source is recycled only when createBitmap produced a new bitmap, so the bitmap
            // still referenced is never freed early.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File out = new File(Utils.getTempPath(), System.currentTimeMillis() + "_small.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            // Recycles on success and on a write failure alike. An IOException from the stream
            // still propagates to the caller.
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
