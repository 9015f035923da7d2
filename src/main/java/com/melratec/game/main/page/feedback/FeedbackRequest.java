package com.melratec.game.main.page.feedback;

import android.content.Context;

import com.alterel.security.util.HttpUploader;
import com.melratec.game.main.app.MelraTecApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The feedback form as it is sent: FeedbackPage fills the fields and params, then submits an
 * {@link UploadTask}, which posts params and the attached images as one multipart request.
 */
final class FeedbackRequest {
    static final String FEEDBACK_URL = "https://reports.example/feedback/upload";

    private static FeedbackRequest instance;

    boolean includeLogs;
    String imType;
    String imAccount;
    int appId;
    String content;
    String contact;
    List<String> images;
    int channel;
    String type;
    final Context context;
    String model;
    String sysVersion;
    String uuid;
    String version;
    String sysLang;
    String hasImage = "no";
    String imageNum = "0";
    FeedbackOption question;
    String entryFrom;
    final Map<String, String> params = new HashMap<>();
    ThreadPoolExecutor executor;

    interface Callback {
        void onSuccess();

        void onFailure();
    }

    private FeedbackRequest(Context context) {
        this.context = context;
    }

    static synchronized FeedbackRequest getInstance() {
        if (instance == null) {
            instance = new FeedbackRequest(MelraTecApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    static final class UploadTask implements Runnable {
        private final FeedbackRequest request;
        private final Callback callback;

        UploadTask(FeedbackRequest request, Callback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            Map<String, String> fields = new HashMap<>();
            // Unset values are sent as empty fields.
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                fields.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            boolean ok = HttpUploader.upload(FEEDBACK_URL, fields, null, request.images);
            if (callback == null) {
                return;
            }
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }
}
