package app.automation;

import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.pages.PageStore;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class ActiveBrowserCall {
    public final WebView webView;
    public final AtomicBoolean completed;
    public final MethodChannel.Result result;
    public final PageStore searchState;

    public ActiveBrowserCall(WebView webView, AtomicBoolean atomicBoolean, MethodChannel.Result methodResult, PageStore pageState) {
        this.webView = webView;
        this.completed = atomicBoolean;
        this.result = methodResult;
        this.searchState = pageState;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActiveBrowserCall)) {
            return false;
        }
        ActiveBrowserCall activeBrowserCall = (ActiveBrowserCall) obj;
        if (!Intrinsics.areEqual(this.webView, activeBrowserCall.webView) || !Intrinsics.areEqual(this.completed, activeBrowserCall.completed) || !Intrinsics.areEqual(this.result, activeBrowserCall.result) || !Intrinsics.areEqual(this.searchState, activeBrowserCall.searchState)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = ((this.webView.hashCode() * 31) + this.completed.hashCode()) * 31;
        MethodChannel.Result methodResult = this.result;
        int hash2 = (methodResult.hashCode() + hash) * 31;
        PageStore pageState = this.searchState;
        return hash2 + (pageState == null ? 0 : pageState.hashCode());
    }

    @Override
    public final String toString() {
        WebView webView = this.webView;
        AtomicBoolean atomicBoolean = this.completed;
        MethodChannel.Result methodResult = this.result;
        PageStore pageState = this.searchState;
        StringBuilder sb = new StringBuilder("ActiveBrowserCall(webView=");
        sb.append(webView);
        sb.append(", completed=");
        sb.append(atomicBoolean);
        sb.append(", result=");
        sb.append(methodResult);
        sb.append(", searchState=");
        sb.append(pageState);
        sb.append(")");
        return sb.toString();
    }
}
