/* Small stand-in for Fast Android Networking (com.androidnetworking), written for this app's calls:
 * real HTTP through OkHttp, see ANRequest. */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import java.io.File;

public class AndroidNetworking {

    /** Nothing to set up: the HTTP client is made on the first request. */
    public static void initialize(Context context) {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url, null);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url, null);
    }

    /** A GET whose body is saved as dirPath/fileName. */
    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder("GET", url, new File(dirPath, fileName));
    }

    /** Stops the requests set up with this tag, waiting or running; their listeners are not called. */
    public static void forceCancel(Object tag) {
        ANRequest.cancelTagged(tag);
    }
}
