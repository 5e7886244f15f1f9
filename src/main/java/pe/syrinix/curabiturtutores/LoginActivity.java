package pe.syrinix.curabiturtutores;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pe.syrinix.apis.AuthApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.pojos.UserPojo;
import pe.syrinix.utils.ApiCallback;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Sign-in with e-mail and password, password recovery and registration as a tutor. Every screen
 * sends a person without a stored session here; a successful sign-in or registration stores the
 * session and opens HomeActivity.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText txtEmail, txtPassword;
    private CurabiturDbHelper db;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        db = new CurabiturDbHelper(getApplicationContext());
        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = txtEmail.getText().toString().trim();
                String password = txtPassword.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Ingrese su correo y su contraseña", Toast.LENGTH_SHORT).show();
                } else {
                    api().login(email, password).enqueue(new SessionCallback());
                }
            }
        });
        findViewById(R.id.btnRecuperar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = txtEmail.getText().toString().trim();
                if (email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Ingrese su correo", Toast.LENGTH_SHORT).show();
                } else {
                    api().recuperar(email).enqueue(new ApiCallback<UserPojo>(LoginActivity.this) {
                        @Override
                        public void onSuccess(UserPojo body) {
                            Toast.makeText(getApplicationContext(), body.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        findViewById(R.id.btnRegistrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private AuthApi api() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(AuthApi.class);
    }

    /** Stores the signed-in (or just registered) tutor and opens HomeActivity. */
    private class SessionCallback extends ApiCallback<UserPojo> {
        SessionCallback() {
            super(LoginActivity.this);
        }

        @Override
        public void onSuccess(UserPojo body) {
            db.addUser(body.getUser());
            if (body.getPerson() != null) {
                db.addPerson(body.getPerson());
            }
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
    }

    /** The registration form, in a dialog over this screen, with the terms and the privacy policy. */
    private void register() {
        final Dialog custom = new Dialog(LoginActivity.this);
        custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom.setContentView(R.layout.dialog_register);
        custom.findViewById(R.id.btnTyC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), visorTyC.class));
            }
        });
        custom.findViewById(R.id.btnPrivacidad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), visorPrivacidad.class));
            }
        });
        Button btnGuardar = custom.findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = text(custom, R.id.txtFirstName);
                String lastName = text(custom, R.id.txtLastName);
                String email = text(custom, R.id.txtEmail);
                String password = text(custom, R.id.txtPassword);
                if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Complete sus nombres, apellidos, correo y contraseña", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An e-mail sign-up: no Facebook or profile id, and the city goes by its name only.
                api().register(null, null, firstName, lastName, text(custom, R.id.txtPhone),
                        text(custom, R.id.txtAddress), text(custom, R.id.txtCity), null, null, email,
                        password, text(custom, R.id.txtConfirm), 1).enqueue(new SessionCallback());
            }
        });
        custom.show();
    }

    private static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString().trim();
    }
}
