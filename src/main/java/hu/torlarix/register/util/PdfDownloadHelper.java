/*
 * Downloads a file from a URL into a temp location named by FileHelper and reports progress,
 * success or a readable error message through PdfDownloadCallback. downloadPdf chooses the file
 * name and directory before building the request. The completion listener captures the same
 * fileName so it can read the finished file back with FileHelper.readTempFile. Every callback call
 * is null-checked, so a null callback simply downloads without notifying anyone.
 */
package hu.torlarix.register.util;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;

/**
 * Helper class for downloading PDF files using AndroidNetworking
 * Provides callback interface for completion handling
 */
public class PdfDownloadHelper {

    private static final String TAG = "PdfDownloadHelper";

    /**
     * Receives the results of one download: byte progress, the stored file on completion, or an
     * error message meant for the user.
     */
    public interface PdfDownloadCallback {
        void onSuccess(File pdfFile);
        void onError(String errorMessage);
        void onProgress(long bytesDownloaded, long totalBytes);
    }

    /**
     * Download a PDF from the given URL and store it in the temp directory
     *
     * @param context  The application context
     * @param pdfUrl   The URL of the PDF to download
     * @param callback Callback to handle success/error
     */
    public static void downloadPdf(Context context, String pdfUrl, PdfDownloadCallback callback) {
        // Generated once, because the same value both names the target file and is used again in
        // onDownloadComplete to read that file back.
        final String fileName = FileHelper.generateTempFileName();
        final String directoryPath = FileHelper.getTempFileDirectory(context);

        Log.i(TAG, "Starting PDF download: " + pdfUrl);
        Log.i(TAG, "Target file: " + directoryPath + "/" + fileName);

        // doNotCacheResponse keeps the library's response cache out of this request, so each call
        // fetches the file from the network.
        AndroidNetworking.download(pdfUrl, directoryPath, fileName)
                .doNotCacheResponse()
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        if (callback != null) {
                            callback.onProgress(bytesDownloaded, totalBytes);
                        }
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.i(TAG, "PDF download complete");
                        File pdfFile = FileHelper.readTempFile(context, fileName);
                        if (callback != null) {
                            callback.onSuccess(pdfFile);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e(TAG, "PDF download error: " + error.getMessage());
                        String errorMessage = error.getMessage();
                        // Known errorDetail codes are replaced by fixed English messages, and any
                        // other code keeps the ANError's own message. For example, a
                        // "connectionError" detail gives "Connection error. Check your internet
                        // connection."
                        if (error.getErrorDetail() != null) {
                            if (error.getErrorDetail().equals("connectionError")) {
                                errorMessage = "Connection error. Check your internet connection.";
                            } else if (error.getErrorDetail().equals("parseError")) {
                                errorMessage = "Error reading the PDF file.";
                            } else if (error.getErrorDetail().equals("requestCancelledError")) {
                                errorMessage = "Download cancelled.";
                            }
                        }
                        // Fallback for when neither the mapping nor the ANError supplied any text,
                        // so onError never receives null or an empty string.
                        if (errorMessage == null || errorMessage.isEmpty()) {
                            errorMessage = "Failed to download PDF. Please try again.";
                        }
                        if (callback != null) {
                            callback.onError(errorMessage);
                        }
                    }
                });
    }
}
