// Stand-in replacement for Fast Android Networking, written for this project.
package com.androidnetworking.interfaces;

/** Called on the main thread; totalBytes is -1 when the server does not say the length. */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
