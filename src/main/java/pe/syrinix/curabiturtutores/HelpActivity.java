package pe.syrinix.curabiturtutores;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Help: opens the terms and conditions, the privacy policy and the help page.
 */
public class HelpActivity extends DrawerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!setupDrawer(R.layout.activity_help)) {
            return;
        }
        findViewById(R.id.btnTyC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), visorTyC.class));
            }
        });
        findViewById(R.id.btnPrivacidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), visorPrivacidad.class));
            }
        });
        findViewById(R.id.btnAyuda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent help = new Intent(getApplicationContext(), WebViewActivity.class);
                help.putExtra("URL", getString(R.string.url_help));
                startActivity(help);
            }
        });
    }
}
