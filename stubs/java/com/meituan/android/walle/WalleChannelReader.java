package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Stand-in for Walle's channel reader (com.meituan.android.walle), which is not served. The
 * channel is read from the zip comment of the installed APK (ApplicationInfo.sourceDir), e.g.
 * written with `zip -z app.apk`; null when the file or the comment is missing or empty.
 */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || info.sourceDir == null || !new File(info.sourceDir).isFile()) {
            return null;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(info.sourceDir);
            String comment = zip.getComment();
            return comment == null || comment.trim().length() == 0 ? null : comment.trim();
        } catch (Exception e) {
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
