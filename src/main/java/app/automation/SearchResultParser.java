/*
 * Turns the HTML of one provider's result page into at most five cleaned results. First the whole
 * body text is checked against the block and no-results patterns. Then each element matching the
 * provider's result selector gives a link and a title. A redirect link is unwrapped to its target.
 * Only HTTPS addresses without user info are kept, with the fragment removed. Duplicates, titles
 * under three characters and links back to the search sites are skipped.
 */
package app.automation;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import org.jsoup.Jsoup;
import org.jsoup.helper.Validate;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Collector;
import org.jsoup.select.Evaluator;
import org.jsoup.select.QueryParser;

// 解析网页搜索供应商页面并转换为有界结果。
public abstract class SearchResultParser {

    /**
     * Each provider entry carries a name, a value built by L5.s_2, and three jsoup selectors: one
     * for the result element, one for the link inside it and one for the snippet inside it.
     */
    public static final List PROVIDERS = CollectionsKt.listOf(new BrowserSearchProvider[]{
            new BrowserSearchProvider("bing", new L5.s_2(13), "li.b_algo, #b_results .b_algo",
                    "h2 a, a.tilk", ".b_caption p, .b_paractl"),
            new BrowserSearchProvider("duckduckgo_html", new L5.s_2(14),
                    ".result, .results_links_deep, article[data-testid=result]",
                    ".result__a, h2 a", ".result__snippet, [data-testid=result-extras-url-link]")});
    /**
     * Any run of whitespace is collapsed to one space before titles and snippets are trimmed and
     * cut to length.
     */
    public static final Regex TEXT_CLEANUP_PATTERN = new Regex("\\s+");
    public static final Regex BLOCKED_PATTERN = new Regex("(?i)unusual traffic|captcha|are you a robot|verify you are (a )?human|异常流量|人机验证", SetsKt.emptySet());
    public static final Regex NO_RESULTS_PATTERN =
            new Regex(
                    "no results|did not match any|没有找到|未找到相关|没有与.*匹配|找不到和.*相关",
                    SetsKt.emptySet());

    /** SearchResultTask's name for parseSearchPage: the page html of one provider. */
    public static SearchPageResult parse(BrowserSearchProvider provider, String html, String pageUrl)
            throws URISyntaxException {
        return parseSearchPage(provider, html, pageUrl);
    }

    public static SearchPageResult parseSearchPage(
            BrowserSearchProvider provider, String html, String pageUrl)
            throws URISyntaxException {
        // 解析至最多五条结果，并清理无界文本和不安全链接。
        Document doc = Jsoup.parse(html, pageUrl);
        // The null check falls back to empty text, so both patterns then find nothing.
        String text = doc.body().text();
        if (text == null) {
            text = "";
        }
        // The match is a find over the whole body text, not just the results, so a snippet that
        // mentions a captcha also sets blocked.
        boolean blocked =
                BLOCKED_PATTERN.toPattern().matcher(text).find();
        boolean explicitNoResults =
                NO_RESULTS_PATTERN.toPattern().matcher(text).find();
        // Remembers each accepted safe URL in insertion order, so the same target is kept only
        // once.
        AbstractCollection seen = new LinkedHashSet();
        List courseCells = CollectionsKt.createListBuilder();

        String provSel = provider.resultSelector;
        // The result selector must be non-empty and must parse. If not, jsoup's Validate and
        // QueryParser throw before any element is read.
        Validate.notEmpty(provSel);
        Evaluator evaluator = QueryParser.parse(provSel);
        Validate.notNull(evaluator);

        // Matching elements are gathered in document order, so results keep their order on the
        // page.
        Iterator elementIterator = Collector.collect(evaluator, doc).iterator();
        while (elementIterator.hasNext()) {
            Element el = (Element) elementIterator.next();
            // Only the first link inside each result counts. A result with no match for the link
            // selector is skipped.
            Element link = el.selectFirst(provider.linkSelector);
            if (link == null) {
                continue;
            }
            String rawTitle = link.text();
            // The title is the link text with whitespace collapsed, trimmed and cut to 300
            // characters.
            String title =
                    StringsKt.take(
                            StringsKt.trim(
                                            TEXT_CLEANUP_PATTERN
                                                    .toPattern()
                                                    .matcher(rawTitle)
                                                    .replaceAll(" "))
                                    .toString(), 300);

            String href = link.attr("href");
            // A blank raw href falls back to jsoup's absolute form of the same attribute.
            if (StringsKt.isBlank(href)) {
                href = link.absUrl("href");
            }
            Object rawUrl = href;
            // 若为跳转链接，从查询参数中取出目标地址。
            Object parseAttempt;
            try {
                // The href is resolved against the page URL, so a relative redirect such as
                // /l/?uddg=... becomes absolute before its query is read.
                URI resolved = new URI(pageUrl).resolve(href);
                String rawQuery = resolved.getRawQuery();
                // Query pairs are split on '&'. Each pair is split only at its first '=', and the
                // value is URL-decoded. A pair without '=' is dropped. If the same key appears
                // twice, the later value wins in the map.
                Iterable params = StringsKt.split(rawQuery == null ? "" : rawQuery, new char[]{'&'}, false, 0);
                ArrayList pairs = new ArrayList<>();
                for (String param : (Iterable<String>) params) {
                    List parts = StringsKt.split(param, new char[]{'='}, false, 2);
                    Pair pair;
                    if (parts.size() == 2) {
                        Object key = parts.get(0);
                        String value = URLDecoder.decode((String) parts.get(1), StandardCharsets.UTF_8.name());
                        pair = new Pair(key, value);
                    } else {
                        pair = null;
                    }
                    if (pair != null) {
                        pairs.add(pair);
                    }
                }
                Map query = MapsKt.toMap(pairs);
                // The target is looked up in this order: uddg, url, an empty key, then u. The u
                // value is used only when it starts with a1. If none of these yields a value, the
                // resolved link itself is used.
                parseAttempt = (String) query.get("uddg");
                if (parseAttempt == null) {
                    parseAttempt = (String) query.get("url");
                    if (parseAttempt == null) {
                        parseAttempt = (String) query.get("");
                        if (parseAttempt == null) {
                            String encoded = (String) query.get("u");
                            String decoded;
                            if (encoded != null) {
                                if (!StringsKt.startsWith(encoded, "a1", false)) {
                                    encoded = null;
                                }
                                if (encoded != null) {
                                    // URL 安全的 Base64，补齐长度后解码。
                                    String trimmed = StringsKt.drop(encoded, 2);
                                    String normalized = StringsKt.replace(StringsKt.replace(trimmed, '-', '+', false), '_', '/', false);
                                    // The length is rounded up to a multiple of four. For example,
                                    // 10 remaining characters are padded to 12 with two '=' signs,
                                    // as the standard decoder needs.
                                    String padded = StringsKt.padEnd(normalized, (trimmed.length() + 3) / 4 * 4, '=');
                                    byte[] bytes = Base64.getDecoder().decode(padded);
                                    Charset charset = StandardCharsets.UTF_8;
                                    decoded = new String(bytes, charset);
                                } else {
                                    decoded = null;
                                }
                            } else {
                                decoded = null;
                            }
                            if (decoded == null) {
                                parseAttempt = resolved.toString();
                            } else {
                                parseAttempt = decoded;
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // Any exception here is caught, for example a malformed page URL, a bad percent
                // escape or invalid Base64. It becomes a failure, and the unresolved href is kept
                // as the candidate.
                parseAttempt = ResultKt.createFailure(t);
            }
            if (!(parseAttempt instanceof Result.Failure)) {
                rawUrl = parseAttempt;
            }

            Object uriResult;
            try {
                uriResult = new URI((String) rawUrl);
            } catch (Throwable t) {
                uriResult = ResultKt.createFailure(t);
            }
            // A candidate that cannot be parsed as a URI gives null, and the safe-URL check below
            // rejects it.
            if (uriResult instanceof Result.Failure) {
                uriResult = null;
            }
            URI uri = (URI) uriResult;

            // 只保留无用户信息的 HTTPS 地址，并去掉片段。
            String safeUrl;
            String uriHost;
            // The scheme check ignores case. A missing or blank host, or any user info, rejects
            // the link.
            if (uri != null
                    && StringsKt.equals(uri.getScheme(), "https", false)
                    && (uriHost = uri.getHost()) != null
                    && !StringsKt.isBlank(uriHost)
                    && uri.getUserInfo() == null) {
                // The address is rebuilt with no user info and no fragment, then converted to
                // ASCII. A URISyntaxException thrown here is not caught and leaves
                // parseSearchPage.
                safeUrl = new URI(
                                uri.getScheme(),
                                null,
                                uri.getHost(),
                                uri.getPort(),
                                uri.getPath(),
                                uri.getQuery(),
                                null)
                        .toASCIIString();
            } else {
                safeUrl = null;
            }
            if (safeUrl == null) {
                continue;
            }

            Object hostResult;
            try {
                String hostStr = new URI(safeUrl).getHost();
                if (hostStr == null) {
                    hostStr = "";
                }
                // The host is lowercased with the root locale, so the comparison with the
                // search-site domains ignores case. If parsing fails, the host is empty.
                hostResult = hostStr.toLowerCase(Locale.ROOT);
            } catch (Throwable t) {
                hostResult = ResultKt.createFailure(t);
            }
            if (hostResult instanceof Result.Failure) {
                hostResult = "";
            }
            String host = (String) hostResult;
            // Because of the order of these checks, a link with a short title is never added to
            // seen. A later entry with the same URL and a longer title can still be accepted. A
            // link to a search site is added to seen before it is skipped.
            if (title.length() < 3
                    || !seen.add(safeUrl)
                    || host.equals("bing.com")
                    || StringsKt.endsWith(host, ".bing.com", false)
                    || host.equals("duckduckgo.com")
                    || StringsKt.endsWith(host, ".duckduckgo.com", false)) {
                continue;
            }
            Element snippetEl_ = el.selectFirst(provider.snippetSelector);
            // A missing snippet becomes empty text. It is then cleaned like the title and cut to
            // 800 characters.
            String snippetText =
                    snippetEl_ != null ? snippetEl_.text() : null;
            if (snippetText == null) {
                snippetText = "";
            }

            courseCells.add(
                    new BrowserSearchResult(
                            title,
                            safeUrl,
                            StringsKt.take(
                                    StringsKt.trim(
                                                    TEXT_CLEANUP_PATTERN
                                                            .toPattern()
                                                            .matcher(snippetText)
                                                            .replaceAll(" "))
                                            .toString(), 800)));
            // Parsing stops at the fifth accepted result, even if more elements match.
            if (courseCells.size() >= 5) {
                break;
            }
        }
        List immutableCells = CollectionsKt.build(courseCells);
        return new SearchPageResult(immutableCells, blocked, explicitNoResults);
    }
}
