/*
 * An immutable value holding one parsed search page: up to a handful of results, plus flags for a
 * block page and for an explicit no-results page. Equality and the hash cover all three fields.
 */
package app.automation;

import java.util.List;
import java.util.Objects;

/**
 * 浏览器搜索页面解析结果值对象。
 */
public final class SearchPageResult {

    /**
     * Holds the BrowserSearchResult entries in page order. The parser passes a read-only list with
     * at most five items.
     */
    public final List results;

    /**
     * Set when block-page text appears anywhere in the body. Results may still be present
     * alongside it.
     */
    public final boolean blocked;

    public final boolean explicitNoResults;

    public SearchPageResult(List results, boolean blocked, boolean explicitNoResults) {
        this.results = results;
        this.blocked = blocked;
        this.explicitNoResults = explicitNoResults;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchPageResult o)) {
            return false;
        }
        if (!Objects.equals(this.results, o.results)) {
            return false;
        }
        if (this.blocked != o.blocked) {
            return false;
        }
        return this.explicitNoResults == o.explicitNoResults;
    }

    @Override
    public int hashCode() {
        // The hash needs a non-null results list. It combines results, blocked and
        // explicitNoResults with the 31-multiplier scheme, in the same order as equals.
        int resultHash = this.results.hashCode();
        int blockedHash = Boolean.hashCode(this.blocked);
        int noResultHash = Boolean.hashCode(this.explicitNoResults);
        return noResultHash + ((blockedHash + (resultHash * 31)) * 31);
    }

    @Override
    public String toString() {
        // The text form is labelled BrowserSearchPage rather than the class name.
        return "BrowserSearchPage(results=" + this.results + ", blocked=" + this.blocked + ", explicitNoResults=" + this.explicitNoResults + ")";
    }
}
