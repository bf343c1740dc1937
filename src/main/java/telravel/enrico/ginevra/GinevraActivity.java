package telravel.enrico.ginevra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import im.delight.android.webview.AdvancedWebView;

import java.util.Date;

public class GinevraActivity extends Activity implements AdvancedWebView.Listener{
	
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	
	private static final boolean AUTO_HIDE = true;
	private static final boolean TOGGLE_ON_CLICK = true;
	private static final int HIDER_FLAGS = 6;
	Date date = new Date();
	private AdvancedWebView browser;
	private AdvancedWebView browser1;
	boolean popup;
	
	private LinearLayout schermata;
	LinearLayout layout1;
	
	private EditText barraUrl;
	private ImageButton go;
	
	ImageView coccinella;
	TextView titolo_Menu;
	
	private RadioGroup menu_popup;
	private RadioButton menu_button;

	private Button conferma;
	private Button menu;
	
	FrameLayout schermata1;
	FrameLayout FrameLayoutBrowser1;
	FrameLayout FrameLayoutMenu;
	
	LinearLayout LinearLayoutMenu;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ginevra);
		
		popup = true;
		
		menu = (Button)findViewById(R.id.menu);
		
		FrameLayoutMenu = (FrameLayout)findViewById(R.id.FrameLayoutMenu);
		FrameLayoutBrowser1 = (FrameLayout)findViewById(R.id.FrameLayoutBrowser1);
		FrameLayoutBrowser1.setVisibility(View.INVISIBLE);
		
		LinearLayoutMenu = (LinearLayout)findViewById(R.id.LinearLayoutMenu);
		
		titolo_Menu = (TextView)findViewById(R.id.titolo_Menu);
		
		menu_popup = (RadioGroup)findViewById(R.id.menu_popup);
		menu_popup.check(R.id.popup_attivi);
		
		conferma = (Button)findViewById(R.id.conferma);
		
		coccinella = (ImageView)findViewById(R.id.imageView_coccinella);
		
		schermata1 = (FrameLayout)findViewById(R.id.schermata1);
		schermata1.setVerticalScrollBarEnabled(true);
		schermata1.setHorizontalScrollBarEnabled(true);
		
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		
		schermata = (LinearLayout)findViewById(R.id.schermata);
		schermata.setVerticalScrollBarEnabled(true);
		schermata.setHorizontalScrollBarEnabled(true);
		
		barraUrl = (EditText)findViewById(R.id.barraUrl);
		// specifico il tipo di testo del campo barraUrl come testo web, con il tasto "fatto" sulla tastiera
		barraUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
		barraUrl.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		go = (ImageButton)findViewById(R.id.go);
		
		browser = (AdvancedWebView)findViewById(R.id.browser);
		// abilita javascript
		browser.getSettings().setJavaScriptEnabled(true);
		// abilita lo zoom e gli zoom controls
		browser.getSettings().setSupportZoom(true);
		browser.getSettings().setBuiltInZoomControls(true);
		// abilita l'accesso a file in memoria (locale) sdcard ecc ecc...
		browser.getSettings().setAllowFileAccess(true);
		browser.setGeolocationEnabled(true);
		browser.isInEditMode();

		
		browser1 = (AdvancedWebView)findViewById(R.id.browser1);
		// abilita javascript
		browser1.getSettings().setJavaScriptEnabled(true);
		// abilita lo scripting per popup window, spesso necessario con finestre come paypal, fb ecc...
		browser1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// abilito il caricamento automatico delle immagini
		browser1.getSettings().setLoadsImagesAutomatically(true);
		// abilita il browser a rispondere allo zoom
		browser1.getSettings().setSupportZoom(true);
		// abilita gli zoom controls
		browser1.getSettings().setBuiltInZoomControls(true);
		// abilita l'accesso a file in memoria (locale) sdcard ecc ecc...
		browser1.getSettings().setAllowFileAccess(true);
		// abilita il supporto a finestre multiple
		browser1.getSettings().setSupportMultipleWindows(true);
		browser1.setVerticalScrollBarEnabled(true);
		browser1.setHorizontalScrollBarEnabled(true);
		browser1.setGeolocationEnabled(true);
		browser1.isInEditMode();
		
		
		
		
		// scarica il file con il DownloadManager, usando come nome il timestamp di creazione dell'activity
		browser.setDownloadListener(new DownloadListener() {
		long timestamp = date.getTime();
	    String nome_File = Long.toString(timestamp);			
			
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// salva nella cartella pubblica dei download
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nome_File);
		// accoda la richiesta al DownloadManager
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		dm.enqueue(request);
		}
		});
		
		
		
		// sostituisce il listener precedente: apre il download con un'app esterna
		browser.setDownloadListener(new DownloadListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent d = new Intent(Intent.ACTION_VIEW);
		d.setData(Uri.parse(url));
		try {
		startActivity(d);
		}
		// nessuna app apre questo file: il download resta senza seguito
		catch (ActivityNotFoundException e) {
		}
		}
		});
		
		
		// scarica il file con il DownloadManager, usando come nome il timestamp di creazione dell'activity
		browser1.setDownloadListener(new DownloadListener() {
		long timestamp = date.getTime();
	    String nome_File = Long.toString(timestamp);			
			
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {		
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// salva nella cartella pubblica dei download
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nome_File);
		// accoda la richiesta al DownloadManager
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		dm.enqueue(request);
		}
		});
		
		
		
		// sostituisce il listener precedente: apre il download con un'app esterna
		browser1.setDownloadListener(new DownloadListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent d = new Intent(Intent.ACTION_VIEW);
		d.setData(Uri.parse(url));
		try {
		startActivity(d);
		}
		// nessuna app apre questo file: il download resta senza seguito
		catch (ActivityNotFoundException e) {
		}
		}
		});
		

		browser.setListener(this, this);
		
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// un file locale lo lascia al WebView, che lo nega alle pagine remote
				if (url.startsWith("file:")) { return false; }
				view.loadUrl(url);
				return true;
			}
		});

		browser.loadUrl("http://www.google.it/");
		
		
		
		browser1.setListener(this, this);
		
		browser1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// un file locale lo lascia al WebView, che lo nega alle pagine remote
				if (url.startsWith("file:")) { return false; }
				view.loadUrl(url);
				return true;
			}
		});

		browser1.loadUrl("http://www.google.it/");
		
		    // un riferimento automatico alla barraurl 
		    barraUrl.setText("http://www.google.it/");

        // il bottone go carica nel browser attivo la pagina scritta in barraUrl
        go.setOnClickListener(new View.OnClickListener()
        	{@Override
            public void onClick(View v)
        	    {String pagina = barraUrl.getText().toString();
        	
        	    if (GinevraActivity.this.popup) // popup attivi: usa browser
        	    {
        	    	GinevraActivity.this.browser.loadUrl("about:blank");
        	    	GinevraActivity.this.browser.clearCache(true);
        	    	GinevraActivity.this.browser.clearHistory();
        	    	GinevraActivity.this.browser.setWebViewClient(new WebViewClient() {
        				@Override
        				public boolean shouldOverrideUrlLoading(WebView view, String url) {
        					// un file locale lo lascia al WebView, che lo nega alle pagine remote
        					if (url.startsWith("file:")) { return false; }
        					view.loadUrl(url);
        					GinevraActivity.this.barraUrl.setText(url);
        					return true;
        				}
        			});
        	    	if(pagina.matches("(?i)https?://.*"))
        	        {GinevraActivity.this.browser.loadUrl(pagina);
        	        }
        	    else
        	    	{GinevraActivity.this.barraUrl.setText("http://" + pagina);
        	         GinevraActivity.this.browser.loadUrl("http://" + pagina);
        	    	}
                                 
        	    }
        	    else if (!GinevraActivity.this.popup) // popup disattivi: usa browser1
        	         {
        	    	    GinevraActivity.this.browser1.loadUrl("about:blank");
        	    	    GinevraActivity.this.browser1.clearCache(true);
        	    	    GinevraActivity.this.browser1.clearHistory();
        	    	    GinevraActivity.this.browser1.setWebViewClient(new WebViewClient() {
        	    				@Override
        	    				public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	    					// un file locale lo lascia al WebView, che lo nega alle pagine remote
        	    					if (url.startsWith("file:")) { return false; }
        	    					view.loadUrl(url);
        	    					GinevraActivity.this.barraUrl.setText(url);
        	    					return true;
        	    				}
        	    			});
        	    	    if(pagina.matches("(?i)https?://.*"))
        	        	{GinevraActivity.this.browser1.loadUrl(pagina);
        	        	}
        	    	    else {
        	    	    	GinevraActivity.this.barraUrl.setText("http://" + pagina);
				         GinevraActivity.this.browser1.loadUrl("http://" + pagina);}
        	         }      
        	    
        	 
        	    }});
 
        // il bottone menu mostra il menu dei popup
        menu.setOnClickListener(new View.OnClickListener()
        {@Override
        public void onClick(View v)
        {
        schermata.setVisibility(View.INVISIBLE);
        FrameLayoutBrowser1.setVisibility(View.INVISIBLE);
         
        FrameLayoutMenu.setVisibility(View.VISIBLE);
        }
        });
        
        conferma.setOnClickListener(new View.OnClickListener()
        {@Override
        public void onClick(View v)
        {//get selected radio button from radioGroup
		int selectedId = menu_popup.getCheckedRadioButtonId();
		// find the radiobutton by returned id
		menu_button = (RadioButton) findViewById(selectedId);
		 
		if((menu_button.getText().toString()).equals("Attiva Popup (navigazione standard)"))
		{
			popup = true;
		    browser1.stopLoading();
		    browser1.loadUrl("about:blank");
		    browser.setVisibility(View.VISIBLE);
	        browser.loadUrl(barraUrl.getText().toString());
		    FrameLayoutBrowser1.setVisibility(View.INVISIBLE);
		    browser1.setVisibility(View.INVISIBLE);
		}
		else {
			if((menu_button.getText().toString()).equals("Disattiva Popup (navigazione sicura)"))
			{
			popup = false;
			 browser.stopLoading();
			 browser.loadUrl("about:blank");
		     browser.setVisibility(View.INVISIBLE);
		     browser1.setVisibility(View.VISIBLE);
		     browser1.loadUrl(barraUrl.getText().toString());
		     FrameLayoutBrowser1.setVisibility(View.VISIBLE);
			}
			}
		schermata.setVisibility(View.VISIBLE);
        FrameLayoutMenu.setVisibility(View.INVISIBLE);
        
        }
        });
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
				   browser.onResume();
				   browser1.onResume();
	}

@SuppressLint("NewApi")
@Override
public void onPause() {
		browser.onPause();
		browser1.onPause();
	    super.onPause();
}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		browser.onDestroy();
		browser1.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		browser.onActivityResult(requestCode, resultCode, intent);
		browser1.onActivityResult(requestCode, resultCode, intent);		
	}

	@Override
	public void onBackPressed() {
		if (popup ? browser.onBackPressed() : browser1.onBackPressed())
		
		{  
			super.onBackPressed();
				
		}
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon)
	{
		
	}
	
	@Override
	public void onPageFinished(String url)
	{
		browser.clearCache(true);
		browser1.clearCache(true);
		
	} 
    
	@Override
	public void onPageError(int errorCode, String description, String failingUrl) 
	{	
	browser.clearCache(true);
    browser1.clearCache(true);		
	} 
	
	@Override
	public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) 
	{

		
	}

	@Override
	public void onExternalPageRequest(String url) 
	{

	}

}
