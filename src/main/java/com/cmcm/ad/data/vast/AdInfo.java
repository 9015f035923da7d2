/*
 * Holds one parsed VAST ad: display fields served through AdInfoProvider, media files, companion
 * creatives, tracking-url maps and playback flags, with a VastTracker made for each instance.
 * getVideoUrl picks a MediaFile once through selectMediaFile and keeps it; getImageUrl falls back
 * to the first static resource of the type-1 companion and keeps that too. Several provider
 * getters return fields of other names, such as clickThroughUrl for both title and description,
 * priority for the version code and sourceTag for the version name.
 */
package com.cmcm.ad.data.vast;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.cmcm.ad.engine.ad.load.info.AdInfoProvider;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *  VAST 广告信息对象
 *
 */
public final class AdInfo implements AdInfoProvider, Serializable {

    String adUnitId;
    public String placementId;
    public String iconUrl;

    String clickThroughUrl;
    /**
     * setButtonText restores this same text when given null or empty text.
     */
    public String buttonText = "查看详情";      // 广告按钮text
    public String imageUrl;             // 广告图片url

    public String adKey;
    public String sourceTag;
    public int priority;
    public String packageName;

    public int width;
    public int height;

    String encoding;
    String extraInfo;

    boolean interactive;

    List<MediaFile> mediaFiles;                     // 视频文件列表

    /**
     * Filled and then kept by getCompanionAd.
     */
    private CompanionAd companionAd;                // type 为 1 的 companionAd
    public List<CompanionAd> companions;            // 所有 companionAds

    /**
     * Both maps are created on first use by their getters, so callers going through the getters
     * never see null.
     */
    private Map<VastTracker.VastEvent, List<LinearTracking>> linearTrackings;
    private Map<VastTracker.VastEvent, List<String>> trackingUrls;

    public double rating = 0;
    /**
     * The text shown for how many ratings the rating is made of; null when the ad names none.
     */
    public String ratingCount;
    public boolean skippable;
    public boolean clickable;

    private boolean prefetched = false;

    boolean impressed = false;
    boolean clicked = false;
    boolean closed = false;
    boolean completed = false;
    boolean started = false;

    public boolean visible = true;
    private boolean reported = false;
    private boolean loaded = false;

    public VastTracker tracker = null;
    /**
     * How many Wrapper documents led to this ad.
     */
    int position;
    /**
     * The DeepLink text of the ad's extensions.
     */
    String videoUrl;
    /**
     * The static resource of the ad's icon: where a click on it leads.
     */
    String clickUrl;
    /**
     * True when the ad is shown through its companion creative, whose clicks are tracked apart.
     */
    public boolean isCompanion;
    /**
     * The click action the ad asks for, as the entity's actionType; 0 when the VAST names none.
     */
    public int actionType;

    {
        // The instance initializer runs before any constructor body, so every AdInfo gets its own
        // tracker.
        tracker = new VastTracker(this);
    }

    public AdInfo() {

    }

    /**
     * Nothing is cached when no companion has type 1, so later calls scan the list again.
     */
    public CompanionAd getCompanionAd() {
        if (companionAd != null) {
            return companionAd;
        }

        if (companions == null || companions.size() == 0) {
            return companionAd;
        }

        // The loop doesn't stop at a match, so the last type-1 companion wins: for types [1, 2, 1]
        // the third is kept.
        for (int i = 0; i < companions.size(); i++) {
            CompanionAd ad = companions.get(i);

            if (ad != null && ad.type == 1) {
                companionAd = ad;
            }
        }

        return companionAd;
    }

    /**
     * Written only by getVideoUrl.
     */
    private MediaFile selectedMediaFile;

    // 这些机型不使用 vp8
    private static final String[] unsupportedModels = {"X907"};

    /**
     * 选择有效的媒体文件
     * 1. 非受限机型优先选择 vp8 视频，其次选择 mp4 视频
     * 2. 选择屏幕宽高比、像素和视频宽高比、像素接近的视频
     */
    public MediaFile selectMediaFile(Context context) {
        // Only getVideoUrl stores selectedMediaFile. Calling this method directly chooses again
        // each time.
        if (selectedMediaFile != null) {
            return selectedMediaFile;
        }

        final List<MediaFile> mediaFiles = this.mediaFiles;
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            return null;
        }

        MediaFile result = null;

        // vp8 is tried only on API 10 and up, and only when Build.MODEL exactly matches no entry
        // in unsupportedModels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            final boolean bMachModel;
            bMachModel = AdInfo.unsupportedModels != null
                    && AdInfo.unsupportedModels.length > 0
                    && Arrays.asList(AdInfo.unsupportedModels).contains(Build.MODEL);

            if (!bMachModel) {
                // return webm
                result = findMediaFileByType(mediaFiles, "vp8");
                if (result != null) {
                    return result;
                }
            }
        }

        result = findMediaFileByType(mediaFiles, "mp4");

        double videoRatio = 0.0; // 视频长宽比
        double videoArea = 0.0; // 视频画幅像素数量

        double ratio; // 广告和屏幕长宽比倍数
        double area; // 广告和屏幕像素倍数

        // Any mp4 file found is returned as is; the size matching below runs only when no usable
        // vp8 or mp4 file exists.
        if (result != null) {
            return result;
        } else if (context != null) {
            // 记录屏幕长宽比和面积，用于选择更接近的尺寸
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Screen size in pixels; area is kept in dp squared. For 1080x1920 at density 3:
            // aspectRatio 1920/1080 ≈ 1.78 and screenArea 640 × 360 = 230400.
            int width = display.getWidth();
            int height = display.getHeight();
            float density = context.getResources().getDisplayMetrics().density;

            if (density <= 0) {
                density = 1;
            }

            int longEdge = Math.max(width, height);
            int shortEdge = Math.min(width, height);
            this.aspectRatio = longEdge / (double) shortEdge;
            this.screenArea = (int) ((longEdge / density) * (shortEdge / density));
        }

        // With a null context on a first call, aspectRatio and screenArea are still 0, every score
        // is infinite and no file is chosen.
        double minScore = Double.MAX_VALUE; // 最小倍数
        MediaFile it;
        double score; // 倍数和
        for (final Iterator<MediaFile> iterator = mediaFiles.iterator(); iterator.hasNext(); ) {
            it = iterator.next();

            if (TextUtils.isEmpty(it.videoUrl)) {
                // The local list is the ad's own mediaFiles, so files without a url are removed
                // from the ad itself.
                iterator.remove();
                continue;
            }

            int videoWidth = it.videoWidth;
            int videoHeight = it.videoHeight;

            if (videoWidth <= 0 || videoHeight <= 0) {
                // Files with unknown size stay in the list but can't be scored.
                continue;
            }

            videoRatio = videoWidth / (double) videoHeight;
            videoArea = videoWidth * videoHeight;

            ratio = videoRatio / aspectRatio;
            area = videoArea / screenArea;

            // Log of a quotient penalises twice as large and half as large alike, with aspect
            // weighted 70 and area 30. Against the screen above, 1280x720 scores 70·0 + 30·|ln 4|
            // ≈ 41.6 and 640x360 scores 0. Only a strictly lower score replaces the pick, so on a
            // tie the earlier file wins.
            score = 70 * Math.abs(Math.log(ratio)) + 30 * Math.abs(Math.log(area));
            if (score < minScore) {
                result = it;
                minScore = score;
            }

        }
        // Null when no file had a positive width and height.
        return result;
    }

    /**
     * Matches encode exactly and case-sensitively, returning the first match in list order.
     */
    private static MediaFile findMediaFileByType(List<MediaFile> files, String encoding) {
        if (files == null || files.isEmpty() || TextUtils.isEmpty(encoding)) {
            return null;
        }
        for (final MediaFile file : files) {
            if (encoding.equals(file.encode)) {
                return file;
            }
        }

        return null;
    }

    public static final class MediaFile implements Serializable {
        String videoUrl;                // 视频地址
        String videoType;
        String encode;                  // 编码格式，如 mp4、vp8
        int bitrate;
        public int videoWidth, videoHeight;
        String id;
        String delivery;
        boolean scalable;            // 是否可伸缩
        boolean maintainAspectRatio; // 是否可维持宽高比

        public String toString() {
            return "MediaFile{" +
                    "videoWidth=" + videoWidth +
                    ", videoHeight=" + videoHeight +
                    ", bitrate=" + bitrate +
                    ", id='" + id + '\'' +
                    ", delivery='" + delivery + '\'' +
                    ", scalable=" + scalable +
                    ", maintainAspectRatio=" + maintainAspectRatio +
                    ", videoUrl='" + videoUrl + '\'' +
                    ", videoType='" + videoType + '\'' +
                    ", encode='" + encode + '\'' +
                    '}';
        }
    }

    public static final class LinearTracking implements Serializable {
        String event;
        String offset;
        String trackingUrl;
        boolean repeatable;

        @Override
        public String toString() {
            return "LinearTracking{" +
                    "event='" + event + '\'' +
                    ", offset='" + offset + '\'' +
                    ", trackingUrl='" + trackingUrl + '\'' +
                    '}';
        }
    }

    int skipOffset;

    /**
     * Set by selectMediaFile from the screen and kept between calls; both stay 0 until a call with
     * a context.
     */
    private double aspectRatio;
    private int screenArea;

    public final class CompanionAd implements Serializable {
        /**
         * getCompanionAd picks a companion of type 1.
         */
        int type;
        public int width;
        public int height;

        public List<String> staticResources;

        /**
         * Created on first use, so callers can add urls straight into the returned map.
         */
        public Map<VastTracker.VastEvent, List<String>> getReportUrls() {
            if (reportUrls == null) {
                reportUrls = new HashMap<>();
            }
            return reportUrls;
        }

        private Map<VastTracker.VastEvent, List<String>> reportUrls;

        public String toString() {
            return "CompanionAds{" +
                    "adWidth=" + width +
                    ", adHeight=" + height +
                    ", staticResourceList=" + staticResources +
                    ", companionReportUrls=" + reportUrls +
                    '}';
        }
    }

    @Override
    public String getAdId() {
        return placementId;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getButtonText() {
        return buttonText;
    }

    /**
     * An explicit imageUrl wins. Otherwise the first static resource of the type-1 companion is
     * stored in imageUrl, so later calls return it directly.
     */
    public String getImageUrl() {
        if (!TextUtils.isEmpty(imageUrl)) {
            return imageUrl;
        }

        if (companions == null || companions.size() == 0) {
            return null;
        }

        final CompanionAd companion = getCompanionAd();
        if (companion == null) {
            // imageUrl is null or empty here.
            return imageUrl;
        }

        List<String> result = companion.staticResources;
        if (result != null && result.size() != 0) {
            imageUrl = result.get(0);
        } else {
            return null;
        }
        return imageUrl;
    }

    @Override
    public String getDescription() {
        return clickThroughUrl;
    }

    public void setButtonText(String buttonText) {
        if (!TextUtils.isEmpty(buttonText)) {
            this.buttonText = buttonText;
        } else {
            this.buttonText = "查看详情";
        }
    }

    public int getActionType() {
        return actionType;
    }

    @Override
    public String getVideoUrl(Context context) {
        // A null pick is not cached, so the next call selects again.
        if (selectedMediaFile == null) {
            selectedMediaFile = selectMediaFile(context);
        }

        if (selectedMediaFile != null) {
            return selectedMediaFile.videoUrl;
        }

        return null;
    }

    @Override
    public String getTitle() {
        return clickThroughUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getVersionCode() {
        return priority;
    }

    @Override
    public String getVersionName() {
        return sourceTag;
    }

    @Override
    public double getRating() {
        return rating;
    }

    public void setRating(String ratingS) {
        try {
            // Bad text throws NumberFormatException and null throws NullPointerException; both are
            // caught.
            this.rating = Double.valueOf(ratingS);
        } catch (Exception e) {
            // 格式错误时保留原值
        }
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.visible = loaded;
    }

    public Map<VastTracker.VastEvent, List<String>> getTrackingUrls() {
        if (trackingUrls == null) {
            trackingUrls = new HashMap<>();
        }

        return trackingUrls;
    }

    public Map<VastTracker.VastEvent, List<LinearTracking>> getLinearTrackings() {
        if (linearTrackings == null) {
            linearTrackings = new HashMap<>();
        }

        return linearTrackings;
    }
}
