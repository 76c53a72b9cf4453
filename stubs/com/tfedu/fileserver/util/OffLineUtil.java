// Stand-in for the file server's client, which can't be had here: the file server's suffix
// conversion is not rebuilt, so the path comes back as stored.
package com.tfedu.fileserver.util;

public class OffLineUtil {

    public static String convertSuffix(String path) {
        return path;
    }
}
