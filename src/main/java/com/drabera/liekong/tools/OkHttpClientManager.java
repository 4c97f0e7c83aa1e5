/*
 * Wraps one shared OkHttp client for asynchronous form posts and multipart uploads, and delivers
 * every result on the main thread. Both postAsyn paths build a Request and turn any builder
 * exception into an onError callback. They then pass the request to deliver, which enqueues the
 * call. OkHttp reports back on its own thread through onFailure or onResponse, and sendFailure and
 * sendSuccess repost the result to a main-looper Handler. The lazily created singleton is shared
 * by the static form method and the inner UploadDelegate, so both use the same client, timeouts
 * and delivery handler.
 */
package com.drabera.liekong.tools;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 封装：表单 POST 与文件上传，回调都在主线程执行。
 * 传输失败（连不上、超时等）只走 onError；服务器有应答但不是 2xx 时 onResponse 收到 ""，
 * 调用方把空串当作“服务器失联”处理。
 */
public class OkHttpClientManager {

    /**
     * Created on first use by getInstance. That method is synchronized, so concurrent first calls
     * still build only one client.
     */
    private static OkHttpClientManager mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;
    private final UploadDelegate mUploadDelegate = new UploadDelegate();

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Connecting gives up after 10 s, and reads and writes after 30 s. Each timeout reaches
        // the caller as onError through onFailure.
        mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        // Bound to the main looper so that callbacks can touch views directly.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /** 异步表单 POST，值为 null 时发送 "" */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
        OkHttpClientManager manager = getInstance();
        Request request;
        try {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null key are skipped. For example, {"a": null, null: "x"}
                    // sends only a="".
                    if (entry.getKey() != null) {
                        builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
            }
            // An invalid url makes Request.Builder throw a RuntimeException here. The catch turns
            // it into onError with a null request instead of letting it reach the caller.
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (RuntimeException e) {
            manager.sendFailure(null, e, callback);
            return;
        }
        manager.deliver(request, callback);
    }

    public static UploadDelegate getUploadDelegate() {
        return getInstance().mUploadDelegate;
    }

    /** 上传文件（multipart/form-data） */
    public class UploadDelegate {
        public void postAsyn(String url, String fileKey, File file, Param[] params, ResultCallback<String> callback, Object tag) {
            Request request;
            try {
                // FORM sets the multipart/form-data type. The plain Param fields are added before
                // the file part, so they come first in the body.
                MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
                if (params != null) {
                    for (Param p : params) {
                        builder.addFormDataPart(p.key, p.value);
                    }
                }
                // With a null file only the text fields are sent, and fileKey is not used.
                if (file != null) {
                    builder.addFormDataPart(fileKey, file.getName(),
                            RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file));
                }
                request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
            } catch (RuntimeException e) {
                sendFailure(null, e, callback);
                return;
            }
            deliver(request, callback);
        }
    }

    /**
     * Uses the JDK's name-based table first, then falls back to jpg/jpeg/png, and otherwise to
     * application/octet-stream. Lower-casing the name means "PHOTO.JPEG" still maps to image/jpeg
     * when the table has no entry.
     */
    private static String guessMimeType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null) {
            String lower = name.toLowerCase();
            if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                type = "image/jpeg";
            } else if (lower.endsWith(".png")) {
                type = "image/png";
            } else {
                type = "application/octet-stream";
            }
        }
        return type;
    }

    private void deliver(final Request request, final ResultCallback<String> callback) {
        // enqueue runs the call on OkHttp's dispatcher thread, so both methods below run there and
        // not on the main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendFailure(req, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                String body = "";
                try {
                    // Only a 2xx body is read. Otherwise the body is left unread and just closed
                    // in the finally block.
                    if (response.isSuccessful()) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    // A failure while reading the body is reported as onError. The return skips
                    // sendSuccess, so the callback gets exactly one of the two calls.
                    sendFailure(request, e, callback);
                    return;
                } finally {
                    try {
                        // Runs on every path, including the early return, so the response body is
                        // always closed. Close failures are ignored because the result is already
                        // decided.
                        response.body().close();
                    } catch (Exception ignored) {
                    }
                }
                sendSuccess(body == null ? "" : body, callback);
            }
        });
    }

    private void sendFailure(final Request request, final Exception e, final ResultCallback<String> callback) {
        // Posting to the main-looper handler means the callback runs later on the main thread.
        // This holds even when the failure happened synchronously inside postAsyn.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the request still runs, and its result is dropped here.
                if (callback != null) {
                    callback.onError(request, e);
                }
            }
        });
    }

    private void sendSuccess(final String body, final ResultCallback<String> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResponse(body);
                }
            }
        });
    }

    /**
     * Every method in this class passes ResultCallback<String>, so T is String in practice.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /** 上传时附带的表单字段，value 为 null 时发送 "" */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            // null becomes "", so addFormDataPart always receives a non-null value.
            this.value = value == null ? "" : value;
        }
    }
}
