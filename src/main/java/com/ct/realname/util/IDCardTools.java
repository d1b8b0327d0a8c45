/*
 * Prepares ID card images: it decodes bytes or files into bitmaps, shrinks a bitmap's JPEG
 * encoding until it fits Global.UPLOAD_MAX_SIZE, and writes bytes to temporary files. toFile2
 * chains compressToMax into byte2File, and getBitmapByte decodes the compressed bytes again. The
 * remaining helpers resolve a picked image's path and hide the keyboard.
 */
package com.ct.realname.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ct.realname.constants.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 身份证图片处理工具：字节与位图、文件之间的转换，压缩到上传上限 Global.UPLOAD_MAX_SIZE 以内。
 * 临时文件建在 java.io.tmpdir（应用的缓存目录）下，上传结束后由调用方 deleteFile。
 */
public class IDCardTools {

    private static final String TAG = "IDCardTools";

    /**
     * 字节数组转位图，无法解码时返回 null
     */
    public static Bitmap Bytes2Bimap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // BitmapFactory itself returns null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 位图压缩成不超过 Global.UPLOAD_MAX_SIZE 的 JPEG 写入临时文件，失败返回 null
     */
    public static File toFile2(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            // Any exception here, including one from the JPEG encoder, gives null instead of
            // propagating.
            return byte2File(compressToMax(bitmap));
        } catch (Exception e) {
            Log.w(TAG, "toFile2: " + e.toString());
            return null;
        }
    }

    /**
     * 字节数组写入临时 JPEG 文件，失败返回 null
     */
    public static File byte2File(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            // Each call creates a new, uniquely named file starting with "idcard_", so no file is
            // overwritten and each one stays until deleteFile is called on it.
            File file = File.createTempFile("idcard_", ".jpg");
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            return file;
        } catch (Exception e) {
            Log.w(TAG, "byte2File: " + e.toString());
            return null;
        } finally {
            // The stream is closed on both paths. A failed close is only printed, and the file is
            // still returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // The result of delete is ignored.
            file.delete();
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void closeIMS(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token for
            // hideSoftInputFromWindow.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 由相册返回的 Uri 取图片路径：file 直接取路径，content 查 MediaStore 的 DATA 列；取不到时返回 ""
     */
    public static String imGetPath(Uri uri, Activity activity) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return path == null ? "" : path;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = "";
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(uri,
                        new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Rejects a missing DATA column (index -1) and a null value, leaving the
                    // empty-string result.
                    if (index >= 0 && cursor.getString(index) != null) {
                        path = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "imGetPath: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return path;
        }
        return "";
    }

    /**
     * 按目标宽高采样解码图片文件（采样率取2的幂，解出的图不小于 reqWidth x reqHeight），失败返回 null
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // Worked example: a 4000x3000 image with a 1000x750 target has halves of 2000x1500.
            // The factor doubles from 1 to 2 to 4 while both halves divided by it stay at least
            // the target. It stops before 8, and the image decodes at 4 as 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Returns null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把位图压到 Global.UPLOAD_MAX_SIZE 以内后重新解码返回；传入 null 时返回 null
     */
    public static Bitmap getBitmapByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        byte[] bytes = compressToMax(bitmap);
        // Returns a fresh bitmap decoded from the JPEG bytes, so it shows the compression loss.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * JPEG 压缩，质量从100起每次降10，直到不超过 Global.UPLOAD_MAX_SIZE；质量降到10仍超出时把图缩小到0.7倍再试
     */
    private static byte[] compressToMax(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bmp = bitmap;
        while (true) {
            // Quality restarts at 100 on every pass, including after a downscale.
            int quality = 100;
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Quality steps 100, 90 and so on down to 10. The loop stops at 10 because 10 is not
            // above 10.
            while (baos.size() > Global.UPLOAD_MAX_SIZE && quality > 10) {
                baos.reset();
                quality -= 10;
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            // Example: a 1000x800 bitmap that is still too large at quality 10 becomes 700x560,
            // then 490x392, and so on.
            int width = bmp.getWidth() * 7 / 10;
            int height = bmp.getHeight() * 7 / 10;
            // The loop also ends once a dimension would fall below 1. A bitmap that small returns
            // its quality-10 bytes whatever their size, so the outer loop always terminates.
            if (baos.size() <= Global.UPLOAD_MAX_SIZE || width < 1 || height < 1) {
                return baos.toByteArray();
            }
            bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
        }
    }
}
