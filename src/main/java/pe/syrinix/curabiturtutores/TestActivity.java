/*
 * Shows a 22-question yes/no psychological test behind a navigation drawer, for a user stored in
 * the local database. onCreate sends the visitor to login when no user is stored. Otherwise it
 * fills the drawer header with name, profile and photo, binds the spinners and question rows, then
 * calls getInfoTest to fetch the user's current result. onResume attaches the save handler, which
 * checks every spinner with validate, encodes the answers and posts them. Both network callbacks
 * show the server message and hide the question rows unless the returned status is 3, while drawer
 * items map to positions that onSetView turns into screen switches or a logout.
 */
package pe.syrinix.curabiturtutores;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pe.syrinix.apis.TestApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Person;
import pe.syrinix.models.Test;
import pe.syrinix.models.User;
import pe.syrinix.pojos.TestPojo;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every view is kept in a field because the asynchronous Retrofit callbacks and the click handler
 * reach them long after onCreate has returned.
 */
public class TestActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Local store of the session user, the person record and the profile flags; read in onCreate,
     * the save handler, the response callbacks and the logout branch.
     */
    private CurabiturDbHelper db;
    private CircleImageView profile_image;
    private TextView lblName, lblProfile;
    /**
     * One spinner per question, sp01 for question 1 through sp22 for question 22, the same order
     * the save handler validates and encodes them.
     */
    private Spinner sp01, sp02, sp03, sp04, sp05, sp06, sp07, sp08, sp09, sp10, sp11, sp12, sp13, sp14, sp15, sp16,
            sp17, sp18, sp19, sp20, sp21, sp22;
    private TextView tvMessage;
    private Button btnGuardar;
    /**
     * Question rows handled as a single group: the response callbacks set each one to GONE
     * together, and nothing in this class makes them visible again once hidden.
     */
    private LinearLayout llA, llB, llC, llD, llE, llF, llG, llH, llI, llJ, llK, llL, llN, llO, llP, llQ, llR, llS,
            llT, llU, llW, llX, llY, llMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Created first because the user check below and every later lookup read through it.
        db = new CurabiturDbHelper(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here since the toolbar was just installed; the home
        // indicator is replaced with a menu icon because onOptionsItemSelected uses that button to
        // open the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        drawerLayout = findViewById(R.id.navigation_drawer_layout);

        navigationView = findViewById(R.id.navigation_view);
        if (navigationView != null) {
            setupNavigationDrawerContent(navigationView);
        }
        setupNavigationDrawerContent(navigationView);
        // Without a stored user the screen leaves for login, and the return stops onCreate before
        // db.getUser and getInfoTest, which both need that user. Calling finish inside onCreate
        // makes Android skip onStart and onResume, so the save handler is never attached to the
        // unbound button.
        if (!db.issetUser()) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }
        // Index 0 is the drawer's first header view, which holds the name, profile and photo
        // widgets.
        View headerView = navigationView.getHeaderView(0);
        User user = db.getUser();
        lblName = headerView.findViewById(R.id.lblName);
        lblProfile = headerView.findViewById(R.id.lblProfile);
        profile_image = headerView.findViewById(R.id.profile_image);
        // Collects pending profile steps from three flags where 0 means not done; the closing line
        // is added only when at least one step was listed. Example: psicologico 0, documents 1,
        // identity 0 yields the test line, the DNI line and then the closing sentence.
        final StringBuilder builder = new StringBuilder();
        if (user.getPsicologico() == 0) {
            builder.append("- Debe realizar su Test Psicológico");
            builder.append("\n");
        }
        if (user.getDocuments() == 0) {
            builder.append("- No ingreso su Titulación");
            builder.append("\n");
        }
        if (user.getIdentity() == 0) {
            builder.append("- No ha ingresado su verificación de DNI");
            builder.append("\n");
        }
        if (!builder.toString().equals("")) {
            builder.append("*Debes actualizar tus datos para continuar");
        }
        lblName.setText(user.getFull_name());
        lblProfile.setText(user.getProfile());
        // Photo source: the server-hosted photo when a person record with a photo path exists,
        // otherwise the Facebook Graph profile picture for the user's Facebook id. Every branch
        // skips both Picasso's memory cache and the network cache, so a newly changed photo shows
        // at once.
        if (db.issetPerson()) {
            Person person = db.getPerson();
            if (person.getUrl_photo() != null) {
                // The URL is the host resource, a slash, then the stored relative photo path.
                Picasso.get()
                        .load(getString(R.string.host) + "/" + person.getUrl_photo())
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .into((CircleImageView) headerView.findViewById(R.id.profile_image));
            } else {
                Picasso.get()
                        .load("https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large")
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        .into((CircleImageView) headerView.findViewById(R.id.profile_image));
            }
        } else {
            Picasso.get()
                    .load("https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large")
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .into((CircleImageView) headerView.findViewById(R.id.profile_image));
        }

        // Bound before getInfoTest runs so the later save handler finds every spinner ready.
        sp01 = (Spinner) findViewById(R.id.sp01);
        sp02 = (Spinner) findViewById(R.id.sp02);
        sp03 = (Spinner) findViewById(R.id.sp03);
        sp04 = (Spinner) findViewById(R.id.sp04);
        sp05 = (Spinner) findViewById(R.id.sp05);
        sp06 = (Spinner) findViewById(R.id.sp06);
        sp07 = (Spinner) findViewById(R.id.sp07);
        sp08 = (Spinner) findViewById(R.id.sp08);
        sp09 = (Spinner) findViewById(R.id.sp09);
        sp10 = (Spinner) findViewById(R.id.sp10);
        sp11 = (Spinner) findViewById(R.id.sp11);
        sp12 = (Spinner) findViewById(R.id.sp12);
        sp13 = (Spinner) findViewById(R.id.sp13);
        sp14 = (Spinner) findViewById(R.id.sp14);
        sp15 = (Spinner) findViewById(R.id.sp15);
        sp16 = (Spinner) findViewById(R.id.sp16);
        sp17 = (Spinner) findViewById(R.id.sp17);
        sp18 = (Spinner) findViewById(R.id.sp18);
        sp19 = (Spinner) findViewById(R.id.sp19);
        sp20 = (Spinner) findViewById(R.id.sp20);
        sp21 = (Spinner) findViewById(R.id.sp21);
        sp22 = (Spinner) findViewById(R.id.sp22);

        // The message area and save button are bound here; the result callbacks write into
        // tvMessage.
        llMessage = (LinearLayout) findViewById(R.id.llMessage);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnGuardar = (Button) findViewById(R.id.btnGuardar);

        // Rows must be bound before getInfoTest is called, because its callback may hide them.
        llA = (LinearLayout) findViewById(R.id.llA);
        llB = (LinearLayout) findViewById(R.id.llB);
        llC = (LinearLayout) findViewById(R.id.llC);
        llD = (LinearLayout) findViewById(R.id.llD);
        llE = (LinearLayout) findViewById(R.id.llE);
        llF = (LinearLayout) findViewById(R.id.llF);
        llG = (LinearLayout) findViewById(R.id.llG);
        llH = (LinearLayout) findViewById(R.id.llH);
        llI = (LinearLayout) findViewById(R.id.llI);
        llJ = (LinearLayout) findViewById(R.id.llJ);
        llK = (LinearLayout) findViewById(R.id.llK);
        llL = (LinearLayout) findViewById(R.id.llL);
        llN = (LinearLayout) findViewById(R.id.llN);
        llO = (LinearLayout) findViewById(R.id.llO);
        llP = (LinearLayout) findViewById(R.id.llP);
        llQ = (LinearLayout) findViewById(R.id.llQ);
        llR = (LinearLayout) findViewById(R.id.llR);
        llS = (LinearLayout) findViewById(R.id.llS);
        llT = (LinearLayout) findViewById(R.id.llT);
        llU = (LinearLayout) findViewById(R.id.llU);
        llW = (LinearLayout) findViewById(R.id.llW);
        llX = (LinearLayout) findViewById(R.id.llX);
        llY = (LinearLayout) findViewById(R.id.llY);

        // Runs asynchronously; Retrofit on Android delivers enqueue callbacks on the main thread,
        // which is why they can update views directly.
        getInfoTest();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attached in onResume, so each resume installs a fresh listener; setOnClickListener keeps
        // only the latest one.
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each unanswered question gets its own toast, in question order, and then nothing
                // is sent.
                boolean answered = validate(sp01, "Pregunta 1");
                // The non-short-circuit &= keeps calling validate after a false result, which is
                // what lets every later question still be checked and reported.
                answered &= validate(sp02, "Pregunta 2");
                answered &= validate(sp03, "Pregunta 3");
                answered &= validate(sp04, "Pregunta 4");
                answered &= validate(sp05, "Pregunta 5");
                answered &= validate(sp06, "Pregunta 6");
                answered &= validate(sp07, "Pregunta 7");
                answered &= validate(sp08, "Pregunta 8");
                answered &= validate(sp09, "Pregunta 9");
                answered &= validate(sp10, "Pregunta 10");
                answered &= validate(sp11, "Pregunta 11");
                answered &= validate(sp12, "Pregunta 12");
                answered &= validate(sp13, "Pregunta 13");
                answered &= validate(sp14, "Pregunta 14");
                answered &= validate(sp15, "Pregunta 15");
                answered &= validate(sp16, "Pregunta 16");
                answered &= validate(sp17, "Pregunta 17");
                answered &= validate(sp18, "Pregunta 18");
                answered &= validate(sp19, "Pregunta 19");
                answered &= validate(sp20, "Pregunta 20");
                answered &= validate(sp21, "Pregunta 21");
                answered &= validate(sp22, "Pregunta 22");
                if (!answered) {
                    return;
                }

                // Each answer becomes one of two codes unique to its question. Question n sends
                // 2n-1 for "SI" and 2n for "NO". For example, question 5 sends 9 or 10 and
                // question 22 sends 43 or 44, so the codes alone identify both the question and
                // the answer.
                int pregunta01 = sp01.getSelectedItem().toString().equals("SI") ? 1 : 2;
                int pregunta02 = sp02.getSelectedItem().toString().equals("SI") ? 3 : 4;
                int pregunta03 = sp03.getSelectedItem().toString().equals("SI") ? 5 : 6;
                int pregunta04 = sp04.getSelectedItem().toString().equals("SI") ? 7 : 8;
                int pregunta05 = sp05.getSelectedItem().toString().equals("SI") ? 9 : 10;
                int pregunta06 = sp06.getSelectedItem().toString().equals("SI") ? 11 : 12;
                int pregunta07 = sp07.getSelectedItem().toString().equals("SI") ? 13 : 14;
                int pregunta08 = sp08.getSelectedItem().toString().equals("SI") ? 15 : 16;
                int pregunta09 = sp09.getSelectedItem().toString().equals("SI") ? 17 : 18;
                int pregunta10 = sp10.getSelectedItem().toString().equals("SI") ? 19 : 20;
                int pregunta11 = sp11.getSelectedItem().toString().equals("SI") ? 21 : 22;
                int pregunta12 = sp12.getSelectedItem().toString().equals("SI") ? 23 : 24;
                int pregunta13 = sp13.getSelectedItem().toString().equals("SI") ? 25 : 26;
                int pregunta14 = sp14.getSelectedItem().toString().equals("SI") ? 27 : 28;
                int pregunta15 = sp15.getSelectedItem().toString().equals("SI") ? 29 : 30;
                int pregunta16 = sp16.getSelectedItem().toString().equals("SI") ? 31 : 32;
                int pregunta17 = sp17.getSelectedItem().toString().equals("SI") ? 33 : 34;
                int pregunta18 = sp18.getSelectedItem().toString().equals("SI") ? 35 : 36;
                int pregunta19 = sp19.getSelectedItem().toString().equals("SI") ? 37 : 38;
                int pregunta20 = sp20.getSelectedItem().toString().equals("SI") ? 39 : 40;
                int pregunta21 = sp21.getSelectedItem().toString().equals("SI") ? 41 : 42;
                int pregunta22 = sp22.getSelectedItem().toString().equals("SI") ? 43 : 44;

                // The client is rebuilt on every tap, and the user is read now, so the token in
                // the Authorization header is whatever the database holds at that moment; u is
                // final so the anonymous interceptor can capture it.
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                final User u = db.getUser();
                httpClient.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Content-Type", "application/json")
                                .header("Authorization", "Bearer " + u.getToken())
                                .method(original.method(), original.body());

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });
                OkHttpClient client = httpClient.build();
                // The base URL comes from the host string resource, and Gson converts the JSON
                // response into TestPojo.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.host))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();


                TestApi api = retrofit.create(TestApi.class);
                // Sends the user id followed by the 22 codes in question order.
                Call<TestPojo> call = api.psicoAdd(
                        u.getId(),
                        pregunta01,
                        pregunta02,
                        pregunta03,
                        pregunta04,
                        pregunta05,
                        pregunta06,
                        pregunta07,
                        pregunta08,
                        pregunta09,
                        pregunta10,
                        pregunta11,
                        pregunta12,
                        pregunta13,
                        pregunta14,
                        pregunta15,
                        pregunta16,
                        pregunta17,
                        pregunta18,
                        pregunta19,
                        pregunta20,
                        pregunta21,
                        pregunta22
                );
                call.enqueue(new retrofit2.Callback<TestPojo>() {
                    @Override
                    public void onResponse(Call<TestPojo> call, retrofit2.Response<TestPojo> response) {
                        // On success the psychological flag is set to 1 for the current user, the
                        // same flag onCreate reads as 0 for a pending test, before the body is
                        // read. The body is dereferenced without a null check, so a successful
                        // response is expected to carry a test object.
                        if (response.isSuccessful()) {
                            User us = db.getUser();
                            db.updatePsicologico(1, us.getId());
                            Test test = response.body().getTest();
                            tvMessage.setText(test.getMessage());
                            // Status 3 keeps the question rows visible so the test can still be
                            // answered; any other status hides every row, leaving only the
                            // message.
                            if (test.getStatus() != 3) {
                                llA.setVisibility(View.GONE);
                                llB.setVisibility(View.GONE);
                                llC.setVisibility(View.GONE);
                                llD.setVisibility(View.GONE);
                                llE.setVisibility(View.GONE);
                                llF.setVisibility(View.GONE);
                                llG.setVisibility(View.GONE);
                                llH.setVisibility(View.GONE);
                                llI.setVisibility(View.GONE);
                                llJ.setVisibility(View.GONE);
                                llK.setVisibility(View.GONE);
                                llL.setVisibility(View.GONE);
                                llN.setVisibility(View.GONE);
                                llO.setVisibility(View.GONE);
                                llP.setVisibility(View.GONE);
                                llQ.setVisibility(View.GONE);
                                llR.setVisibility(View.GONE);
                                llS.setVisibility(View.GONE);
                                llT.setVisibility(View.GONE);
                                llU.setVisibility(View.GONE);
                                llW.setVisibility(View.GONE);
                                llX.setVisibility(View.GONE);
                                llY.setVisibility(View.GONE);
                            }
                            tvMessage.setText(test.getMessage());
                        } else {
                            // Only a 404 is read: its error body is parsed as JSON and the "error"
                            // string is toasted. Other error codes show nothing, and a body that
                            // is not JSON, lacks the key or cannot be read only prints a stack
                            // trace.
                            if (response.code() == 404) {
                                try {
                                    JSONObject jObjError = new JSONObject(response.errorBody().string());
                                    String string = jObjError.getString("error");
                                    Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TestPojo> call, Throwable t) {
                        // String.valueOf turns a null exception message into the text "null", so
                        // the log call always receives a string.
                        Log.i("onFailure", String.valueOf(t.getMessage()));
                        // Any transport failure, whatever its cause, is reported with the same
                        // no-internet message.
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
                    }
                });


            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu appear in the toolbar.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button carries the menu icon set in onCreate, so it opens the drawer from the
        // start edge instead of navigating up; other items fall through to the default handling.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each known drawer item is checked, the drawer closed, and a position passed to onSetView; an
     * unknown id still returns true and does nothing.
     */
    private void setupNavigationDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The default 1 is the position the test item uses, so choosing that item reopens
                // this screen. Example: the report item sets 0 and onSetView starts
                // ReportActivity, while the test item keeps 1 and starts a new TestActivity.
                int position = 1;
                switch (item.getItemId()) {
                    case R.id.item_navigation_drawer_report:
                        position = 0;
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                    case R.id.item_navigation_drawer_test:
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                    case R.id.item_navigation_drawer_class:
                        position = 2;
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                    case R.id.item_navigation_drawer_sent_sms:
                        position = 3;
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                    case R.id.item_navigation_drawer_history:
                        position = 4;
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                    case R.id.item_navigation_drawer_settings:
                        position = 5;
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                    case R.id.item_navigation_help:
                        position = 6;
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                    case R.id.item_navigation_drawer_end_app:
                        position = 7;
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                    case R.id.item_navigation_drawer_ad:
                        position = 8;
                        item.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(position);
                        return true;
                }
                return true;
            }
        });
    }

    /**
     * Each position starts a screen and finishes this one so the back stack does not grow: 0
     * report, 1 a new test screen, 2 horaries, 3 messages, 4 history, 5 settings, 6 help, 8 home.
     * Position 7 logs out, and any other value does nothing.
     */
    private void onSetView(int position) {
        switch (position) {
            case 1:
                startActivity(new Intent(getApplicationContext(), TestActivity.class));
                finish();
                break;
            case 2:
                startActivity(new Intent(getApplicationContext(), HorariesActivity.class));
                finish();
                break;
            case 3:
                startActivity(new Intent(getApplicationContext(), MessagesActivity.class));
                finish();
                break;
            case 4:
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
                finish();
                break;
            case 5:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                finish();
                break;
            case 6:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                finish();
                break;
            case 0:
                startActivity(new Intent(getApplicationContext(), ReportActivity.class));
                finish();
                break;
            case 8:
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
                break;
            case 7:
                // Logout proceeds only when the local session is deleted; then the Facebook login
                // and current access token are cleared before the login screen opens. If deletion
                // fails, the user stays on this screen with nothing changed.
                if (db.deleteSesion()) {
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null);
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * "Elegir" is the placeholder entry. For it this method shows a toast naming the question and
     * returns false; for an answer it returns true.
     */
    private boolean validate(Spinner sp, String pregunta) {
        // The placeholder must match "Elegir" exactly in the selected item's string form; any
        // other entry counts as an answer.
        if (sp.getSelectedItem().toString().equals("Elegir")) {
            Toast.makeText(getApplicationContext(), "Debe seleccionar un item en la " + pregunta, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fetches the stored result for the current user with the same client setup as the save
     * handler: a fresh client whose interceptor adds the JSON content type and the bearer token
     * read from the database.
     */
    private void getInfoTest() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        final User u = db.getUser();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + u.getToken())
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();


        TestApi api = retrofit.create(TestApi.class);
        // Only the user id is sent; the server decides the status and message.
        Call<TestPojo> call = api.psicoResults(u.getId());
        call.enqueue(new retrofit2.Callback<TestPojo>() {
            @Override
            public void onResponse(Call<TestPojo> call, retrofit2.Response<TestPojo> response) {
                // Unlike the save path, a successful read leaves the local psychological flag
                // untouched and only updates the screen.
                if (response.isSuccessful()) {
                    Test test = response.body().getTest();
                    tvMessage.setText(test.getMessage());
                    if (test.getStatus() != 3) {
                        llA.setVisibility(View.GONE);
                        llB.setVisibility(View.GONE);
                        llC.setVisibility(View.GONE);
                        llD.setVisibility(View.GONE);
                        llE.setVisibility(View.GONE);
                        llF.setVisibility(View.GONE);
                        llG.setVisibility(View.GONE);
                        llH.setVisibility(View.GONE);
                        llI.setVisibility(View.GONE);
                        llJ.setVisibility(View.GONE);
                        llK.setVisibility(View.GONE);
                        llL.setVisibility(View.GONE);
                        llN.setVisibility(View.GONE);
                        llO.setVisibility(View.GONE);
                        llP.setVisibility(View.GONE);
                        llQ.setVisibility(View.GONE);
                        llR.setVisibility(View.GONE);
                        llS.setVisibility(View.GONE);
                        llT.setVisibility(View.GONE);
                        llU.setVisibility(View.GONE);
                        llW.setVisibility(View.GONE);
                        llX.setVisibility(View.GONE);
                        llY.setVisibility(View.GONE);
                    }
                    tvMessage.setText(test.getMessage());
                } else {
                    // Same handling as the save path: only a 404 with a JSON "error" field shows a
                    // toast, and parse or read failures are printed.
                    if (response.code() == 404) {
                        try {
                            JSONObject jObjError = new JSONObject(response.errorBody().string());
                            String string = jObjError.getString("error");
                            Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TestPojo> call, Throwable t) {
                // The failure is logged under the onFailure tag and the user sees the generic
                // no-internet toast.
                Log.i("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the text in builder in a modal dialog that cannot be dismissed by back or an outside
     * tap, so one of the two buttons must be chosen.
     */
    private void validation(StringBuilder builder) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Mensaje!");
        alertDialogBuilder.setMessage(builder.toString());
        alertDialogBuilder.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // CONTINUAR finishes this activity, moves the task to the background, then
                // System.exit(0) ends the whole process rather than just this screen.
                TestActivity.this.finish();
                moveTaskToBack(true);
                System.exit(0);
            }
        });
        alertDialogBuilder.setNegativeButton("ACTUALIZAR MIS DATOS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ACTUALIZAR MIS DATOS opens the settings screen and finishes this one, so back
                // does not return here.
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


}
