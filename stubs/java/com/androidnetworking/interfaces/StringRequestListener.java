/* Small stand-in for Fast Android Networking (com.androidnetworking), written for this app's calls. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Receives, on the main thread, the response body as text, or the error. */
public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
