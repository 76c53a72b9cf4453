// Stand-in for the platform's core utilities, which can't be had here.
package com.we.core.common.util;

public class ExceptionUtil {

    public static BusinessException bEx(String message) {
        return new BusinessException(message);
    }

    public static class BusinessException extends RuntimeException {
        public BusinessException(String message) {
            super(message);
        }
    }
}
