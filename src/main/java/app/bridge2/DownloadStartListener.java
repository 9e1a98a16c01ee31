/*
 * Tears down the preview session as soon as the page starts any download; the URL, type and length
 * passed in are ignored.
 */
package app.bridge2;

import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener {
    public final HtmlPreviewView session;

    public DownloadStartListener(HtmlPreviewView session) {
        this.session = session;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        session.scheduleDispose();
    }
}
