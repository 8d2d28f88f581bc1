/* Small stand-in for Fast Android Networking (com.androidnetworking), written for this app's calls. */
package com.androidnetworking.interfaces;

/** Told, on the main thread, how far a download has come; totalBytes is -1 when the server gives no length. */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
