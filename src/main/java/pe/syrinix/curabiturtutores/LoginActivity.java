package pe.syrinix.curabiturtutores;

import android.support.v7.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
