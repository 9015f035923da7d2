/*
 * Reports playback events for one VAST video ad by firing its tracking URLs through VastLoader.
 * trackProgress takes the duration and the current position, raises the creative-view and quartile
 * events, then fires progress trackings whose offset has been reached. trackEvent checks a fired
 * flag for each event and back-fills earlier quartiles. It then picks URLs from the model or its
 * companion ad, fills in the macros, fires each URL and marks the event as fired. Pause and resume
 * clear each other's flag so they can alternate.
 */
package com.cmcm.ad.data.vast;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import static com.cmcm.ad.data.vast.VastTracker.VastEvent.*;

/**
 * 负责一次视频的所以上报工作的Tracker
 */
public final class VastTracker {

    /**
     * Each flag is checked at the start of trackEvent and set at its end, so each flagged event
     * reports at most once per tracker; only pause and resume ever clear a flag.
     */
    private boolean createViewFired;
    private boolean startFired;
    private boolean muteFired;
    private boolean unmuteFired;
    private boolean skipFired;
    private boolean fullScreenFired;
    private boolean exitFullScreenFired;
    private boolean firstQuartileFired;
    private boolean midpointFired;
    private boolean thirdQuartileFired;
    private boolean clickTrackingFired;
    private boolean completeFired;
    private boolean impressionFired;
    private boolean pauseFired;
    private boolean resumeFired;
    private boolean companionCreateViewFired;

    private String lastUrl = "";

    public AdInfo model;
    public AdInfo.CompanionAd companion;

    private boolean autoStart = true;
    private boolean autoPlay = true;
    private boolean skipAllowed = false;
    private boolean replayAllowed = false;

    public VastTracker(AdInfo model) {
        this.model = model;
        if(this.model == null) {
            throw new IllegalStateException("the vast model is null, please check");
        }
    }

    /**
     * Meant to be called repeatedly during playback; trackEvent deduplicates CREATE_VIEW and the
     * quartiles, so repeated calls report each of them once.
     */
    public final void trackProgress(Context context, int totalDuration, int currentPosition) {
        // 视频创建时候上报 CREATE_VIEW 事件，这样保证事件完整性
        trackEvent(CREATE_VIEW, context, totalDuration, currentPosition);

        // 提前发送播放四分位、中点事件上报，保证事件完整性
        if (currentPosition > totalDuration * .25D) {
            // The thresholds are strict: with totalDuration 20000, position 5000 does not pass,
            // but 5001 raises FIRSTQUARTILE.
            trackEvent(FIRSTQUARTILE, context, totalDuration, currentPosition);
        }
        if (currentPosition > totalDuration * .5D) {
            trackEvent(MIDPOINT, context, totalDuration, currentPosition);
        }
        if (currentPosition > totalDuration * .75D) {
            trackEvent(THIRDQUARTILE, context, totalDuration, currentPosition);
        }

        // Clickable models stop here and get no progress trackings; trackEvent also suppresses
        // most of their events.
        if ((model != null && model.clickable)) {
            return;
        }

        long reachedSeconds = currentPosition;

        // 上报播放进度
        if (model != null) {
            // Progress trackings come from the linear-tracking map under PROGRESS; when that entry
            // is missing, nothing is fired.
            List<AdInfo.LinearTracking> trackings = model.getLinearTrackings().get(VastEvent.PROGRESS);
            if (trackings != null) {

                for (int i = 0; i < trackings.size(); i++) {

                    AdInfo.LinearTracking track = trackings.get(i);
                    // "50%" of 30000 resolves to 15000 and "00:00:10" to 10000; an unparseable
                    // offset gives -1, which the next check rejects.
                    long trackTime = VastUtils.parseOffset(totalDuration, track.offset);
                    // A tracking fires once its offset lies in [0, totalDuration] and has been
                    // reached; repeatable serves as the fired marker set below, and because it
                    // lives on the model object, it stays set for any other tracker using that
                    // model.
                    if ((trackTime >= 0) && (trackTime <= totalDuration) && (reachedSeconds >= trackTime)
                            && !(track.repeatable)) {
                        // The play-head macro is clamped to the duration: position 30500 with
                        // duration 30000 reports 30000.
                        VastLoader.fireUrl(track.trackingUrl.replace("{DURATION}",
                                String.valueOf(totalDuration)).replace("{CONTENTPLAYHEAD}",
                                String.valueOf(reachedSeconds <= totalDuration ? reachedSeconds : totalDuration))
                                .replace("{CACHEBUSTING}", VastUtils.randomCacheBuster())
                                .replace("{TIMESTAMP}",
                                        String.valueOf(System.currentTimeMillis() / 1000))
                                .replace("{ASSETURI}", model.getVideoUrl(context)));
                        track.repeatable = true;
                    }
                }
            }
        }
    }

    /**
     * 判断当前的素材是否允许进行点击
     */
    private boolean isClickTrackingAllowed() {
        // Only models with priority 8 allow clicks; for those, CLICK_TRACKING reports once, and
        // for all others it reports on every call.
        if (model != null) {
            if (model.priority == 8)
                return true;
            else
                return false;
        }
        return false;
    }

    public final void trackEvent(VastEvent type, Context context, int totalDuration, int currentPosition) {

        // Flagged events return here once fired; SHOW, PUSH_BACK, ERROR, CLOSE,
        // COMPANION_CLICK_TRACKING and PROGRESS have no flag and report on every call.
        if ((type == CREATE_VIEW) && createViewFired)
            return;

        if ((type == START) && startFired)
            return;

        if ((type == IMPRESSION) && impressionFired)
            return;

        if ((type == SKIP) && skipFired)
            return;

        if ((type == MUTE) && muteFired)
            return;

        if ((type == UNMUTE) && unmuteFired)
            return;

        if ((type == FULL_SCREEN) && fullScreenFired)
            return;

        if ((type == EXIT_FULL_SCREEN) && exitFullScreenFired)
            return;

        if ((type == RESUME) && resumeFired)
            return;

        if ((type == PAUSE) && pauseFired)
            return;

        if ((type == FIRSTQUARTILE) && firstQuartileFired)
            return;

        // MIDPOINT first reports a missing FIRSTQUARTILE, with the play-head set to a quarter of
        // the duration (20000 gives 5000).
        if ((type == MIDPOINT)) {
            if (!firstQuartileFired)
                trackEvent(FIRSTQUARTILE, context, totalDuration, (int) (totalDuration * .25f));
            if (midpointFired)
                return;
        }

        if ((type == THIRDQUARTILE)) {
            if (!midpointFired)
                trackEvent(MIDPOINT, context, totalDuration, (int) (totalDuration * .5f));
            if (thirdQuartileFired)
                return;
        }

        // PLAY_COMPLETE back-fills THIRDQUARTILE, which in turn back-fills MIDPOINT and
        // FIRSTQUARTILE, so any quartile not yet fired goes out, in order, before completion, even
        // when playback jumped to the end.
        if ((type == PLAY_COMPLETE)) {
            // 播放完成时增加四分位判断，确保播放100%时增加四分位上报，增加事件完整性
            if (!thirdQuartileFired)
                trackEvent(THIRDQUARTILE, context, totalDuration, (int) (totalDuration * .75f));
            if (completeFired)
                return;
        }

        // A repeated click is dropped only when isClickTrackingAllowed holds; otherwise it falls
        // through and fires again.
        if ((type == CLICK_TRACKING) && clickTrackingFired) {
            if (isClickTrackingAllowed()) {
                return;
            }
        }

        if ((type == COMPANION_CREATE_VIEW) && companionCreateViewFired)
            return;

        // 获取上报链接
        if ((model != null) && ((!model.clickable) || ((type == PAUSE) || (type == RESUME) || (type == CLICK_TRACKING) || (type == COMPANION_CLICK_TRACKING)))) {

            // URLs are looked up only when a model is present and, for clickable models, only for
            // pause, resume and the two click events; in every other case nothing fires, but the
            // event's flag is still set below.
            List<String> urls = null;

            // Companion events read the companion ad's report URLs: COMPANION_CREATE_VIEW is
            // looked up under CREATE_VIEW, and COMPANION_CLICK_TRACKING under itself.
            if ((type == COMPANION_CREATE_VIEW) || (type == COMPANION_CLICK_TRACKING)) {
                AdInfo.CompanionAd cvo = model.getCompanionAd();
                // 没有伴随广告时不上报，但仍然标记事件
                if (cvo != null) {
                    VastEvent ev = type;
                    if (type == COMPANION_CREATE_VIEW) {
                        ev = CREATE_VIEW;
                    }
                    urls = cvo.getReportUrls().get(ev);
                }
            } else {
                urls = model.getTrackingUrls().get(type);
            }

            if (urls != null && urls.size() > 0) {

                String mediaUrl = model.getVideoUrl(context);
                if (urls != null && (!urls.isEmpty())) {
                    for (String url : urls) {
                        // Null or empty entries in the list are skipped.
                        if (!TextUtils.isEmpty(url)) {
                            // DURATION and CONTENTPLAYHEAD take the arguments unclamped,
                            // CACHEBUSTING gets a fresh random number for each URL, TIMESTAMP and
                            // $TS both become Unix seconds, and ASSETURI uses the asset URL read
                            // once above.
                            String reportUrl = url.replace("{DURATION}",
                                    String.valueOf(totalDuration)).replace("{CONTENTPLAYHEAD}",
                                    String.valueOf(currentPosition)).replace("{CACHEBUSTING}",
                                    VastUtils.randomCacheBuster()).replace("{TIMESTAMP}",
                                    String.valueOf(System.currentTimeMillis() / 1000))
                                    .replace("$TS", String.valueOf(System.currentTimeMillis() / 1000))
                                    .replace("{ASSETURI}", mediaUrl);
                            Log.e("VastAgent"," reportUrl:"+reportUrl);
                            VastLoader.fireUrl(reportUrl);
                        }
                    }
                }
            }
        }
        // 标记事件已经上报 上报flag
        if (type == SKIP) {
            // Flags are set whether or not any URL was found or fired, so an event with no
            // tracking URLs still counts as reported.
            skipFired = true;
        }
        if (type == IMPRESSION) {
            impressionFired = true;
        }
        if (type == MUTE) {
            muteFired = true;
        }
        if (type == UNMUTE) {
            unmuteFired = true;
        }
        if (type == FULL_SCREEN) {
            fullScreenFired = true;
        }
        if (type == EXIT_FULL_SCREEN) {
            exitFullScreenFired = true;
        }
        if (type == START) {
            startFired = true;
        }
        if ((type == CREATE_VIEW)) {
            createViewFired = true;
        }
        if ((type == MIDPOINT)) {
            midpointFired = true;
        }
        if ((type == FIRSTQUARTILE)) {
            firstQuartileFired = true;
        }
        if ((type == THIRDQUARTILE)) {
            thirdQuartileFired = true;
        }
        if ((type == PLAY_COMPLETE)) {
            completeFired = true;
        }
        if ((type == RESUME)) {
            // Resume clears pauseFired and pause clears resumeFired, so each pause and resume
            // cycle reports, while two pauses in a row report only once.
            resumeFired = true;
            pauseFired = false;
        }
        if ((type == PAUSE)) {
            pauseFired = true;
            resumeFired = false;
        }
        if (type == COMPANION_CREATE_VIEW) {
            companionCreateViewFired = true;
        }
        if (type == CLICK_TRACKING) {
            // The click flag is set only for models that allow clicks, matching the check near the
            // top.
            if (isClickTrackingAllowed()) {
                clickTrackingFired = true;
            }
        }
    }

    public enum VastEvent {
        CREATE_VIEW(0),
        SHOW(1),
        PLAY_COMPLETE(2),
        PUSH_BACK(3),
        PAUSE(4),
        FIRSTQUARTILE(5),
        MIDPOINT(6),
        THIRDQUARTILE(7),
        MUTE(8),
        UNMUTE(9),
        ERROR(10),
        RESUME(11),
        FULL_SCREEN(12),
        EXIT_FULL_SCREEN(13),
        IMPRESSION(14),
        START(15),
        CLOSE(16),
        CLICK_TRACKING(17),
        COMPANION_CREATE_VIEW(20),
        COMPANION_CLICK_TRACKING(21),
        PROGRESS(22),
        SKIP(23);


        private final int code;

        VastEvent(int code) {
            this.code = code;
        }

        /**
         * Maps a tag string to an enum event type
         *
         * @param tag the tag string
         * @return the event matching the tag, or null if none match
         */
        public static VastEvent fromTag(String tag) {
            // Matching is exact and case-sensitive, so "Start" yields null, as does an empty or
            // null tag; SHOW, PUSH_BACK and COMPANION_CREATE_VIEW have no tag and never come from
            // here.
            if (TextUtils.isEmpty(tag)) return null;

            VastEvent event = null;
            if ("creativeView".equals(tag)) {
                event = CREATE_VIEW;
            } else if ("start".equals(tag)) {
                event = START;
            } else if ("firstQuartile".equals(tag)) {
                event = FIRSTQUARTILE;
            } else if ("midpoint".equals(tag)) {
                event = MIDPOINT;
            } else if ("thirdQuartile".equals(tag)) {
                event = THIRDQUARTILE;
            } else if ("complete".equals(tag)) {
                event = PLAY_COMPLETE;
            } else if ("close".equals(tag)) {
                event = CLOSE;
            } else if ("pause".equals(tag)) {
                event = PAUSE;
            } else if ("resume".equals(tag)) {
                event = RESUME;
            } else if ("mute".equals(tag)) {
                event = MUTE;
            } else if ("unmute".equals(tag)) {
                event = UNMUTE;
            } else if ("fullscreen".equals(tag)) {
                event = FULL_SCREEN;
            } else if ("exitFullscreen".equals(tag)) {
                event = EXIT_FULL_SCREEN;
            } else if ("ClickTracking".equals(tag)) {
                event = CLICK_TRACKING;
            } else if ("Error".equals(tag)) {
                event = ERROR;
            } else if ("Impression".equals(tag)) {
                event = IMPRESSION;
            } else if ("CompanionClickTracking".equals(tag)) {
                event = COMPANION_CLICK_TRACKING;
            } else if ("progress".equals(tag)) {
                event = PROGRESS;
            } else if ("skip".equals(tag)) {
                event = SKIP;
            }

            return event;
        }
    }
}
