// Stand-in in stubs/ for AdvancedWebView's im.delight.android.webview.AdvancedWebView (served by no reachable registry).
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports page start, finish and errors, downloads and links to other hosts to one
 * Listener, from its own client callbacks; the client given to setWebViewClient still gets them.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    private Listener listener;

    public AdvancedWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null)
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, contentLength, contentDisposition, userAgent);
        });
    }

    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) listener.onPageStarted(url, favicon);
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onPageFinished(url);
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) listener.onPageError(errorCode, description, failingUrl);
                client.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (listener != null && request.isForMainFrame())
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                client.onReceivedError(view, request, error);
            }

            /**
             * A link to another host than the page's is also reported as an external page request;
             * the given client decides whether the web view loads it.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = view.getUrl() == null ? null : Uri.parse(view.getUrl()).getHost();
                if (listener != null && host != null && !host.equalsIgnoreCase(Uri.parse(url).getHost()))
                    listener.onExternalPageRequest(url);
                return client.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Goes back in the page history when it can.
     *
     * @return true when there was no page to go back to, so the activity may close
     */
    public boolean onBackPressed() {
        if (!canGoBack()) return true;
        goBack();
        return false;
    }
}
