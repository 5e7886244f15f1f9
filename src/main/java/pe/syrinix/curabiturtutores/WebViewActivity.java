/*
 * Displays one web page in a WebView, loading the address given in the launching intent's "URL"
 * string extra.
 */
package pe.syrinix.curabiturtutores;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class WebViewActivity extends AppCompatActivity {
    private WebView wvPage;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        wvPage = (WebView) findViewById(R.id.wvPage);

        // getString returns null when the key is absent.
        String url = getIntent().getExtras().getString("URL");

        wvPage.loadUrl(url);
    }
}
