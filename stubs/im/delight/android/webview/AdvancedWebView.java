/*
 * Stand-in per la libreria esterna im.delight.android.webview.AdvancedWebView, che nessun registro
 * raggiungibile qui serve: un piccolo sostituto funzionante, con i soli membri che GinevraActivity usa.
 */
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdvancedWebView extends WebView {

	public interface Listener {
		void onPageStarted(String url, Bitmap favicon);
		void onPageFinished(String url);
		void onPageError(int errorCode, String description, String failingUrl);
		void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
		void onExternalPageRequest(String url);
	}

	private static final int RICHIESTA_FILE = 51426;

	private Activity activity;
	private Listener listener;
	private boolean geolocalizzazione;
	// il campo file della pagina che aspetta il file scelto
	private ValueCallback<Uri[]> fileInAttesa;

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				callback.invoke(origin, geolocalizzazione, false);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				fileInAttesa = callback;
				Intent scelta = new Intent(Intent.ACTION_GET_CONTENT);
				scelta.addCategory(Intent.CATEGORY_OPENABLE);
				scelta.setType("*/*");
				activity.startActivityForResult(Intent.createChooser(scelta, null), RICHIESTA_FILE);
				return true;
			}
		});
	}

	public void setListener(Activity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	// il client dato decide come si caricano i link; gli eventi della pagina arrivano anche al listener
	@Override
	public void setWebViewClient(final WebViewClient client) {
		super.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return client.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (listener != null) {
					listener.onPageStarted(url, favicon);
				}
				client.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null) {
					listener.onPageFinished(url);
				}
				client.onPageFinished(view, url);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (listener != null) {
					listener.onPageError(errorCode, description, failingUrl);
				}
				client.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	public void setGeolocationEnabled(boolean enabled) {
		geolocalizzazione = enabled;
		getSettings().setGeolocationEnabled(enabled);
	}

	// consegna alla pagina il file scelto, o nessuno se la scelta è annullata
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != RICHIESTA_FILE || fileInAttesa == null) {
			return;
		}
		Uri file = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
		fileInAttesa.onReceiveValue(file == null ? null : new Uri[] { file });
		fileInAttesa = null;
	}

	// torna indietro di una pagina; true quando non ce n'è
	public boolean onBackPressed() {
		if (canGoBack()) {
			goBack();
			return false;
		}
		return true;
	}

	public void onDestroy() {
		destroy();
	}
}
