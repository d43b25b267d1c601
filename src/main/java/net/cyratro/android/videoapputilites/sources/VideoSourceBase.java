package net.cyratro.android.videoapputilites.sources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cyratro.android.videoapputilites.media.source.MediaKind;
import net.cyratro.android.videoapputilites.media.source.ResultCollector;
import net.cyratro.android.videoapputilites.media.source.VideoResult;
import net.cyratro.android.videoapputilites.media.stream.StreamCollection;
import net.cyratro.android.videoapputilites.util.StringUtils;
import net.cyratro.android.videoapputilites.http.HttpHelper;
import net.cyratro.android.videoapputilites.http.RequestConfig;

/**
 * Abstract base for all video-provider implementations.
 *
 * Subclasses must:
 *
 * <ol>
 *   <li>Override {@link #setup()} and populate the URL pattern lists.</li>
 *   <li>Override {@link #parseInfo(String, RequestConfig)} to extract
 *     stream metadata from the raw response.</li>
 *   <li>Override {@link #parseVideoDetails(String)} to build the {@link ResultCollector}.</li>
 *   <li>Optionally override {@link #getInfo(String)} or {@link #configure(RequestConfig)}; the latter
 *     adjusts the request made by {@link #getVideoDetails(String)}.</li>
 * </ol>
 *
 * <p>{@link #getInfo(String)}, {@link #getDirectVideo(String)} and {@link #getVideoDetails(String)}
 * build a {@link RequestConfig} with {@link #userAgent}, run {@code HttpHelper.fetch}, and parse the
 * body when the fetch succeeded. Only {@link #getVideoDetails(String)} passes the config to {@link
 * #configure} first.
 *
 * <h2>Regex matching helpers</h2>
 *
 * <p>The pattern lists are compiled in the constructor, right after {@link #setup()}, as
 * case-insensitive, multiline, dot-all regexes. The static helpers ({@link #firstMatch}, {@link
 * #match_group}, {@link #extractList}, {@link #copyItems}, {@link #normalizeUrl}) let subclasses pull
 * strings and items out of the HTML.
 *
 * @see VideoProvider
 */
public abstract class VideoSourceBase implements VideoProvider {
    /** URL patterns this provider claims; compiled in the constructor. Used by {@link #matchesUrl(String)}. */
    protected List<String> urlPatterns;

    /** User-Agent used for outbound HTTP fetches. */
    protected String userAgent =
            "Mozilla/5.0 (iPad; CPU OS 10_0_1 like Mac OS X) "
                    + "AppleWebKit/602.1.50 (KHTML, like Gecko) "
                    + "Version/10.0 Mobile/14A403 Safari/602.1";

    /**
     * Per-provider storage; nothing in this class reads or writes it.
     */
    protected HashMap<String, HashMap<String, String>> cookie_jar = new HashMap<>();

    /** Compiled {@link #urlPatterns}. */
    private List<Pattern> url_matchers;

    /** Embed-URL patterns. */
    protected List<String> embedPatterns;

    /** Iframe-URL patterns. */
    protected List<String> iframePatterns;

    /** Player-URL patterns. */
    protected List<String> playerPatterns;

    /** Download-URL patterns. */
    protected List<String> downloadPatterns;

    /** Compiled embed-URL patterns. */
    private List<Pattern> embed_matchers;

    /** Compiled iframe-URL patterns. */
    private List<Pattern> iframe_matchers;

    /** Compiled player-URL patterns. */
    private List<Pattern> player_matchers;

    /** Compiled download-URL patterns. */
    private List<Pattern> download_matchers;

    /**
     * The name subclasses give their results as VideoResult.sourceName; this class never reads it.
     */
    protected String sourceName;

    // ---- Constructor ----------------------------------------------------

    public VideoSourceBase() {
        // setup must run before init_patterns, because compilation reads the lists setup fills.
        // Subclass field initializers have not run yet at this point.
        setup();
        init_patterns();
    }

    // ---- VideoProvider matching -----------------------------------------

    @Override
    public final boolean matchesUrl(String url) {
        return any_matches(url_matchers, url);
    }

    @Override
    public final boolean matchesEmbed(String url) {
        return any_matches(embed_matchers, url);
    }

    @Override
    public final boolean matchesIframe(String url) {
        return any_matches(iframe_matchers, url);
    }

    @Override
    public final boolean matchesPlayer(String url) {
        return any_matches(player_matchers, url);
    }

    @Override
    public final boolean matchesDownload(String url) {
        return any_matches(download_matchers, url);
    }

    /**
     * A null list means the provider declares no patterns of that kind, so nothing matches. find
     * means a pattern may match anywhere in the URL unless it is anchored.
     */
    private static boolean any_matches(List<Pattern> patterns, String url) {
        if (patterns == null) return false;
        for (Pattern p : patterns) {
            if (p.matcher(url).find()) return true;
        }
        return false;
    }

    // ---- VideoProvider operations ---------------------------------------

    /**
     * The default flow is: build a {@link RequestConfig}, fetch {@code url}, and return
     * {@link #parseInfo(String, RequestConfig)} on success.
     */
    @Override
    public StreamCollection getInfo(String url) {
        RequestConfig rc = new RequestConfig();
        rc.userAgent = userAgent;
        String html = null;
        try {
            // fetch already returns null on request errors; this catch also covers exceptions it
            // lets through, such as a null form field.
            html = HttpHelper.fetch(url, rc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (html != null) {
            return parseInfo(html, rc);
        }
        return null;
    }

    /**
     * Same flow as getInfo, but the result is built by createVideo.
     */
    @Override
    public final VideoResult getDirectVideo(String url) {
        RequestConfig rc = new RequestConfig();
        rc.userAgent = userAgent;
        String html = null;

        try {
            html = HttpHelper.fetch(url, rc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (html != null) {
            return createVideo(html, rc);
        }

        return null;
    }

    /**
     * Build a {@link VideoResult} from {@code html}. The default implementation
     * returns a video result with a single ready link to the requested URL whose
     * streams are parsed by {@link #parseInfo(String, RequestConfig)}.
     */
    public VideoResult createVideo(String html, RequestConfig rc) {
        VideoResult result = new VideoResult();

        // Every default result is marked as holding its groups, with a video link kind.
        result.groupsLoaded = true;
        result.linkType = MediaKind.VIDEO;

        // rc.url is the URL passed to fetch, before any ws/wss rewrite.
        net.cyratro.android.videoapputilites.media.VideoSource link = result.addLink(rc.url, null, null);
        link.ready = true;
        link.streams = parseInfo(html, rc);

        return result;
    }

    /**
     * Build a {@link RequestConfig}, let {@link #configure} add provider-specific fields
     * (referer, cookie, headers), then fetch {@code url} and parse it with
     * {@link #parseVideoDetails(String)}.
     */
    @Override
    public final ResultCollector getVideoDetails(String url) {
        RequestConfig rc = new RequestConfig();
        rc.userAgent = userAgent;
        // configure runs after userAgent is set, so a subclass may override it.
        configure(rc);
        String html = null;
        try {
            html = HttpHelper.fetch(url, rc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (html != null) {
            return parseVideoDetails(html);
        }
        return null;
    }

    /**
     * @return the first capture group from the first {@code pattern} match inside {@code html},
     *     or {@code null} when no match is found.
     */
    public static String firstMatch(String html, String pattern) {
        return match_group(html, pattern, 1);
    }

    /**
     * Like {@link #firstMatch} but with a configurable capture-group index. The pattern is
     * compiled case-insensitive, multiline and dot-all.
     *
     * @return the captured string at {@code group_number}, or {@code null} when no match.
     */
    protected static String match_group(String html, String pattern, int group_number) {
        // The pattern is recompiled on every call. A group index above the pattern's group count
        // throws IndexOutOfBoundsException.
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(html);
        if (!m.find()) {
            return null;
        }
        return m.group(group_number);
    }

    // ---- URL-pattern compilation ----------------------------------------

    /** Compile each non-null pattern list into its matcher list. */
    private void init_patterns() {
        if (this.urlPatterns != null) {
            this.url_matchers = new ArrayList<>();
            for (String pattern : this.urlPatterns) {
                this.url_matchers.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE));
            }
        }
        if (this.embedPatterns != null) {
            this.embed_matchers = new ArrayList<>();
            for (String p : this.embedPatterns) {
                this.embed_matchers.add(Pattern.compile(p, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE));
            }
        }
        if (this.iframePatterns != null) {
            this.iframe_matchers = new ArrayList<>();
            for (String p : this.iframePatterns) {
                this.iframe_matchers.add(Pattern.compile(p, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE));
            }
        }
        if (this.playerPatterns != null) {
            this.player_matchers = new ArrayList<>();
            for (String p : this.playerPatterns) {
                this.player_matchers.add(Pattern.compile(p, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE));
            }
        }
        if (this.downloadPatterns != null) {
            this.download_matchers = new ArrayList<>();
            for (String p : this.downloadPatterns) {
                this.download_matchers.add(Pattern.compile(p, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE));
            }
        }
    }

    // ---- Lifecycle hook -------------------------------------------------

    /** Called from the constructor. Subclasses must populate the URL-pattern lists. */
    public abstract void setup();

    /**
     * Hook called before the request made by {@link #getVideoDetails(String)}. Subclasses use this
     * to set provider-specific headers, cookies, Referer, etc.
     */
    public void configure(RequestConfig rc) {}

    /** Parse the fetched page into its {@link StreamCollection}. */
    public abstract StreamCollection parseInfo(String html, RequestConfig rc);

    /** Override to expose a playlist. Default returns {@code null}. */
    @Override
    public List<net.cyratro.android.videoapputilites.media.VideoGroup>
            getPlaylist(String url) {
        return null;
    }

    /** Override to expose video links. Default returns {@code null}. */
    @Override
    public List<net.cyratro.android.videoapputilites.media.VideoSource>
            getClips(String url) {
        return null;
    }

    /** Default returns {@code null}. Override per-provider. */
    @Override
    public VideoResult getDefaultVideo(String url) {
        return null;
    }

    /**
     * Parse the raw page and build the provider's {@link ResultCollector}.
     *
     * @param html the raw response body
     * @return the populated collector
     */
    @Override
    public abstract ResultCollector parseVideoDetails(String html);

    // ---- Helpers --------------------------------------------------------

    /**
     * Collect every match of {@code pattern} in {@code html}: the URL from group {@code idxUrl}
     * (trimmed, unescaped and passed through {@link #normalizeUrl}) and, when {@code idxTitle >= 0},
     * the unescaped title from that group.
     */
    protected static List<net.cyratro.android.videoapputilites.media.source.MediaEntry>
            extractList(String html, String pattern, int idxUrl, int idxTitle) {
        List<net.cyratro.android.videoapputilites.media.source.MediaEntry> results =
                new ArrayList<>();
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(html);
        // Each search restarts at the end of the previous match, so matches never overlap.
        int offset = 0;
        while (m.find(offset)) {
            net.cyratro.android.videoapputilites.media.source.MediaEntry ci =
                    new net.cyratro.android.videoapputilites.media.source.MediaEntry();

            String url = StringUtils.trim(m.group(idxUrl));
            // Only a non-empty URL is unescaped and normalized; null or empty values are stored as
            // they are.
            if (url != null && !url.isEmpty()) {
                url = normalizeUrl(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(url));
            }

            ci.setUrl(url);
            if (idxTitle >= 0) {
                ci.setTitle(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(m.group(idxTitle)));
            }

            results.add(ci);
            offset = m.end();
        }
        return results;
    }

    /**
     * Copies the url, title and description of each MediaEntry into a new VideoSource, keeping
     * their order.
     */
    protected static List<net.cyratro.android.videoapputilites.media.VideoSource>
            copyItems(
                    List<net.cyratro.android.videoapputilites.media.source.MediaEntry>
                            items) {
        List<net.cyratro.android.videoapputilites.media.VideoSource> out =
                new ArrayList<>();
        for (net.cyratro.android.videoapputilites.media.source.MediaEntry it : items) {
            net.cyratro.android.videoapputilites.media.VideoSource ci =
                    new net.cyratro.android.videoapputilites.media.VideoSource();
            ci.setUrl(it.getUrl());
            ci.setTitle(it.getTitle());
            ci.setDescription(it.getDescription());
            out.add(ci);
        }
        return out;
    }

    /**
     * Rewrite the-cinema.ru proxy links, vkontakte.ru links and other hosts' video_ext.php links
     * to vk.com.
     */
    public static String normalizeUrl(String url) {
        // Only prefixes at the very start of the URL count. The first branch rewrites to http; the
        // vkontakte branch keeps the original scheme.
        if (url.indexOf("http://vk.the-cinema.ru/vk.php?/video_ext.php?") == 0)
            url = url.replace("http://vk.the-cinema.ru/vk.php?/video_ext.php?", "http://vk.com/video_ext.php?");
        else if (url.indexOf("http://vkontakte.ru/") == 0 || url.indexOf("https://vkontakte.ru/") == 0)
            url = url.replace("//vkontakte.ru/", "//vk.com/");
        else {
            Pattern p = Pattern.compile("^https?://[^/]+/(video_ext\\.php\\?.*)$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
            Matcher m = p.matcher(url);
            if (m.find())
                url = "http://vk.com/" + m.group(1);
        }
        return url;
    }
}
