package pe.syrinix.curabiturtutores;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import de.hdodenhof.circleimageview.CircleImageView;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Person;
import pe.syrinix.models.User;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The drawer screens added after the first ones (reports, settings, help): the same toolbar,
 * drawer, header, session check and pending-requirements dialog as HomeActivity.
 */
public abstract class DrawerActivity extends AppCompatActivity {

    protected CurabiturDbHelper db;
    protected DrawerLayout drawerLayout;

    /**
     * Shows layout with its drawer. Without a stored session it opens LoginActivity, finishes and
     * returns false.
     */
    protected boolean setupDrawer(int layout) {
        setContentView(layout);
        db = new CurabiturDbHelper(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        drawerLayout = findViewById(R.id.navigation_drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                drawerLayout.closeDrawer(GravityCompat.START);
                onSetView(menuItem.getItemId());
                return true;
            }
        });

        if (!db.issetUser()) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return false;
        }
        showHeader();

        User user = db.getUser();
        StringBuilder msgs = new StringBuilder();
        if (user.getPsicologico() == 0) {
            msgs.append("- Debe realizar su Test Psicológico\n");
        }
        if (user.getDocuments() == 0) {
            msgs.append("- No ingreso su Titulación\n");
        }
        if (user.getIdentity() == 0) {
            msgs.append("- No ha ingresado su verificación de DNI\n");
        }
        if (msgs.length() > 0 && !(this instanceof SettingsActivity)) {
            validation(msgs.append("*Debes actualizar tus datos para continuar"));
        }
        return true;
    }

    /** The stored user's name, profile and photo in the drawer's header. */
    protected void showHeader() {
        View header = ((NavigationView) findViewById(R.id.navigation_view)).getHeaderView(0);
        User user = db.getUser();
        ((TextView) header.findViewById(R.id.lblName)).setText(user.getFull_name());
        ((TextView) header.findViewById(R.id.lblProfile)).setText(user.getProfile());
        Person person = db.issetPerson() ? db.getPerson() : null;
        String photo = person != null && person.getUrl_photo() != null
                ? getString(R.string.host) + "/" + person.getUrl_photo()
                : "https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large";
        Picasso.get()
                .load(photo)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into((CircleImageView) header.findViewById(R.id.profile_image));
    }

    /** A Retrofit for the API whose calls carry the stored user's token. */
    protected Retrofit api() {
        final User user = db.getUser();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                return chain.proceed(original.newBuilder()
                        .header("Authorization", "Bearer " + user.getToken())
                        .build());
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the drawer item's screen in place of this one; "end app" ends the session first. */
    private void onSetView(int item) {
        Class<?> screen;
        switch (item) {
            case R.id.item_navigation_drawer_report:
                screen = ReportActivity.class;
                break;
            case R.id.item_navigation_drawer_test:
                screen = TestActivity.class;
                break;
            case R.id.item_navigation_drawer_class:
                screen = HorariesActivity.class;
                break;
            case R.id.item_navigation_drawer_sent_sms:
                screen = MessagesActivity.class;
                break;
            case R.id.item_navigation_drawer_history:
                screen = HistoryActivity.class;
                break;
            case R.id.item_navigation_drawer_settings:
                screen = SettingsActivity.class;
                break;
            case R.id.item_navigation_help:
                screen = HelpActivity.class;
                break;
            case R.id.item_navigation_drawer_end_app:
                if (!db.deleteSesion()) {
                    return;
                }
                LoginManager.getInstance().logOut();
                AccessToken.setCurrentAccessToken(null);
                screen = LoginActivity.class;
                break;
            default:
                screen = HomeActivity.class;
        }
        startActivity(new Intent(getApplicationContext(), screen));
        finish();
    }

    /** The pending-requirements dialog of the other drawer screens. */
    private void validation(StringBuilder msgs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Mensaje!");
        builder.setMessage(msgs.toString());
        builder.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                moveTaskToBack(true);
                System.exit(0);
            }
        });
        builder.setNegativeButton("ACTUALIZAR MIS DATOS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
            }
        });
        builder.create().show();
    }
}
