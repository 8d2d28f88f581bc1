/* Small stand-in for Fast Android Networking (com.androidnetworking), written for this app's calls. */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Told, on the main thread, when a download is saved in full or has failed. */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
