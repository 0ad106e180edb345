/*
 * Stand-in for the Android BOS client (not served by any registry here): putObject uploads a file
 * with an HTTP PUT to {@code <endpoint>/<bucket>/<key>} and reports the bytes sent to the request's
 * progress callback; getObject reads it back with a GET, getObjectMetadata asks for its headers
 * with a HEAD. When the system property {@code mtx.server} (the app's one server setting) is set,
 * all go to that server instead of the endpoint. Requests are not signed. Calls block: run them off the main thread.
 */
package com.baidubce.services.bos;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.callback.BosProgressCallback;
import com.baidubce.services.bos.model.BosObject;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.baidubce.services.bos.model.PutObjectRequest;
import com.baidubce.services.bos.model.PutObjectResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class BosClient {

    private static final OkHttpClient http = new OkHttpClient();
    private final BosClientConfiguration config;

    public BosClient(BosClientConfiguration config) {
        this.config = config;
    }

    public PutObjectResponse putObject(String bucketName, String key, File file) {
        return putObject(new PutObjectRequest(bucketName, key, file));
    }

    public PutObjectResponse putObject(final PutObjectRequest request) {
        String type = request.getObjectMetadata() == null ? null : request.getObjectMetadata().getContentType();
        final MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
        final File file = request.getFile();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BosProgressCallback<PutObjectRequest> callback = request.getProgressCallback();
                long total = file.length(), sent = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        if (callback != null) {
                            callback.onProgress(request, sent, total);
                        }
                    }
                }
            }
        };
        try (Response response = call(new Request.Builder()
                .url(url(request.getBucketName(), request.getKey())).put(body).build())) {
            String eTag = response.header("ETag", "");
            return new PutObjectResponse(eTag.replace("\"", ""));
        }
    }

    public BosObject getObject(String bucketName, String key) {
        Response response = call(new Request.Builder().url(url(bucketName, key)).get().build());
        // The object returned here holds only the key and the open content stream, while the BOS
        // client's object also carries the bucket name and the object's metadata.
        return new BosObject(key, response.body().byteStream());
    }

    public ObjectMetadata getObjectMetadata(String bucketName, String key) {
        try (Response response = call(new Request.Builder().url(url(bucketName, key)).head().build())) {
            ObjectMetadata metadata = new ObjectMetadata();
            // Only the content type is filled in, whereas the BOS client's metadata also reports
            // length, ETag and other headers of the object.
            metadata.setContentType(response.header("Content-Type"));
            return metadata;
        }
    }

    private Response call(Request request) {
        Response response;
        try {
            response = http.newCall(request).execute();
        } catch (IOException e) {
            throw new BceClientException(e.getMessage(), e);
        }
        if (!response.isSuccessful()) {
            response.close();
            // A refused request carries only a message with the HTTP status and URL, while the BOS
            // client's service exception also parses the error code and request ID from the
            // answer.
            throw new BceServiceException("HTTP " + response.code() + " for " + request.url(), null);
        }
        return response;
    }

    private HttpUrl url(String bucketName, String key) {
        String base = System.getProperty("mtx.server");
        if (base == null || base.isEmpty()) {
            base = config.getEndpoint();
        }
        if (!base.contains("://")) {
            base = "http://" + base;
        }
        return HttpUrl.get(base).newBuilder().addPathSegment(bucketName).addPathSegments(key).build();
    }
}
