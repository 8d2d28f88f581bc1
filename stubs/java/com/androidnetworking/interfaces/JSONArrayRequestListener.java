/* Small stand-in for Fast Android Networking (com.androidnetworking), written for this app's calls. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

/** Receives, on the main thread, a response that is a JSON array, or the error. */
public interface JSONArrayRequestListener {
    void onResponse(JSONArray response);

    void onError(ANError anError);
}
