/*
 * Static helpers for naming and locating uploaded files: a random alphanumeric string, the
 * extension or last segment of a name or path, a display name from a file or content Uri, and the
 * host of a link. Nothing is stored between calls apart from the length setting. The two-argument
 * getHost depends on the private case-insensitive prefix and suffix checks at the end.
 */
package com.alibaba.sdk.oss;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.net.URI;
import java.util.Random;

/**
 * OSS 工具类
 */
public class OssUtil {

    /**
     * Not final, so a change here alters the length of every later getRandomString result.
     */
    private static int RANDOM_LENGTH = 12;  // 随机字符串的长度

    //生成随机字符串
    public static String getRandomString(){
        //随机字符串的随机字符库
        String KeyString = "QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm1234567890";
        // Each call builds a new Random and picks 12 characters, each uniformly from the 62
        // letters and digits in KeyString.
        StringBuffer sb = new StringBuffer();
        Random random = new Random();
        for(int i=0; i<RANDOM_LENGTH; i++){
            sb.append(KeyString.charAt(random.nextInt(KeyString.length())));
        }
        return sb.toString();
    }


    /**
     * Returns the text after the last dot, for example "a.tar.gz" gives "gz". It returns "" for
     * null or empty input, a name with no dot, or a trailing dot such as "photo.".
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    public static String getFileNameFromUri(Context context, Uri uri){
        if(null == context || null == uri){
            return null;
        }

        if(ContentResolver.SCHEME_FILE.equals(uri.getScheme())){
            return OssUtil.getFileNameFromPath(uri.getPath());
        }

        DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        if(null == documentFile){
            return null;
        }

        return documentFile.getName();
    }

    /**
     * Returns the text after the last '/', for example "dir/b.jpg" gives "b.jpg". Otherwise the
     * input comes back unchanged, including null, "" and paths ending in '/' such as "/a/b/".
     */
    public static String getFileNameFromPath(String path){
        if ((path != null) && (path.length() > 0)) {
            int sep = path.lastIndexOf('/');
            if ((sep >-1) && (sep < (path.length() - 1))) {
                return path.substring(sep + 1);
            }
        }
        return path;
    }


    public static String getHost(String url) {
        return getHost(url, false);
    }

    /**
     * 通过link获取其 host
     */
    public static String getHost(String link, boolean isWithProtocol) {
        // "" is the result for any link that cannot be parsed.
        String result = "";
        if (!(startsWithIgnoreCase(link, "http://") || startsWithIgnoreCase(link, "https://"))) {
            link = "http://" + link;
        }
        try {
            URI uri = new URI(link);
            result = (isWithProtocol ? uri.getScheme() + "://" : "") + uri.getHost();
        } catch (Exception e) {
            result = "";
        }
        if (endsWithIgnoreCase(result, ".html") || endsWithIgnoreCase(result, ".htm")) {
            result = "";
        }
        return result;
    }

    /**
     * Both checks return false when either argument is null or empty, and they compare the
     * upper-cased forms.
     */
    private static boolean startsWithIgnoreCase(String in, String pre) {
        if (TextUtils.isEmpty(in)) {
            return false;
        }
        if (TextUtils.isEmpty(pre)) {
            return false;
        }
        return in.toUpperCase().startsWith(pre.toUpperCase());
    }

    private static boolean endsWithIgnoreCase(String in, String pre) {
        if (TextUtils.isEmpty(in)) {
            return false;
        }
        if (TextUtils.isEmpty(pre)) {
            return false;
        }
        return in.toUpperCase().endsWith(pre.toUpperCase());
    }


    }
