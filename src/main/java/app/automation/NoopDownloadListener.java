package app.automation;

import android.webkit.DownloadListener;

/** The browser-call WebView downloads nothing: a download it is offered is dropped. */
public final class NoopDownloadListener implements DownloadListener {
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }
}
