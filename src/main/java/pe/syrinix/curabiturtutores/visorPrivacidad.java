/*
 * Opens a screen whose WebView loads the page at the url field as soon as the activity is created.
 */
package pe.syrinix.curabiturtutores;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class visorPrivacidad extends AppCompatActivity {
    String url ="http://portal.example/documents/PolíticaPrivacidad.htm";
    String pdf ="http://portal.example/documents/PolíticaPrivacidad.pdf";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor_privacidad);

        webView = (WebView) findViewById(R.id.visorPrivacidad);
        // Setting a plain WebViewClient keeps link clicks loading inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
