/*
 * Parses VAST ad responses into an AdInfo, following wrapper redirects until a document with a
 * playable media URL is reached. parseInput decides whether the input is inline XML or a URL; URLs
 * go through loadVastXml, whose loaded text is handed to handleVastXml on a background thread.
 * handleVastXml then either fetches the next wrapper URL or reports the outcome through
 * notifyResult. parseAd walks pull-parser events, keeps boolean flags on the AdInfo to remember
 * which section it is inside, and passes elements within Linear to parseAdElement. The error field
 * carries a parse failure back to handleVastXml, and a success reaches the listener on the UI
 * thread.
 */
package com.cmcm.ad.data.vast;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.cmcm.ad.event.data.AdInfoData;
import com.cmcm.ad.AdRequestManager;
import com.cmcm.ad.data.dataProviderCoordinator.util.UiThread;
import com.cmcm.ad.data.dataProvider.adlogic.model.PicksNativeAd;
import com.cmcm.ad.engine.ad.AdItem;
import com.cmcm.ad.engine.ad.state.AdSettings;

/**
 * Vast数据解析类
 */
public final class VastXmlParser {
    public static String TAG = "VastXmlParse";
    /**
     * When set, every notifyResult call, success or failure, passes settings built from this item
     * to AdRequestManager; it must then be a PicksNativeAd, because buildAdData casts it.
     */
    AdItem request;
    /**
     * Holds the last failure: parseAd stores an exception here before returning null so
     * handleVastXml can report it, and notifyResult overwrites it with the error it receives,
     * which is null on success.
     */
    private VastError error;

    /**
     * 解析数据
     */
    static void parseInput(final VastXmlParser parser, final String input,
                           final ParseListener listener) {
        // The raw input is kept in encoding before any parsing starts, so even a failed result
        // carries it.
        final AdInfo info = new AdInfo();
        info.encoding = input;
        // Inline XML must be non-empty, contain VAST and not start with http; anything else,
        // including empty input, is treated as a URL to fetch, so an input starting with "http" is
        // always loaded even if it contains VAST.
        boolean xmlToParse = !TextUtils.isEmpty(input) && input.contains("VAST") && !input.startsWith("http");

        Log.i(VastManager.tag, "vast:xml to parse, and is xml data:" + xmlToParse);
        try {
            if (xmlToParse) {
                parser.handleVastXml(info, input, listener);
            } else {
                parser.loadVastXml(info, input, listener);
            }
        } catch (Exception e) {
            Log.i(VastManager.tag, "vast:xml parse failed :" + e.getMessage());
            // Any exception thrown while starting either path is reported as a failure, wrapped in
            // EXCEPTION_ERROR.
            parser.notifyResult(info, VastError.EXCEPTION_ERROR.fromException(e), 100, listener);
        }
    }


    /**
     * Single exit for every outcome of a parse. Success needs both no error and a non-null info,
     * and the listener is invoked on the UI thread only in that case; on failure the listener is
     * not called and the error stays in the error field.
     */
    final void notifyResult(final AdInfo info, final VastError error, final int code,
                            final ParseListener listener) {
        this.error = error;
        final boolean success = error == null && info != null;
        final VastError errorReport;
        if (success) {
            errorReport = null;
        } else {
            errorReport = this.error != null ? this.error : VastError.UNKNOWN_ERROR;
        }
        if (request != null) {
            // Reported with an empty token, whether the parse succeeded or not.
            AdRequestManager.getInstance().invoke(1, buildAdData(request, ""));
        }
        if (listener != null) {
            UiThread.postToUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (success) {
                        listener.onVastParsed(info);
                    }
                }
            });
        }
    }

    /**
     * Copies display and tracking values from an ad into a new AdInfoData with a fixed priority.
     * The ad must be a PicksNativeAd, or the cast for the image URL throws ClassCastException; a
     * null ad throws NullPointerException on the first getter.
     */
    static AdSettings buildAdData(AdItem ad, String token) {
        AdSettings data = new AdInfoData();
        data.setKey(ad.getPosId());
        data.setName(((PicksNativeAd) ad).getAdImageUrl());
        data.setUrl(ad.getPlacementId());
        data.setTimeout(ad.getClicks());
        data.setMaxRetry(ad.getDuration());
        data.setToken(token);
        data.setExtra(ad.getAdTitle());
        data.setTag(ad.getAdBody());
        data.setPriority(26);
        data.setTitle(ad.getDescription());
        return data;
    }


    /**
     * Checks one fetched or inline document and picks the next step: report missing data, stop at
     * the wrapper depth limit, load the wrapper's next URL, or report the parsed ad. It calls
     * itself indirectly through loadVastXml, and the position check is what ends a long wrapper
     * chain.
     */
    final void handleVastXml(AdInfo info, String vastXml, ParseListener listener) {
        if (TextUtils.isEmpty(vastXml)) {
            notifyResult(info, VastError.XML_NO_AD_DATA_ERROR, 301, listener);
            return;
        }
        // position is raised once per Wrapper element and persists across fetches, because the
        // same AdInfo is passed along the chain, so loading stops once it exceeds 5.
        if (info.position > 5) {
            notifyResult(info, VastError.WRAPPER_LIMIT_ERROR, 302, listener);
            return;
        }

        // parseAd fills info in place and returns it, or returns null after a parse exception, in
        // which case the error field holds the cause.
        AdInfo vastAdInfo = parseAd(info, vastXml);
        if (vastAdInfo != null) {
            String nextLink = vastAdInfo.extraInfo;
            // interactive is true only if the document just parsed contained a Wrapper, since
            // START_DOCUMENT resets it; the wrapper's VASTAdTagURI is then fetched and parsed into
            // the same AdInfo.
            if (vastAdInfo.interactive && !TextUtils.isEmpty(nextLink)) {
                loadVastXml(vastAdInfo, nextLink, listener);
                return;
            }
            // An inline document is accepted only when AdInfo can produce a video URL for the
            // current context.
            if (TextUtils.isEmpty(vastAdInfo.getVideoUrl(VastManager.getContext()))) {
                notifyResult(vastAdInfo, VastError.NO_MEDIA_URL_ERROR, 401, listener);
                return;
            }
            notifyResult(vastAdInfo, null, 0, listener);
        } else {
            notifyResult(info, error, 100, listener);
        }
    }

    /**
     * Fetches the document at url. The loaded stream is read to a string inside the callback and
     * parsing moves to BackgroundThread, while a load error is reported directly from the
     * callback.
     */
    private void loadVastXml(final AdInfo info, String url, final ParseListener listener) {
        VastLoader.load(url, new VastLoader.LoadCallback() {
            @Override
            public void onLoaded(InputStream is, String xmlEncoding) {
                final String xml = VastLoader.read(is, xmlEncoding);
                BackgroundThread.post(new Runnable() {
                    @Override
                    public final void run() {
                        handleVastXml(info, xml, listener);
                    }
                });
            }

            @Override
            public void onError(VastError error) {
                notifyResult(info, error, 301, listener);
            }
        });
    }

    /**
     * Makes a single pass over the pull-parser events. Section flags set on START_TAG and cleared
     * on the matching END_TAG choose the branch for each element: clicked for Linear, closed for
     * CompanionAds, started for Extensions and completed for NonLinearAds, while elements outside
     * all of them fill the ad-level fields. Any exception nulls the result and records the cause
     * in error.
     */
    private AdInfo parseAd(AdInfo info, String vastXml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(vastXml));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                boolean prepared = true;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // A null info is replaced so a parse can start without a prior AdInfo;
                        // interactive is cleared so that only a Wrapper in this document can
                        // request another fetch.
                        if (info == null) {
                            info = new AdInfo();
                        }
                        info.interactive = false;
                        break;

                    case XmlPullParser.START_TAG:
                        // Once a failed element has nulled info, later tags are skipped until the
                        // end of the document.
                        if (info == null) {
                            break;
                        }
                        if (info != null && parser != null) {
                            final String tag = parser.getName();

                            // The flags are checked in this order, so an element nested in several
                            // sections is handled by the first matching one; inside NonLinearAds
                            // no branch runs and its children are ignored.
                            if (info.clicked) {
                                prepared = parseAdElement(info, parser, tag);
                            } else if (info.closed) {
                                // Each Companion is inserted at the front of the list, so the
                                // StaticResource and Tracking elements that follow attach to the
                                // most recently opened companion, and the list ends up in reverse
                                // document order.
                                if ("Companion".equals(tag)) {
                                    List<AdInfo.CompanionAd> companionAds = info.companions;
                                    if (companionAds == null) {
                                        companionAds = new ArrayList<AdInfo.CompanionAd>();
                                    }
                                    AdInfo adInfo = new AdInfo();
                                    final AdInfo.CompanionAd companionAd = adInfo.new CompanionAd();
                                    String width = parser.getAttributeValue(null, "width");
                                    String height = parser.getAttributeValue(null, "height");
                                    String id = parser.getAttributeValue(null, "id");

                                    // Only all-digit sizes are parsed, so "300" becomes 300 while
                                    // "300px" keeps the default.
                                    if (!TextUtils.isEmpty(width) && width.matches("[0-9]+")) {
                                        companionAd.width = Integer.parseInt(width);
                                    }
                                    if (!TextUtils.isEmpty(height) && height.matches("[0-9]+")) {
                                        companionAd.height = Integer.parseInt(height);
                                    }
                                    if (!TextUtils.isEmpty(id) && ("endCard".equalsIgnoreCase(id) || ("post" +
                                            "-roll").equalsIgnoreCase(id))) {
                                        companionAd.type = 1;
                                    }

                                    companionAds.add(0, companionAd);
                                    info.companions = companionAds;
                                } else if ("StaticResource".equals(tag)) {
                                    List<AdInfo.CompanionAd> companionAds = info.companions;
                                    if (companionAds != null && companionAds.size() > 0) {
                                        List<String> staticResources = companionAds.get(0).staticResources;
                                        if (staticResources == null) {
                                            staticResources = new ArrayList<String>();
                                        }
                                        // nextText consumes the element through its end tag, so
                                        // the loop never sees END_TAG for text elements read this
                                        // way.
                                        String staticResource = VastText.clean(parser.nextText());
                                        if (!TextUtils.isEmpty(staticResource)) {
                                            // Resources are also prepended, so the last one in the
                                            // document ends up first.
                                            staticResources.add(0, staticResource);
                                            companionAds.get(0).staticResources = staticResources;
                                        }
                                    }
                                } else if ("Tracking".equals(tag) || "CompanionClickTracking".equals(tag)) {
                                    String event = null;
                                    if ("Tracking".equals(tag)) {
                                        event = parser.getAttributeValue(null, "event");
                                    } else if ("CompanionClickTracking".equals(tag)) {
                                        // CompanionClickTracking has no event attribute, so its
                                        // tag name serves as the event key.
                                        event = tag;
                                    }
                                    String url = VastText.clean(parser.nextText());
                                    VastTracker.VastEvent vastEvent = VastTracker.VastEvent.fromTag(event);

                                    List<AdInfo.CompanionAd> companionAds = info.companions;
                                    // Tracking that appears before any Companion has nowhere to go
                                    // and is dropped after its text is read.
                                    if (companionAds != null && companionAds.size() > 0) {
                                        List<String> linearTracking = companionAds.get(0).getReportUrls().get(vastEvent);
                                        if (linearTracking == null) {
                                            linearTracking = new ArrayList<String>();
                                            companionAds.get(0).getReportUrls().put(vastEvent, linearTracking);
                                        }
                                        linearTracking.add(url);
                                    }
                                }
                            } else if (info.started) {
                                if ("MType".equals(tag)) {
                                    String type = parser.nextText();
                                    try {
                                        // A non-numeric MType leaves priority unchanged.
                                        info.priority = Integer.valueOf(type);
                                    } catch (Exception e) {
                                        /*ignore*/
                                    }
                                } else if ("DeepLink".equals(tag)) {
                                    info.videoUrl = parser.nextText();
                                } else if ("Button".equals(tag)) {
                                    final String name = parser.getAttributeValue(null, "name");
                                    // Only a Button named orion sets the button text, here inside
                                    // Extensions as well as at ad level.
                                    if ("orion".equals(name)) {
                                        info.setButtonText(parser.nextText());
                                    }
                                } else if ("Rating".equals(tag)) {
                                    info.setRating(parser.nextText());
                                } else if ("DownloadNum".equals(tag)) {
                                    info.sourceTag = parser.nextText();
                                }
                            } else if (!info.completed) {
                                // Each Wrapper marks the document as a redirect and raises the
                                // depth counter that handleVastXml checks.
                                if ("Wrapper".equals(tag)) {
                                    info.interactive = true;
                                    info.position++;
                                } else if ("VASTAdTagURI".equals(tag)) {
                                    info.extraInfo = VastText.clean(parser.nextText());
                                } else if ("Ad".equals(tag)) {
                                    info.adUnitId = parser.getAttributeValue(null, "id");
                                } else if ("AdTitle".equals(tag)) {
                                    info.placementId = parser.nextText();
                                } else if ("Description".equals(tag)) {
                                    info.adKey = parser.nextText();
                                } else if ("Button".equals(tag)) {
                                    final String name = parser.getAttributeValue(null, "name");
                                    if ("orion".equals(name)) {
                                        info.setButtonText(parser.nextText());
                                    }
                                } else if ("Error".equals(tag)) {
                                    // Error and Impression URLs are grouped under their event key;
                                    // addTrackingUrl cleans the text.
                                    addTrackingUrl(info, VastTracker.VastEvent.fromTag(tag), parser.nextText());
                                } else if ("Impression".equals(tag)) {
                                    addTrackingUrl(info, VastTracker.VastEvent.fromTag(tag), parser.nextText());
                                } else if ("Linear".equals(tag)) {
                                    info.clicked = true;
                                } else if ("CompanionAds".equals(tag)) {
                                    info.closed = true;
                                } else if ("NonLinearAds".equals(tag)) {
                                    info.completed = true;
                                } else if ("Extensions".equals(tag)) {
                                    info.started = true;
                                }

                            }
                        } else {
                            prepared = false;
                        }

                        // A false result from parseAdElement drops the whole AdInfo, and
                        // handleVastXml then treats the parse as failed.
                        if (!prepared) {
                            info = null;
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if (info != null) {
                            final String tag = parser.getName();
                            // While inside an Icon within Linear, the next end tag of any name
                            // clears impressed and is not matched against the section names, so
                            // only the Icon state ends there and a later end tag closes Linear.
                            if (info.clicked && info.impressed) {
                                info.impressed = false;
                            } else if ("Linear".equals(tag)) {
                                info.clicked = false;
                            } else if ("CompanionAds".equals(tag)) {
                                info.closed = false;
                            } else if ("NonLinearAds".equals(tag)) {
                                info.completed = false;
                            } else if ("Extensions".equals(tag)) {
                                info.started = false;
                            }
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

            return info;
        } catch (Exception e) {
            Log.i(VastManager.tag, "vast:xml parse failed :" + vastXml);
            Log.e("stacktrace_tag", "stackerror:", e);
            error = VastError.EXCEPTION_ERROR.fromException(e);
            info = null;
        }

        return info;
    }

    /**
     * Handles one start tag inside a Linear section and reads its text where needed. IO and
     * pull-parser errors propagate to parseAd, which then nulls the result.
     */
    private static boolean parseAdElement(final AdInfo info, final XmlPullParser parser,
                                          final String tag) throws IOException, XmlPullParserException {
        if ("Icon".equals(tag)) {
            // inside an Icon element until its end tag
            info.impressed = true;
        } else if (info.impressed) {
            // While impressed is set, StaticResource text becomes clickUrl; other tags inside the
            // Icon are ignored, including Tracking.
            if ("StaticResource".equals(tag)) {
                info.clickUrl = VastText.clean(parser.nextText());
            }
        } else if ("Tracking".equals(tag)) {
            if (info == null) {
                return false;
            }
            final String event = parser.getAttributeValue(null, "event");
            final String offsetString = parser.getAttributeValue(null, "offset");
            final String trackingUrl = parser.nextText();

            // A Tracking element that lacks an event or a URL is skipped after its text is
            // consumed.
            if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(trackingUrl)) {
                String cleaned = VastText.clean(trackingUrl);
                // Each Tracking is stored twice: as a LinearTracking with its offset, grouped by
                // event, and as a plain URL in the shared tracking map.
                final AdInfo.LinearTracking trackItem = new AdInfo.LinearTracking();
                trackItem.event = event;
                trackItem.offset = offsetString;
                trackItem.trackingUrl = cleaned;
                VastTracker.VastEvent vastEvent = VastTracker.VastEvent.fromTag(trackItem.event);
                List<AdInfo.LinearTracking> linearTracking = info.getLinearTrackings().get(vastEvent);
                if (linearTracking == null) {
                    linearTracking = new ArrayList<AdInfo.LinearTracking>();
                    info.getLinearTrackings().put(vastEvent, linearTracking);
                }
                linearTracking.add(trackItem);
                addTrackingUrl(info, VastTracker.VastEvent.fromTag(event), cleaned);
            }
        } else if ("ClickThrough".equals(tag)) {
            info.clickThroughUrl = VastText.clean(parser.nextText());
        } else if ("ClickTracking".equals(tag)) {
            // ClickTracking URLs join the tracking map under the event for their tag name, next to
            // Impression and Error.
            addTrackingUrl(info, VastTracker.VastEvent.fromTag(tag), VastText.clean(parser.nextText()));
        } else if ("MediaFile".equals(tag)) {
            // A MediaFile is kept only if its URL ends in mp4, 3gp or webm, or if its type
            // attribute mentions one of them; in either case the list is stored on info, possibly
            // empty.
            List<AdInfo.MediaFile> mediaFiles = info.mediaFiles;
            if (mediaFiles == null) {
                mediaFiles = new ArrayList<AdInfo.MediaFile>();
            }

            String delivery = parser.getAttributeValue(null, "delivery");
            String type = parser.getAttributeValue(null, "type");
            String bitrate = parser.getAttributeValue(null, "bitrate");
            String width = parser.getAttributeValue(null, "width");
            String height = parser.getAttributeValue(null, "height");
            String id = parser.getAttributeValue(null, "id");
            String scalable = parser.getAttributeValue(null, "scalable");
            String encode = parser.getAttributeValue(null, "encode");
            String maintainAspectRatio = parser.getAttributeValue(null, "maintainAspectRatio");
            String url = parser.nextText();

            AdInfo.MediaFile mediaFile = null;
            if (!TextUtils.isEmpty(url)) {
                // The extension is the text after the last dot, or the whole URL if there is no
                // dot. For "clip.mp4?x=1" it is "mp4?x=1", which fails the direct check, so
                // acceptance then depends on type: "video/mp4" sets the extension to mp4.
                String extension = url.substring(url.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(extension) || !TextUtils.isEmpty(type)) {
                    boolean type_ok = false;
                    if ("mp4".equals(extension.trim()) || "3gp".equals(extension.trim())
                            || "webm".equals(extension.trim())) {
                        type_ok = true;
                    } else if (type != null && type.contains("mp4")) {
                        extension = "mp4";
                        type_ok = true;
                    } else if (type != null && type.contains("3gp")) {
                        extension = "3gp";
                        type_ok = true;
                    } else if (type != null && type.contains("webm")) {
                        extension = "webm";
                        type_ok = true;
                    }

                    if (type_ok) {
                        mediaFile = new AdInfo.MediaFile();
                        // Numeric attributes that are not all digits keep their default.
                        if (!TextUtils.isEmpty(bitrate) && bitrate.matches("[0-9]+")) {
                            mediaFile.bitrate = Integer.parseInt(bitrate);
                        }
                        if (!TextUtils.isEmpty(width) && width.matches("[0-9]+")) {
                            mediaFile.videoWidth = Integer.parseInt(width);
                        }
                        if (!TextUtils.isEmpty(height) && height.matches("[0-9]+")) {
                            mediaFile.videoHeight = Integer.parseInt(height);
                        }
                        // Boolean attributes count as true only for the exact lowercase text true.
                        mediaFile.scalable = "true".equals(scalable);
                        mediaFile.maintainAspectRatio = "true".equals(maintainAspectRatio);
                        mediaFile.delivery = delivery;
                        mediaFile.id = id;
                        mediaFile.videoType = extension;
                        mediaFile.videoUrl = VastText.clean(url);
                        mediaFile.encode = encode;
                    }
                }
            }
            if (mediaFile != null) {
                mediaFiles.add(mediaFile);
            }

            info.mediaFiles = mediaFiles;
        } else if ("Duration".equals(tag)) {
            try {
                String time = parser.nextText();

                DateFormat sdf;
                // An eight-character value is read as HH:mm:ss, so "00:00:30" gives 30000 ms;
                // longer values carry milliseconds after a dot, as in "00:00:30.500", which
                // gives 30500. A value that fails to parse leaves height unchanged.
                if (time.length() == "hh:mm:ss".length()) {
                    sdf = new SimpleDateFormat("HH:mm:ss");
                } else {
                    sdf = new SimpleDateFormat("HH:mm:ss.SSS");
                }
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                info.height = (int) sdf.parse(time).getTime();
            } catch (Exception ignored) {}
        }
        return true;
    }

    /**
     * Appends a cleaned URL to the list for key, creating the list on first use; duplicates are
     * kept.
     */
    private static void addTrackingUrl(final AdInfo info, VastTracker.VastEvent key, final String url) {
        List<String> impressions = info.getTrackingUrls().get(key);
        if (impressions == null) {
            impressions = new ArrayList<String>();
            info.getTrackingUrls().put(key, impressions);
        }
        impressions.add(VastText.clean(url));
    }


    /**
     * Receives the parsed AdInfo on the UI thread, and only after a successful parse.
     */
    public interface ParseListener {
        void onVastParsed(AdInfo info);
    }
}
