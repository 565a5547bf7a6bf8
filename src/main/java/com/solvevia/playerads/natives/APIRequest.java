package com.solvevia.playerads.natives;

/**
 * Both methods are native, so a matching native library must be loaded before either call.
 */
public class APIRequest {
    /**
     * wrap request to http get
     *
     * @param url url
     */
    public static native String getRequest(String url);

    /**
     * wrap request to http post
     *
     * @param postData params
     * @return true is success
     */
    public static native boolean postRequest(String postData);
}
