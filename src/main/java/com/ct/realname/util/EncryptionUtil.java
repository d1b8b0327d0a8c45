/*
 * Turns a Base64 response body back into its UTF-8 text; malformed input makes Base64.decode throw
 * IllegalArgumentException to the caller.
 */
package com.ct.realname.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 接口报文解码：服务端把 JSON 文本按 UTF-8 编码后做 Base64，这里还原成 JSON 文本。
 */
public class EncryptionUtil {

    public static String decode(String body) {
        byte[] bytes = Base64.decode(body, Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
