// Stand-in replacement for Fast Android Networking (not served on Maven Central), written for this
// project: only what the app calls. Requests run through AndroidNetworking's OkHttp3 client, on a
// background thread; listeners are called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A POST (form fields, sent form-urlencoded, or multipart when a file is added) or a download (a
 * GET written to a file).
 */
public class ANRequest {

    private static final String TAG = "ANRequest";
    /** Multipart name of an added file: the upload field the clinic's API reads. */
    private static final String FILE_PART = "Filedata";

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AndroidNetworking");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    private final Map<String, String> fields;
    private final List<File> files;
    private final String contentType;
    private final File downloadFile;
    private final boolean noCache;
    private DownloadProgressListener progressListener;

    private ANRequest(String url, Map<String, String> fields, List<File> files, String contentType,
                      File downloadFile, boolean noCache) {
        this.url = url;
        this.fields = fields;
        this.files = files;
        this.contentType = contentType;
        this.downloadFile = downloadFile;
        this.noCache = noCache;
    }

    public String getUrl() {
        return url;
    }

    /** Runs in the background; the listener gets the body of a 2xx answer, else an ANError. */
    public void getAsString(final StringRequestListener listener) {
        BACKGROUND.execute(() -> {
            try {
                String body = fetchString();
                onMain(() -> listener.onResponse(body));
            } catch (ANError error) {
                onMain(() -> listener.onError(error));
            }
        });
    }

    /** Blocks until the answer is in; the result is null when the request failed. */
    public ANResponse<String> executeForString() {
        try {
            return new ANResponse<>(fetchString());
        } catch (ANError error) {
            Log.w(TAG, url + ": " + error.getErrorDetail() + ": " + error.getMessage());
            return new ANResponse<>(null);
        }
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Writes the answer into the file named when the download was built, in the background. */
    public void startDownload(final DownloadListener listener) {
        BACKGROUND.execute(() -> {
            try {
                download();
                onMain(listener::onDownloadComplete);
            } catch (ANError error) {
                onMain(() -> listener.onError(error));
            }
        });
    }

    private String fetchString() throws ANError {
        Response response;
        String body;
        try {
            response = AndroidNetworking.client().newCall(request()).execute();
            try (ResponseBody responseBody = response.body()) {
                body = responseBody.string();
            }
        } catch (IOException | RuntimeException e) {
            throw new ANError(e);
        }
        if (!response.isSuccessful()) {
            throw new ANError(response, body);
        }
        return body;
    }

    private void download() throws ANError {
        final DownloadProgressListener progress = progressListener;
        try (Response response = AndroidNetworking.client().newCall(request()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                throw new ANError(response, body.string());
            }
            final long total = body.contentLength();
            downloadFile.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(downloadFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final long soFar = done;
                    if (progress != null) {
                        onMain(() -> progress.onProgress(soFar, total));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            downloadFile.delete();
            throw new ANError(e);
        }
    }

    private Request request() {
        Request.Builder request = new Request.Builder().url(url);
        if (downloadFile != null) {
            if (noCache) {
                request.cacheControl(new CacheControl.Builder().noCache().noStore().build());
            }
            return request.build();
        }
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            fields.forEach(form::add);
            return request.post(form.build()).build();
        }
        // With files added, this stub sends a multipart form holding the fields plus each file
        // under the Filedata part name. The library's addFileBody instead sends its single file as
        // the whole raw request body, without the form fields.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        fields.forEach(multipart::addFormDataPart);
        for (File file : files) {
            multipart.addFormDataPart(FILE_PART, file.getName(), RequestBody.create(MediaType.parse(contentType), file));
        }
        return request.post(multipart.build()).build();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> fields = new LinkedHashMap<>();
        private final List<File> files = new ArrayList<>();
        private String contentType = "application/octet-stream";

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** A null value is left out: a form field can't carry one. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) {
                fields.put(key, value);
            }
            return this;
        }

        public PostRequestBuilder addFileBody(File file) {
            files.add(file);
            return this;
        }

        /** The content type of the added file. */
        public PostRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /** Tags serve cancelling, which the app doesn't do: not kept. */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /** Requests run as they come: not kept. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, fields, files, contentType, null, false);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final File file;
        private boolean noCache;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadBuilder doNotCacheResponse() {
            noCache = true;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, null, null, null, file, noCache);
        }
    }
}
