package app.automation;

import java.io.StringReader;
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

import app.input.d4_2;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import org.jsoup.helper.Validate;

// 解析网页搜索供应商页面并转换为有界结果。
public abstract class SearchResultParser {

    public static final List PROVIDERS = CollectionsKt.listOf(new BrowserSearchProvider[]{
            new BrowserSearchProvider("bing", new L5.s_2(13), "li.b_algo, #b_results .b_algo",
                    "h2 a, a.tilk", ".b_caption p, .b_paractl"),
            new BrowserSearchProvider("duckduckgo_html", new L5.s_2(14),
                    ".result, .results_links_deep, article[data-testid=result]",
                    ".result__a, h2 a", ".result__snippet, [data-testid=result-extras-url-link]")});
    public static final Regex TEXT_CLEANUP_PATTERN = new Regex("");
    public static final Regex BLOCKED_PATTERN = new Regex("", SetsKt.emptySet());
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
        Z5.b_2 treeBuilder = new Z5.b_2();
        StringReader reader = new StringReader(html);
        U0.t_2 parser = new U0.t_2(treeBuilder);
        (treeBuilder.d = new Y5.h("", pageUrl)).u = parser;
        treeBuilder.a = parser;
        treeBuilder.h = Z5.D_2.c;
        Z5.a_2 charReader = treeBuilder.b = new Z5.a_2(reader);
        charReader.j = null;
        treeBuilder.c = new Z5.P_2(treeBuilder);
        treeBuilder.e = new ArrayList<>(32);
        treeBuilder.i = new HashMap<>();
        treeBuilder.g = treeBuilder.j = new Z5.M_2(2, treeBuilder);
        treeBuilder.f = pageUrl;
        treeBuilder.l = Z5.B_2.Initial;
        treeBuilder.m = null;
        treeBuilder.n = false;
        treeBuilder.o = null;
        treeBuilder.p = null;
        treeBuilder.q = new ArrayList<>();
        treeBuilder.r = new ArrayList<>();
        treeBuilder.s = new ArrayList<>();
        treeBuilder.t = new Z5.L(3, treeBuilder);
        treeBuilder.u = true;
        treeBuilder.v = false;

        // 逐个读取并处理记号直到文件结束，再弹出剩余的开放元素。
        while (true) {
            if (treeBuilder.g.l == 6) {
                ArrayList openElements = treeBuilder.e;
                if (openElements == null) {
                    break;
                }
                if (openElements.isEmpty()) {
                    treeBuilder.e = null;
                    continue;
                }
                treeBuilder.F();
                continue;
            }
            Z5.P_2 tokeniser = treeBuilder.c;
            Z5.H_2 charToken = tokeniser.l;
            N0.e_2 token = charToken;
            while (!tokeniser.e) {
                tokeniser.c.d(tokeniser, tokeniser.a);
            }
            StringBuilder pendingChars = tokeniser.g;
            if (pendingChars.length() != 0) {
                String chars = pendingChars.toString();
                pendingChars.delete(0, pendingChars.length());
                charToken.m = chars;
                tokeniser.f = null;
            } else {
                String pendingString = tokeniser.f;
                if (pendingString != null) {
                    charToken.m = pendingString;
                    tokeniser.f = null;
                } else {
                    tokeniser.e = false;
                    token = tokeniser.d;
                }
            }
            treeBuilder.g = token;
            treeBuilder.I(token);
            token.m();
        }
        Z5.a_2 input = treeBuilder.b;
        if (input != null) {
            input.d();
            treeBuilder.b = null;
            treeBuilder.c = null;
            treeBuilder.e = null;
            treeBuilder.i = null;
        }

        Y5.h doc = treeBuilder.d;
        Y5.l_2 root = doc;
        String text = doc.N().M();
        if (text == null) {
            text = "";
        }
        boolean blocked =
                BLOCKED_PATTERN.toPattern().matcher(text).find();
        boolean explicitNoResults =
                NO_RESULTS_PATTERN.toPattern().matcher(text).find();
        AbstractCollection seen = new LinkedHashSet();
        q5.c_2 courseCells = CollectionsKt.createListBuilder();

        String provSel = provider.resultSelector;
        Validate.notEmpty(provSel);
        a6.q_2 evaluator = a6.s_2.k(provSel);
        Validate.notNull(evaluator);
        evaluator.c();

        Iterator elementIterator =
                ((a6.e_2)
                                d4_2.a(doc, Y5.l_2.class)
                                        .filter(node -> evaluator.b(root, (Y5.l_2) node))
                                        .collect(Collectors.toCollection(new X5.b_2(5))))
                        .iterator();
        while (elementIterator.hasNext()) {
            Y5.l_2 el = (Y5.l_2) elementIterator.next();
            Y5.l_2 link = el.K(provider.linkSelector);
            if (link == null) {
                continue;
            }
            String rawTitle = link.M();
            String title =
                    StringsKt.take(
                            StringsKt.trim(
                                            TEXT_CLEANUP_PATTERN
                                                    .toPattern()
                                                    .matcher(rawTitle)
                                                    .replaceAll(" "))
                                    .toString(), 300);

            String href = link.a("href");
            if (StringsKt.isBlank(href)) {
                href = link.c("href");
            }
            Object rawUrl = href;
            // 若为跳转链接，从查询参数中取出目标地址。
            Object parseAttempt;
            try {
                URI resolved = new URI(pageUrl).resolve(href);
                String rawQuery = resolved.getRawQuery();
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
                parseAttempt = (String) query.get("");
                if (parseAttempt == null) {
                    parseAttempt = (String) query.get("url");
                    if (parseAttempt == null) {
                        parseAttempt = (String) query.get("");
                        if (parseAttempt == null) {
                            String encoded = (String) query.get("");
                            String decoded;
                            if (encoded != null) {
                                if (!StringsKt.startsWith(encoded, "", false)) {
                                    encoded = null;
                                }
                                if (encoded != null) {
                                    // URL 安全的 Base64，补齐长度后解码。
                                    String trimmed = StringsKt.drop(encoded, 2);
                                    String normalized = StringsKt.replace(StringsKt.replace(trimmed, '-', '+', false), '_', '/', false);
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
            if (uriResult instanceof Result.Failure) {
                uriResult = null;
            }
            URI uri = (URI) uriResult;

            // 只保留无用户信息的 HTTPS 地址，并去掉片段。
            String safeUrl;
            String uriHost;
            if (uri != null
                    && StringsKt.equals(uri.getScheme(), "https", false)
                    && (uriHost = uri.getHost()) != null
                    && !StringsKt.isBlank(uriHost)
                    && uri.getUserInfo() == null) {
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
                hostResult = hostStr.toLowerCase(Locale.ROOT);
            } catch (Throwable t) {
                hostResult = ResultKt.createFailure(t);
            }
            if (hostResult instanceof Result.Failure) {
                hostResult = "";
            }
            String host = (String) hostResult;
            if (title.length() < 3
                    || !seen.add(safeUrl)
                    || host.equals("")
                    || StringsKt.endsWith(host, "", false)
                    || host.equals("duckduckgo.com")
                    || StringsKt.endsWith(host, ".duckduckgo.com", false)) {
                continue;
            }
            Y5.l_2 snippetEl_ = el.K(provider.snippetSelector);
            String snippetText =
                    snippetEl_ != null ? snippetEl_.M() : null;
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
            if (courseCells.c() >= 5) {
                break;
            }
        }
        q5.c_2 immutableCells = CollectionsKt.build(courseCells);
        return new SearchPageResult(immutableCells, blocked, explicitNoResults);
    }
}
