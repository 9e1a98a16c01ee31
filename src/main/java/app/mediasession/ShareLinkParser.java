/*
 * Turns a web share link from one of several music hosts into a LinkTarget that names the host's
 * app and holds a URI opening the song directly. parse first screens the URI, which must be https
 * on the default port with no user info. It then decodes the parameters into a map and dispatches
 * on the lower-cased host. Each host branch checks the path and its parameters against the three
 * patterns before it builds the song URI. getQueryParam is the shared lookup that accepts only
 * decimal values. Every rejection returns null, and any exception thrown during parsing is caught
 * and also becomes null.
 */
package app.mediasession;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Result.Failure;
import kotlin.ResultKt;

public abstract class ShareLinkParser {
    /**
     * Matches a decimal id of 1 to 20 digits; used by getQueryParam and by one path-id check.
     */
    public static final Regex ID_PATTERN = new Regex("[0-9]{1,20}");
    /**
     * Matches an alphanumeric token of 1 to 32 characters; used for a song id taken from the path.
     */
    public static final Regex TOKEN_PATTERN = new Regex("[a-zA-Z0-9]{1,32}");
    /**
     * Matches exactly 32 hex digits; used only for the hash parameter.
     */
    public static final Regex HASH_PATTERN = new Regex("[a-fA-F0-9]{32}");

    // Maps a web share link of a known music service to the app that can open the song directly.
    public static LinkTarget parse(String url) {
        // A null input returns null before the try block is entered.
        if (url == null) {
            return null;
        }
        Object result;
        try {
            // Input longer than 2048 characters is rejected before any parsing.
            if (url.length() > 2048) {
                return null;
            }
            URI uri = new URI(url);
            // The port must be absent (-1) or 443. For example, an http link, a link on port 8443
            // or one with user info all return null.
            if (!Intrinsics.areEqual(uri.getScheme(), "https") || uri.getRawUserInfo() != null
                    || uri.getPort() != -1 && uri.getPort() != 443) {
                return null;
            }
            LinkedHashMap params = new LinkedHashMap<>();
            String host = uri.getHost();
            String lowerHost;
            if (host != null) {
                lowerHost = host.toLowerCase(Locale.ROOT);
                Intrinsics.checkExpressionValueIsNotNull(lowerHost, "toLowerCase(...)");
            } else {
                lowerHost = null;
            }
            // Kugou links without a query carry their parameters in the fragment
            String rawParams;
            if (Intrinsics.areEqual(lowerHost, "www.kugou.com") && uri.getRawQuery() == null) {
                rawParams = uri.getRawFragment();
            } else {
                rawParams = uri.getRawQuery();
            }
            if (rawParams != null && rawParams.length() != 0) {
                // Pairs are split at every "&", then each pair is split only at its first "=". So
                // "a=b=c" gives key "a" with value "b=c", and a pair with no "=" gets an empty
                // value. A malformed percent escape makes URLDecoder throw, which the catch below
                // turns into null.
                for (String pair : (List<String>) StringsKt.split(rawParams, new String[]{"&"}, false, 0)) {
                    List parts = StringsKt.split(pair, new String[]{"="}, false, 2);
                    String key = URLDecoder.decode((String) parts.get(0), "UTF-8");
                    // a repeated parameter makes the link ambiguous
                    if (params.containsKey(key)) {
                        return null;
                    }
                    params.put(key, URLDecoder.decode((String) (1 < parts.size() ? parts.get(1) : ""), "UTF-8"));
                }
            }
            String hostName = uri.getHost();
            String lowerHostName;
            if (hostName != null) {
                lowerHostName = hostName.toLowerCase(Locale.ROOT);
                Intrinsics.checkExpressionValueIsNotNull(lowerHostName, "toLowerCase(...)");
            } else {
                lowerHostName = null;
            }
            // A URI with no host, such as an opaque or host-less one, yields null.
            if (lowerHostName == null) {
                result = null;
            } else {
                switch (lowerHostName) {
                    case "music.163.com": {
                        String id = getQueryParam("id", params);
                        // Besides a numeric id, this branch requires an exact path and no fragment
                        // at all.
                        if (id == null || !Intrinsics.areEqual(uri.getPath(), "/song") || uri.getFragment() != null) {
                            return null;
                        }
                        // The song URI is rebuilt from the validated id, not copied from the
                        // input, so other parameters are dropped.
                        String songUri = "https://music.163.com/song?id=" + id;
                        result = new LinkTarget("com.netease.cloudmusic", songUri, url);
                        break;
                    }
                    case "music.douyin.com": {
                        if (!Intrinsics.areEqual(uri.getPath(), "/qishui/share/track")) {
                            return null;
                        }
                        String trackId = getQueryParam("track_id", params);
                        if (trackId == null) {
                            return null;
                        }
                        String songUri = "luna://luna.com/playing?track_id=" + trackId;
                        result = new LinkTarget("com.luna.music", songUri, url);
                        break;
                    }
                    case "www.kugou.com": {
                        if (!Intrinsics.areEqual(uri.getPath(), "/song/")) {
                            return null;
                        }
                        // The hash is read straight from the map rather than through
                        // getQueryParam, because it is hex and not decimal.
                        String hash = (String) params.get("hash");
                        if (hash == null || !HASH_PATTERN.matches(hash)) {
                            return null;
                        }
                        String albumAudioId = getQueryParam("album_audio_id", params);
                        if (albumAudioId == null) {
                            return null;
                        }
                        // album_id is optional; when it is missing or not numeric, an empty string
                        // goes into the command.
                        String albumId = getQueryParam("album_id", params);
                        // Every interpolated value has passed HASH_PATTERN or ID_PATTERN, so it
                        // holds only hex or decimal digits and cannot add quotes to the JSON text.
                        String command = URLEncoder.encode("{\"cmd\":212,\"jsonStr\":{\"hash\":\"" + hash
                                + "\",\"album_audio_id\":\"" + albumAudioId + "\",\"album_id\":\""
                                + (albumId != null ? albumId : "")
                                + "\",\"needfav\":false},\"type\":1,\"action\":1}", "UTF-8");
                        Intrinsics.checkExpressionValueIsNotNull(command, "encode(...)");
                        // URLEncoder writes spaces as "+". Each "+" is rewritten to "%20" before
                        // the text is used as the query of the custom-scheme URI.
                        String songUri = "kugou://start.weixin?" + StringsKt.replace(command, "+", "%20", false);
                        result = new LinkTarget("com.kugou.android", songUri, url);
                        break;
                    }
                    case "h5.nf.migu.cn": {
                        if (!Intrinsics.areEqual(uri.getPath(), "/app/v4/p/share/song/index.html")) {
                            return null;
                        }
                        String id = getQueryParam("id", params);
                        if (id == null) {
                            return null;
                        }
                        String songUri = "mgmusic://play?type=song&id=" + id + "&openFullPlayer=1";
                        result = new LinkTarget("cmccwm.mobilemusic", songUri, url);
                        break;
                    }
                    case "h5app.kuwo.cn": {
                        if (!Intrinsics.areEqual(uri.getPath(), "/m/bodian/playMusic.html")) {
                            return null;
                        }
                        String musicId = getQueryParam("musicId", params);
                        if (musicId == null) {
                            return null;
                        }
                        String songUri = "bodian.kuwo.cn://play?music=" + musicId + "&sType=1";
                        result = new LinkTarget("cn.wenyu.bodian", songUri, url);
                        break;
                    }
                    case "www.kuwo.cn": {
                        String path = uri.getPath();
                        Intrinsics.checkExpressionValueIsNotNull(path, "getPath(...)");
                        // substringAfter returns the whole path when the prefix is absent, and the
                        // startsWith check then rejects it. For example, "/play_detail/12345"
                        // yields "12345", while "/play_detail/12/x" fails ID_PATTERN because of
                        // the slash.
                        String musicId = StringsKt.substringAfter(path, "/play_detail/", path);
                        String fullPath = uri.getPath();
                        Intrinsics.checkExpressionValueIsNotNull(fullPath, "getPath(...)");
                        if (!StringsKt.startsWith(fullPath, "/play_detail/", false) || !ID_PATTERN.matches(musicId)) {
                            return null;
                        }
                        String songUri = "kwapp://open?t=5&u=" + musicId + "&isstar=1&content_type=1";
                        result = new LinkTarget("cn.kuwo.player", songUri, url);
                        break;
                    }
                    // Both hosts share one branch and produce the same target.
                    case "i.y.qq.com":
                    case "y.qq.com": {
                        String path = uri.getPath();
                        Intrinsics.checkExpressionValueIsNotNull(path, "getPath(...)");
                        // The same prefix-then-pattern check applies here, using TOKEN_PATTERN, so
                        // ids with letters are accepted.
                        String songId = StringsKt.substringAfter(path, "/n/ryqq/songDetail/", path);
                        String fullPath = uri.getPath();
                        Intrinsics.checkExpressionValueIsNotNull(fullPath, "getPath(...)");
                        if (!StringsKt.startsWith(fullPath, "/n/ryqq/songDetail/", false) || !TOKEN_PATTERN.matches(songId)) {
                            return null;
                        }
                        // The URI is always rebuilt on the y.qq.com host, whichever of the two
                        // hosts matched.
                        String songUri = "https://y.qq.com/n/ryqq/songDetail/" + songId;
                        result = new LinkTarget("com.tencent.qqmusic", songUri, url);
                        break;
                    }
                    default:
                        result = null;
                        break;
                }
            }
        } catch (Throwable e) {
            // Errors such as URISyntaxException or decoding failures are wrapped as a Failure,
            // which the check below maps to null instead of letting them propagate.
            result = ResultKt.createFailure(e);
        }
        if (result instanceof Failure) {
            return null;
        }
        return (LinkTarget) result;
    }

    /**
     * Returns the decoded value for the key only when it is 1 to 20 decimal digits; otherwise it
     * returns null. So an empty value such as "id=" is treated the same as a missing key.
     */
    public static final String getQueryParam(String str, LinkedHashMap linkedHashMap) {
        String str2 = (String) linkedHashMap.get(str);
        if (str2 == null || !ID_PATTERN.matches(str2)) {
            return null;
        }
        return str2;
    }
}
