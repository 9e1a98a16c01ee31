package app.pages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.automation.SearchTarget;

/**
 * State of one browser search: the provider candidates, which one is loaded, and which were tried.
 * Only the handler thread of the bridge touches it, so nothing here is synchronized.
 */
public final class PageStore {
    /** Candidates in the order they are tried; Kotlin callers read it as candidates. */
    public List<SearchTarget> providers = new ArrayList<>();
    /** Ids of the providers tried so far, the first one included; Kotlin reads triedProviders. */
    public List<String> attempted = new ArrayList<>();
    /** Position in providers of the candidate being loaded. */
    public int index;
    /**
     * Numbers each page load. A poll started for an older load carries an older number and stops
     * when it no longer matches, so moving to the next provider also counts as a load (attempts).
     */
    public int loadCount;

    public PageStore() {
    }

    /** CapabilityChannelHandler builds it as SearchSession(0); there is one kind. */
    public PageStore(int kind) {
    }

    public List<SearchTarget> getCandidates() {
        return providers;
    }

    /** browserSearch fills the candidates as targets and the tried ids as attemptedIds. */
    public List<SearchTarget> getTargets() {
        return providers;
    }

    public void setTargets(List<SearchTarget> targets) {
        providers = targets;
    }

    public List<String> getAttemptedIds() {
        return attempted;
    }

    public void setAttemptedIds(List<String> attemptedIds) {
        attempted = attemptedIds;
    }

    public List<String> getTriedProviders() {
        return attempted;
    }

    public int getAttempts() {
        return loadCount;
    }

    public void setAttempts(int attempts) {
        loadCount = attempts;
    }

    /** Error details for Dart: the providers tried so far, copied so later tries do not show. */
    public Map<String, Object> snapshot() {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("attemptedProviders", new ArrayList<>(attempted));
        return details;
    }

    /** Same details as snapshot(), under the name SearchWebViewClient uses. */
    public Map<String, Object> c() {
        return snapshot();
    }
}
