/* Stand-in for the Android BOS client (not served by any registry here): upload progress in bytes. */
package com.baidubce.services.bos.callback;

public interface BosProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
