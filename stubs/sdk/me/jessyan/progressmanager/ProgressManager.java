// Stand-in for the ProgressManager library (OkHttp upload/download progress listening): hands the builder back.
package me.jessyan.progressmanager;

import okhttp3.OkHttpClient;

public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder;
    }
}
