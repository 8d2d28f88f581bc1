/* Small stand-in for Fast Android Networking (com.androidnetworking), written for this app's calls:
 * each request runs through OkHttp on a background thread (higher priority first) and every listener
 * is called on the main thread. A non-2xx answer, a failed connection or a body that is not the asked
 * JSON type reaches onError. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final long PROGRESS_INTERVAL_NANOS = TimeUnit.MILLISECONDS.toNanos(100);
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Set<ANRequest> LIVE = Collections.synchronizedSet(new HashSet<>());
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(), runnable -> {
        Thread thread = new Thread(runnable, "ANRequest");
        thread.setDaemon(true);
        return thread;
    });
    private static OkHttpClient client;

    private final String method;
    private final String url;
    private final Headers headers;
    private final JSONObject body;
    private final Priority priority;
    private final Object tag;
    private final File downloadFile;
    private DownloadProgressListener progressListener;
    private volatile boolean cancelled;
    private volatile Call call;

    private ANRequest(Builder builder) {
        method = builder.method;
        url = builder.url;
        headers = builder.headers.build();
        body = builder.body;
        priority = builder.priority;
        tag = builder.tag;
        downloadFile = builder.downloadFile;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static void cancelTagged(Object tag) {
        synchronized (LIVE) {
            for (ANRequest request : LIVE) {
                if (tag != null && tag.equals(request.tag)) {
                    request.cancelled = true;
                    Call running = request.call;
                    if (running != null) {
                        running.cancel();
                    }
                }
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        submit(response -> {
            String text = response.body().string();
            try {
                JSONObject json = new JSONObject(text);
                return () -> listener.onResponse(json);
            } catch (JSONException e) {
                throw new ANError(response.code(), text, ANError.PARSE_ERROR, e);
            }
        }, listener::onError);
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        submit(response -> {
            String text = response.body().string();
            try {
                JSONArray json = new JSONArray(text);
                return () -> listener.onResponse(json);
            } catch (JSONException e) {
                throw new ANError(response.code(), text, ANError.PARSE_ERROR, e);
            }
        }, listener::onError);
    }

    public void getAsString(final StringRequestListener listener) {
        submit(response -> {
            String text = response.body().string();
            return () -> listener.onResponse(text);
        }, listener::onError);
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Streams the body into the download file, reporting progress, then tells the listener. */
    public void startDownload(final DownloadListener listener) {
        submit(response -> {
            save(response.body());
            return listener::onDownloadComplete;
        }, listener::onError);
    }

    private void save(ResponseBody responseBody) throws IOException {
        final long total = responseBody.contentLength();
        long done = 0;
        long lastReport = System.nanoTime();
        File dir = downloadFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = responseBody.byteStream(); OutputStream out = new FileOutputStream(downloadFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (System.nanoTime() - lastReport >= PROGRESS_INTERVAL_NANOS) {
                    lastReport = System.nanoTime();
                    reportProgress(done, total);
                }
            }
        }
        reportProgress(done, total);
    }

    private void reportProgress(final long done, final long total) {
        final DownloadProgressListener listener = progressListener;
        if (listener != null) {
            deliver(() -> listener.onProgress(done, total));
        }
    }

    /** Reads a 2xx answer into the call that hands it to the listener. */
    private interface ResponseReader {
        Runnable read(Response response) throws IOException, ANError;
    }

    private void submit(final ResponseReader reader, final Consumer<ANError> onError) {
        LIVE.add(this);
        EXECUTOR.execute(new Task(priority, () -> execute(reader, onError)));
    }

    private void execute(ResponseReader reader, Consumer<ANError> onError) {
        try {
            if (cancelled) {
                return;
            }
            call = client().newCall(toOkHttpRequest());
            if (cancelled) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    ANError error = new ANError(response.code(), response.body().string(),
                            ANError.RESPONSE_FROM_SERVER_ERROR, null);
                    deliver(() -> onError.accept(error));
                    return;
                }
                Runnable success = reader.read(response);
                deliver(success);
            }
        } catch (ANError error) {
            deliver(() -> onError.accept(error));
        } catch (IOException | RuntimeException e) {
            ANError error = new ANError(0, null, ANError.CONNECTION_ERROR, e);
            deliver(() -> onError.accept(error));
        } finally {
            LIVE.remove(this);
        }
    }

    private Request toOkHttpRequest() {
        Request.Builder request = new Request.Builder().url(url).headers(headers).tag(tag);
        if ("POST".equals(method)) {
            String contentType = headers.get("Content-Type");
            MediaType type = MediaType.parse(contentType != null ? contentType : "application/json; charset=utf-8");
            request.post(RequestBody.create(body != null ? body.toString() : "", type));
        }
        return request.build();
    }

    private void deliver(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A cancelled request's result or error is dropped here, so its listener hears
            // nothing, unlike Fast Android Networking, where cancelling a request that has not yet
            // been delivered calls onError with a cancellation ANError.
            if (!cancelled) {
                callback.run();
            }
        });
    }

    /** A queued request: higher priority first, then in the order they came. */
    private static final class Task implements Runnable, Comparable<Task> {
        private final Priority priority;
        private final long sequence = SEQUENCE.getAndIncrement();
        private final Runnable work;

        Task(Priority priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }

    /** Sets up a request; AndroidNetworking.get, post and download hand one out. */
    public static class Builder {
        private final String method;
        private final String url;
        private final File downloadFile;
        private final Headers.Builder headers = new Headers.Builder();
        private JSONObject body;
        private Priority priority = Priority.MEDIUM;
        private Object tag;

        public Builder(String method, String url, File downloadFile) {
            this.method = method;
            this.url = url;
            this.downloadFile = downloadFile;
        }

        public Builder addHeaders(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject body) {
            this.body = body;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
