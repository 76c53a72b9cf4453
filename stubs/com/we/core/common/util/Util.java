// Stand-in for the platform's core utilities, which can't be had here.
package com.we.core.common.util;

import org.springframework.util.ObjectUtils;

public class Util {

    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }
}
