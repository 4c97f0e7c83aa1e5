/*
 * Turns a picked image Uri into a readable local path. A file Uri gives its path directly. A
 * content Uri is first looked up in the media store's DATA column. When that column is missing,
 * empty or unreadable, the content is streamed into a file under Utils.getTempPath. Any other
 * scheme gives null.
 */
package com.drabera.liekong.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片 Uri → 本地文件路径
 */
public class UriUtils {

    /**
     * file:// 直接取路径；content:// 先查媒体库的 DATA 列，文件读不到时（新系统的分区存储）
     * 把内容复制到临时目录再返回复制件的路径。都不行时为 null
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor and skips closing when query returned null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // canRead rejects a DATA path the app cannot open, so the method falls through to
                // copying.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // 没有 DATA 列：按内容复制
        }
        return copyToTemp(context, uri);
    }

    private static String copyToTemp(Context context, Uri uri) {
        File out = new File(Utils.getTempPath(), System.currentTimeMillis() + "_pick.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            // With no stream there is nothing to copy, so no path is returned.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            // A partly written copy is deleted so that a failed pick leaves no broken image
            // behind.
            out.delete();
            return null;
        }
    }
}
