// Stand-in of the game server: the stats, crash, feedback and ad-report collectors and the ad
// server's /b/ requests. A plain local replacement, not the real services; it bills nothing.
package com.melratec.game.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static com.melratec.game.standin.StandInServer.form;

/**
 * Collectors record what is posted (the server's request record holds it) and answer as the
 * code expects: infoc gets "[common] result=1 time=...", the crash and feedback uploads
 * {"code":0}, ad reports and each ad's impression and click tracking URLs "ok". The ad server
 * answers a /b/ request with placeholder ads built from the request's position id, count and
 * offset: a landing-page ad, or an app-download ad once setAdApp is set (a Xiaomi store card for
 * the store placements); setAdPage makes them HTML5 splash ads (a zipped page), setAdVideo VAST
 * video ads (the VAST document, its placeholder video and end-card image served here, its tracking
 * URLs under /ad/vast/). /ad/upload takes the market web page's image uploads.
 */
public final class ReportApis {

    private final StandInServer server;
    private volatile String adPackage;
    private volatile String adApkUrl;
    private volatile int adVideoStyle;
    private volatile byte[] adPage;

    ReportApis(StandInServer server) {
        this.server = server;
    }

    /** Makes the placeholder ads app-download ads for this package, its APK served at apkPath (null: web-page ads again). */
    public void setAdApp(String packageName, String apkPath, byte[] apk) {
        if (packageName == null) {
            adPackage = null;
            return;
        }
        server.serveFile(apkPath, apk);
        adApkUrl = server.url(apkPath);
        adPackage = packageName;
    }

    /** Makes the placeholder ads HTML5 splash ads (app_show_type 70012) of this zipped page (null: image ads again). */
    public void setAdPage(byte[] zip) {
        adPage = zip;
    }

    /**
     * Makes the placeholder ads VAST video ads of this app_show_type (50012 full-screen video
     * splash, 4011 video with cover, 50006 video in a card, ...); 0: image ads again.
     */
    public void setAdVideo(int showType) {
        adVideoStyle = showType;
    }

    MockResponse handle(String path, RecordedRequest r) {
        if (path.equals("/c/v2/") || path.startsWith("/nep/v1")) {
            // Infoc: the body is the encoded batch; an empty one is refused.
            int result = r.getBodySize() > 0 ? 1 : 0;
            return server.text("[common]\r\nresult=" + result + "\r\ntime=" + System.currentTimeMillis() / 1000 + "\r\n");
        }
        if (path.startsWith("/crash/") || path.equals("/feedback/upload")) {
            JsonObject o = new JsonObject();
            o.addProperty("code", r.getBodySize() > 0 || r.getRequestUrl().querySize() > 0 ? 0 : 1);
            return server.json(o);
        }
        if (path.startsWith("/rp/") || path.startsWith("/ad/impr/") || path.startsWith("/ad/click/") || path.startsWith("/ad/vast/")) {
            return server.text("ok");
        }
        if (path.equals("/b/")) {
            return ads(r);
        }
        if (path.equals("/ad/upload")) {
            return upload(r);
        }
        if (path.startsWith("/ad/land/")) {
            return server.text("Placeholder ad " + path.substring("/ad/land/".length()));
        }
        return null;
    }

    private MockResponse ads(RecordedRequest r) {
        Map<String, String> p = form(r.getRequestUrl().encodedQuery());
        p.putAll(form(StandInServer.bodyText(r)));
        String posId = p.get("posid");
        JsonObject o = new JsonObject();
        JsonArray ads = new JsonArray();
        if (posId == null || posId.isEmpty()) {
            o.addProperty("code", 0);
            o.add("ads", ads);
            return server.json(o);
        }
        int count = Math.max(1, Math.min(10, parse(p.get("adn"), 1)));
        int offset = parse(p.get("offset"), 0);
        String image = "/ad/img/" + posId + ".png";
        if (server.servedFile(image) == null) {
            server.serveFile(image, png(0xFF7043, 320, 180));
        }
        for (int i = 0; i < count; i++) {
            int n = offset + i + 1;
            JsonObject ad = new JsonObject();
            ad.addProperty("title", "Ad " + posId + "-" + n);
            ad.addProperty("desc", "Placeholder ad " + n + " for position " + posId);
            ad.addProperty("pic_url", server.url(image));
            ad.addProperty("background", server.url(image));
            ad.addProperty("button_txt", adPackage == null ? "Open" : "Install");
            ad.addProperty("creative_id", posId + "-" + n);
            ad.addProperty("land_url", server.url("/ad/land/" + posId + "-" + n));
            ad.addProperty("rating", 4.5);
            ad.addProperty("app_show_type", 50001);
            ad.addProperty("impr_tracking_url", server.url("/ad/impr/" + posId + "-" + n));
            JsonObject click = new JsonObject();
            click.addProperty("url", server.url("/ad/click/" + posId + "-" + n));
            JsonArray clicks = new JsonArray();
            clicks.add(click);
            ad.add("click_tracking_url", clicks);
            ad.addProperty("res_type", 1);
            if (adPackage != null) {
                ad.addProperty("mt_type", 8);
                ad.addProperty("pkg", adPackage);
                ad.addProperty("pkg_url", adApkUrl);
                miuiStoreCard(posId, ad);
            } else {
                // A web-page ad (mt_type 64) carries its page in pkg_url, as the code's built-in ad does.
                ad.addProperty("mt_type", 64);
                ad.addProperty("pkg_url", server.url("/ad/land/" + posId + "-" + n));
            }
            byte[] page = adPage;
            if (page != null) {
                // Each ad has its own copy of the page, cached apart.
                String zip = "/ad/page/" + posId + "-" + n + ".zip";
                server.serveFile(zip, page);
                ad.addProperty("app_show_type", 70012);
                JsonObject extension = new JsonObject();
                extension.addProperty("h5_res_url", server.url(zip));
                ad.add("extension", extension);
            }
            if (adVideoStyle != 0) {
                // Each video ad has its own cover, cached with its video.
                String cover = "/ad/img/" + posId + "-" + n + ".png";
                server.serveFile(cover, png(0x42A5F5, 320, 180));
                ad.addProperty("pic_url", server.url(cover));
                ad.addProperty("app_show_type", adVideoStyle);
                ad.addProperty("html", vast(posId + "-" + n, image));
            }
            ads.add(ad);
        }
        o.addProperty("code", 0);
        o.addProperty("adn", count);
        o.addProperty("offset", offset + count);
        o.addProperty("show_type", 0);
        o.addProperty("total_ads", count);
        o.add("ads", ads);
        return server.json(o);
    }

    /** Serves a VAST inline ad (a 4 s video, an end card, tracking per event) and returns its URL. */
    private String vast(String id, String image) {
        String track = server.url("/ad/vast/" + id + "/");
        StringBuilder events = new StringBuilder();
        for (String event : new String[]{"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "complete", "pause", "resume", "mute", "unmute"}) {
            events.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(track).append(event)
                    .append("]]></Tracking>");
        }
        String video = "/ad/video/" + id + ".mp4";
        server.serveFile(video, ("placeholder video " + id).getBytes(StandardCharsets.US_ASCII));
        String xml = "<VAST version=\"3.0\"><Ad id=\"" + id + "\"><InLine><AdSystem>stand-in</AdSystem>"
                + "<AdTitle>Video ad " + id + "</AdTitle><Impression><![CDATA[" + track + "impression]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:04</Duration><TrackingEvents>" + events
                + "</TrackingEvents><VideoClicks><ClickThrough><![CDATA[" + server.url("/ad/land/" + id)
                + "]]></ClickThrough><ClickTracking><![CDATA[" + track + "click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA["
                + server.url(video) + "]]></MediaFile></MediaFiles></Linear></Creative>"
                + "<Creative><CompanionAds><Companion id=\"endCard\" width=\"300\" height=\"250\"><StaticResource><![CDATA["
                + server.url(image) + "]]></StaticResource></Companion></CompanionAds></Creative></Creatives>"
                + "<Extensions><Extension><Button name=\"orion\">Install</Button><Rating>4.5</Rating></Extension></Extensions>"
                + "</InLine></Ad></VAST>";
        String path = "/ad/vast/" + id + ".xml";
        server.serveFile(path, xml.getBytes(StandardCharsets.UTF_8));
        return server.url(path);
    }

    /**
     * An app ad of the Xiaomi store placements (108287, 108288) is a store card: its landing field
     * is JSON naming the store's page for the package.
     */
    private void miuiStoreCard(String posId, JsonObject ad) {
        if (posId.equals("108287") || posId.equals("108288")) {
            JsonObject land = new JsonObject();
            land.addProperty("miui_download_url", "market://details?id=" + adPackage + "&back=true");
            ad.addProperty("land_url", land.toString());
        }
    }

    /**
     * The web page's image upload: a multipart POST whose part "aws_upload_file" holds the image;
     * answers {"code":0,"size":bytes of the request body}, or code 1 without that part.
     */
    private MockResponse upload(RecordedRequest r) {
        String body = r.getBody().clone().readString(StandardCharsets.ISO_8859_1);
        boolean hasFile = "POST".equals(r.getMethod()) && body.contains("name=\"aws_upload_file\"");
        JsonObject o = new JsonObject();
        o.addProperty("code", hasFile ? 0 : 1);
        o.addProperty("size", r.getBodySize());
        return server.json(o);
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /** A solid placeholder PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return "png".getBytes(StandardCharsets.US_ASCII);
        }
        return out.toByteArray();
    }
}
