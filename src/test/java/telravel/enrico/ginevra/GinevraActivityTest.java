/*
 * Robolectric tests that drive GinevraActivity, a browser screen with two WebViews (browser and
 * browser1), an address bar, a go button and a radio menu that switches between standard and safe
 * navigation. lancia builds the activity from the manifest's launch intent and stores the
 * controller and instance in the two fields. Every other helper reads those fields, so lancia or
 * avvia must run first. vai types an address and presses go, and scegli picks a menu choice and
 * confirms it. Tests assert on the WebView shadows: loaded URLs, cache and history clears, back
 * presses and listener callbacks.
 */
package telravel.enrico.ginevra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GinevraActivityTest {

	/**
	 * Expected start page, compared exactly, trailing slash included, against the bar and both
	 * WebViews.
	 */
	private static final String GOOGLE = "http://www.google.it/";

	/**
	 * Overwritten by every lancia call, so calling avvia again inside a test points all helpers at
	 * the new activity.
	 */
	private ActivityController<GinevraActivity> controllo;
	private GinevraActivity activity;

	// avvia l'activity che il launcher trova nel manifest
	@SuppressWarnings("unchecked")
	private ActivityController<GinevraActivity> lancia() throws Exception {
		// The activity class is read from the launcher intent's component, so the test follows
		// whichever activity the manifest marks as launcher; the unchecked cast below is why the
		// warning is suppressed.
		Intent lancio = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("telravel.enrico.ginevra");
		controllo = Robolectric.buildActivity(
				(Class<GinevraActivity>) Class.forName(lancio.getComponent().getClassName()), lancio);
		activity = controllo.get();
		return controllo;
	}

	private void avvia() throws Exception {
		// setup() runs create, start, resume and makes the activity visible in one call.
		lancia().setup();
	}

	/**
	 * The generic return type lets callers assign to any View subtype without a cast; a wrong id
	 * type fails with ClassCastException at the assignment.
	 */
	private <T extends View> T vista(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Only valid for ids of WebViews, because of the cast.
	 */
	private ShadowWebView ombra(int id) {
		return shadowOf((WebView) vista(id));
	}

	private EditText barra() {
		return vista(R.id.barraUrl);
	}

	private void vai(String indirizzo) {
		// The text must be in the bar before the click, because go reads the address from the bar.
		barra().setText(indirizzo);
		vista(R.id.go).performClick();
	}

	private void scegli(int radio) {
		// Order matters: the menu click shows the choices, the radio is checked, then conferma
		// applies it.
		vista(R.id.menu).performClick();
		((RadioGroup) vista(R.id.menu_popup)).check(radio);
		vista(R.id.conferma).performClick();
	}

	@Test
	public void avvioMostraGoogleNelBrowserStandard() throws Exception {
		avvia();
		assertEquals(GOOGLE, barra().getText().toString());
		assertEquals(GOOGLE, ombra(R.id.browser).getLastLoadedUrl());
		// The hidden browser1 also loads the start page at launch.
		assertEquals(GOOGLE, ombra(R.id.browser1).getLastLoadedUrl());
		assertTrue(vista(R.id.browser).isShown());
		assertEquals(View.INVISIBLE, vista(R.id.FrameLayoutBrowser1).getVisibility());
		assertEquals(View.INVISIBLE, vista(R.id.FrameLayoutMenu).getVisibility());
		RadioGroup gruppo = vista(R.id.menu_popup);
		// The default checked radio is the standard navigation one.
		assertEquals("Attiva Popup (navigazione standard)",
				((RadioButton) vista(gruppo.getCheckedRadioButtonId())).getText().toString());
	}

	@Test
	public void goCaricaLIndirizzoCompletoComeScritto() throws Exception {
		avvia();
		vai("https://example.com/pagina");
		ShadowWebView browser = ombra(R.id.browser);
		// go clears cache and history before loading the address.
		assertTrue(browser.wasClearCacheCalled());
		assertTrue(browser.wasClearHistoryCalled());
		assertEquals("https://example.com/pagina", browser.getLastLoadedUrl());
		assertEquals("https://example.com/pagina", barra().getText().toString());
	}

	@Test
	public void goAggiungeHttpAllIndirizzoCheNonLoHa() throws Exception {
		avvia();
		vai("example.com");
		assertEquals("http://example.com", ombra(R.id.browser).getLastLoadedUrl());
		assertEquals("http://example.com", barra().getText().toString());
	}

	@Test
	public void unLinkSiAproNelloStessoBrowserEFinisceNellaBarra() throws Exception {
		avvia();
		vai("example.com");
		WebView browser = vista(R.id.browser);
		// A true return means the client loaded the link itself in the same WebView and copied it
		// into the bar.
		assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://example.com/link"));
		assertEquals("http://example.com/link", shadowOf(browser).getLastLoadedUrl());
		assertEquals("http://example.com/link", barra().getText().toString());
		// un file locale resta al WebView, che lo nega alle pagine remote
		assertFalse(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "file:///sdcard/Download/a.html"));
		// The last URL is unchanged, so the file URL was not loaded by the client.
		assertEquals("http://example.com/link", shadowOf(browser).getLastLoadedUrl());
	}

	@Test
	public void menuNascondeLoSchermoEMostraLeScelte() throws Exception {
		avvia();
		vista(R.id.menu).performClick();
		assertEquals(View.INVISIBLE, vista(R.id.schermata).getVisibility());
		assertEquals(View.INVISIBLE, vista(R.id.FrameLayoutBrowser1).getVisibility());
		assertTrue(vista(R.id.popup_attivi).isShown());
		assertTrue(vista(R.id.popup_disattivi).isShown());
		assertTrue(vista(R.id.conferma).isShown());
	}

	@Test
	public void navigazioneSicuraPassaABrowser1ENeTorna() throws Exception {
		avvia();
		barra().setText("http://example.com/");
		scegli(R.id.popup_disattivi);
		// Switching to safe mode blanks browser with about:blank and loads the bar's address into
		// browser1.
		assertEquals("about:blank", ombra(R.id.browser).getLastLoadedUrl());
		assertFalse(vista(R.id.browser).isShown());
		assertTrue(vista(R.id.browser1).isShown());
		assertEquals("http://example.com/", ombra(R.id.browser1).getLastLoadedUrl());
		assertEquals(View.VISIBLE, vista(R.id.schermata).getVisibility());
		assertEquals(View.INVISIBLE, vista(R.id.FrameLayoutMenu).getVisibility());
		vai("example.org");
		// go now targets browser1, while browser stays blank.
		assertEquals("http://example.org", ombra(R.id.browser1).getLastLoadedUrl());
		assertEquals("about:blank", ombra(R.id.browser).getLastLoadedUrl());

		// Switching back reverses the move: browser takes browser1's last URL and browser1 is
		// blanked.
		scegli(R.id.popup_attivi);
		assertTrue(vista(R.id.browser).isShown());
		assertFalse(vista(R.id.browser1).isShown());
		assertEquals("http://example.org", ombra(R.id.browser).getLastLoadedUrl());
		assertEquals("about:blank", ombra(R.id.browser1).getLastLoadedUrl());
		vai("example.net");
		assertEquals("http://example.net", ombra(R.id.browser).getLastLoadedUrl());
	}

	@Test
	public void unDownloadSiApreInUnAltraApp() throws Exception {
		avvia();
		for (int id : new int[] { R.id.browser, R.id.browser1 }) {
			// Both WebViews turn a download into an ACTION_VIEW intent carrying the download URL.
			ombra(id).getDownloadListener().onDownloadStart("http://example.com/file.zip", "agente", "", "application/zip", 10);
			Intent aperto = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, aperto.getAction());
			assertEquals(Uri.parse("http://example.com/file.zip"), aperto.getData());
		}
		// senza un'app che apra il file l'activity non cade
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities(true), Robolectric throws ActivityNotFoundException when no
		// activity resolves the intent, so this call exercises the activity's handling of that
		// failure.
		ombra(R.id.browser1).getDownloadListener().onDownloadStart("http://example.com/file.zip", "agente", "", "application/zip", 10);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void indietroTornaNelBrowserVisibileConStoriaPoiChiude() throws Exception {
		avvia();
		// Two history entries make canGoBack true, so back calls goBack once instead of finishing.
		ombra(R.id.browser).pushEntryToHistory(GOOGLE);
		ombra(R.id.browser).pushEntryToHistory("http://example.com/1");
		activity.onBackPressed();
		assertEquals(1, ombra(R.id.browser).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// in navigazione sicura torna indietro browser1, non il browser nascosto
		scegli(R.id.popup_disattivi);
		// browser gets two entries again while hidden, so the final finish cannot be caused by
		// browser lacking history.
		ombra(R.id.browser).pushEntryToHistory("about:blank");
		ombra(R.id.browser1).pushEntryToHistory(GOOGLE);
		ombra(R.id.browser1).pushEntryToHistory("http://example.com/2");
		activity.onBackPressed();
		assertEquals(1, ombra(R.id.browser1).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// browser1's goBack left it with one entry, so back now finishes; browser's goBack count
		// stays at 1, proving the hidden browser is ignored.
		activity.onBackPressed();
		assertEquals(1, ombra(R.id.browser).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eventiDellaPaginaSvuotanoLeCacheDiEntrambi() throws Exception {
		avvia();
		vai("example.com");
		WebView browser = vista(R.id.browser);
		assertFalse(ombra(R.id.browser1).wasClearCacheCalled());
		// A finished page in browser clears the cache of the other WebView too.
		shadowOf(browser).getWebViewClient().onPageFinished(browser, "http://example.com");
		assertTrue(ombra(R.id.browser1).wasClearCacheCalled());

		// A fresh activity resets both shadows' clear flags before the error case.
		avvia();
		WebView browser1 = vista(R.id.browser1);
		shadowOf(browser1).getWebViewClient().onReceivedError(browser1, WebViewClient.ERROR_HOST_LOOKUP, "host sconosciuto", "http://nessuno.invalid");
		assertTrue(ombra(R.id.browser).wasClearCacheCalled());
		assertTrue(ombra(R.id.browser1).wasClearCacheCalled());
	}

	@Test
	public void ilCicloDiVitaPassaAiBrowser() throws Exception {
		// The lifecycle is stepped manually so that each phase can be checked on its own.
		lancia().create().start().resume();
		assertTrue(ombra(R.id.browser).wasOnResumeCalled() && ombra(R.id.browser1).wasOnResumeCalled());
		controllo.pause();
		assertTrue(ombra(R.id.browser).wasOnPauseCalled() && ombra(R.id.browser1).wasOnPauseCalled());
		// The shadows are captured before stop and destroy, so the same WebViews are checked
		// afterwards.
		ShadowWebView browser = ombra(R.id.browser);
		ShadowWebView browser1 = ombra(R.id.browser1);
		controllo.stop().destroy();
		assertTrue(browser.wasDestroyCalled() && browser1.wasDestroyCalled());
	}

	@Test
	public void ilFileSceltoTornaAllaPaginaQuelloAnnullatoNo() throws Exception {
		avvia();
		WebView browser1 = vista(R.id.browser1);
		// A one-slot array lets the lambda store the value it is handed.
		Uri[][] ricevuto = new Uri[1][];
		Uri file = Uri.parse("content://documenti/foto.jpg");
		ShadowActivity ombraActivity = shadowOf(activity);

		shadowOf(browser1).getWebChromeClient().onShowFileChooser(browser1, valore -> ricevuto[0] = valore, null);
		Intent richiesta = ombraActivity.getNextStartedActivityForResult().intent;
		// RESULT_OK with a data Uri delivers an array whose first element is that Uri.
		ombraActivity.receiveResult(richiesta, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, ricevuto[0][0]);

		shadowOf(browser1).getWebChromeClient().onShowFileChooser(browser1, valore -> ricevuto[0] = valore, null);
		richiesta = ombraActivity.getNextStartedActivityForResult().intent;
		// A cancelled chooser delivers null, overwriting the earlier array.
		ombraActivity.receiveResult(richiesta, Activity.RESULT_CANCELED, null);
		assertNull(ricevuto[0]);
	}

	@Test
	public void laPosizioneEAttivaERispostaAllaPagina() throws Exception {
		avvia();
		for (int id : new int[] { R.id.browser, R.id.browser1 }) {
			WebView vista = vista(id);
			// Geolocation is enabled in both WebViews' settings, and the prompt callback is
			// answered with permission granted.
			assertTrue(((RoboWebSettings) vista.getSettings()).getGeolocationEnabled());
			boolean[] concessa = new boolean[1];
			shadowOf(vista).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.com",
					(origine, consenti, ricorda) -> concessa[0] = consenti);
			assertTrue(concessa[0]);
		}
	}
}
