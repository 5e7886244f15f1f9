/*
 * Shows a tutor's home screen after a login check, then loads two sets of collection data from the
 * server and lets a side drawer open other screens. onCreate checks the local database for a
 * stored user, sending the user to LoginActivity when none is stored, and otherwise fills the
 * drawer header with the user's name, profile and photo. It then calls loadReports and loadClass,
 * and each builds its own Retrofit client that sends the stored token as a Bearer header.
 * loadReports writes the week's total amount and hours into two text views, and loadClass fills
 * the list with the current month's history. Drawer items go through onSetView, which opens the
 * chosen screen and usually finishes this one.
 */
package pe.syrinix.curabiturtutores;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pe.syrinix.adapters.ReportAdapter;
import pe.syrinix.apis.CollectionApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Collection;
import pe.syrinix.models.Person;
import pe.syrinix.models.User;
import pe.syrinix.pojos.CollectionPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView lblName, lblProfile;
    private CircleImageView profile_image;
    private RecyclerView rvClass;
    private TextView tvAmount, tvHours;
    /**
     * Local database helper, created first in onCreate because the session check, header data,
     * logout and both network calls read the stored user or person from it.
     */
    private CurabiturDbHelper db;
    private ReportAdapter adapter;
    /**
     * Backing list for the RecyclerView adapter; loadClass fills it from the response, and both
     * loaders clear it when they start.
     */
    private ArrayList<Collection> mCollection = new ArrayList<>();
    /**
     * Selection list handed to ReportAdapter; nothing in this class adds to it, so any selection
     * state is kept by the adapter.
     */
    private ArrayList<Collection> selecteds = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        db = new CurabiturDbHelper(getApplicationContext());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The home-as-up button shows a menu icon and, through onOptionsItemSelected, opens the
        // drawer rather than going back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        drawerLayout = findViewById(R.id.navigation_drawer_layout);

        navigationView = findViewById(R.id.navigation_view);
        if(navigationView != null)
        {
            setupNavigationDrawerContent(navigationView);
        }
        setupNavigationDrawerContent(navigationView);

        /*Verificando sesion de usuario*/
        if(!db.issetUser())
        {
            // No stored user means no session, so login is shown and onCreate returns before any
            // header view or user field is touched, since db.getUser() would have nothing to
            // return.
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }
        /*Accediendo a valores de cabecera*/
        View header = navigationView.getHeaderView(0);
        // One user record feeds the pending-data dialog, the header labels and the fallback photo
        // URL below.
        User user = db.getUser();
        lblName = header.findViewById(R.id.lblName);
        lblProfile = header.findViewById(R.id.lblProfile);
        profile_image = header.findViewById(R.id.profile_image);

        /*declarando contenedores y estableciendo propiedades*/
        rvClass = findViewById(R.id.rvClass);
        RecyclerView.LayoutManager lyManager = new LinearLayoutManager(getApplicationContext());
        rvClass.setLayoutManager(lyManager);
        rvClass.setItemAnimator(new DefaultItemAnimator());

        /*Estableciendo mensaje de no concordancia*/
        StringBuilder msgs = new StringBuilder();
        // Each check treats a zero flag as a missing step and adds one line to the message, so a
        // user missing all three steps gets three lines before the closing notice.
        if(user.getPsicologico() == 0)
        {
            msgs.append("- Debe realizar su Test Psicológico");
            msgs.append("\n");
        }
        if(user.getDocuments() == 0)
        {
            msgs.append("- No ingreso su Titulación");
            msgs.append("\n");
        }
        if(user.getIdentity() == 0)
        {
            msgs.append("- No ha ingresado su verificación de DNI");
            msgs.append("\n");
        }
        // An empty builder means all three flags were nonzero, and only then is the blocking
        // dialog skipped.
        if(!msgs.toString().equals(""))
        {
            // append returns the same builder, so mensajes and msgs are one object holding the
            // list plus the closing line.
            StringBuilder mensajes = msgs.append("*Debes actualizar tus datos para continuar");
            validation(mensajes);
        }

        lblName.setText(user.getFull_name());
        lblProfile.setText(user.getProfile());
        // A stored person with a photo path loads that photo from the app host; otherwise, whether
        // no person is stored or its path is null, the large profile picture for the user's
        // Facebook id is used.
        if(db.issetPerson())
        {
            Person p = db.getPerson();
            if(p.getUrl_photo() != null)
            {
                // Both cache policies are turned off so a changed photo is fetched again each time
                // rather than taken from memory or disk.
                Picasso.get()
                        .load(getString(R.string.host) + "/" + p.getUrl_photo())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(header.<CircleImageView>findViewById(R.id.profile_image));
            }else
            {
                Picasso.get()
                        .load("https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large")
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(header.<CircleImageView>findViewById(R.id.profile_image));
            }
        }else {
            Picasso.get()
                    .load("https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large")
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(header.<CircleImageView>findViewById(R.id.profile_image));
        }

        /* Reportes */
        tvAmount = findViewById(R.id.tvAmount);
        tvHours = findViewById(R.id.tvHours);
        // Fills the weekly amount and hours summary; the views must be found first because the
        // callback writes into them.
        loadReports();

        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH counts from zero, so one is added to get 1 to 12; for example, May gives
        // 4, becomes 5, and loadClass sends it as "05".
        int actualMonth = c.get(Calendar.MONTH) + 1;
        int actualYear = c.get(Calendar.YEAR);
        loadClass(actualMonth, actualYear);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up button was given a menu icon in onCreate, so here it opens the left
                // drawer instead of going up.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Each known drawer item marks itself checked, closes the drawer and passes a screen code to
     * onSetView; unknown items are still reported as handled by returning true.
     */
    private void setupNavigationDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.item_navigation_drawer_ad:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                // Code 8 reopens the home screen; the codes do not follow menu
                                // order, so onSetView must stay in step with this switch.
                                onSetView(8);
                                return true;
                            case R.id.item_navigation_drawer_class:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                onSetView(2);
                                return  true;
                            case R.id.item_navigation_drawer_end_app:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                // Code 7 is the logout item, handled in onSetView only after the
                                // local session is deleted.
                                onSetView(7);
                                return true;
                            case R.id.item_navigation_drawer_history:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                onSetView(4);
                                return true;
                            case R.id.item_navigation_drawer_report:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                onSetView(0);
                                return true;
                            case R.id.item_navigation_drawer_sent_sms:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                onSetView(3);
                                return true;
                            case R.id.item_navigation_drawer_settings:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                onSetView(5);
                                return true;
                            case R.id.item_navigation_drawer_test:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                onSetView(1);
                                return true;
                            case R.id.item_navigation_help:
                                menuItem.setChecked(true);
                                drawerLayout.closeDrawer(GravityCompat.START);
                                onSetView(6);
                                return true;
                            default:
                                return true;
                        }
                    }
                });
    }

    /**
     * Maps a screen code to an activity. Codes 0 to 6 start a screen and finish this one, so back
     * does not return here. Unknown codes do nothing.
     */
    private void onSetView(int i) {
        switch (i)
        {
            case 0:
                startActivity(new Intent(getApplicationContext(), ReportActivity.class));
                finish();
                break;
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
            case 7:
                // Only when the stored session is removed are the Facebook login and current
                // access token cleared and the login screen shown; if the delete fails, the user
                // stays on this screen.
                if (db.deleteSesion()) {
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null);
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                }
                break;
            case 8:
                // Unlike the other cases this one does not call finish, so a second HomeActivity
                // is placed above the current one.
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                break;
        }

    }

    /**
     * Asks the server for the user's collections of the week and shows the earnings after
     * deduction and the total hours; the list view itself is not touched here.
     */
    private void loadReports()
    {
        mCollection.clear();
        // Establecer el formato de solicitud
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The user is read once and captured as final so the interceptor can read its token on
        // each request made by this client.
        final User user = db.getUser();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // Every request gets a JSON content type and a Bearer token header while keeping
                // its own method and body.
                Request request = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + user.getToken())
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CollectionApi dao = retrofit.create(CollectionApi.class);

        // The request is keyed by the stored user id, and enqueue runs it off the main thread,
        // handing the result to the callback on the main thread so the views can be set there.
        Call<CollectionPojo> call = dao.getCollectionsWeek(user.getId());
        call.enqueue(new Callback<CollectionPojo>() {
            @Override
            public void onResponse(Call<CollectionPojo> call, retrofit2.Response<CollectionPojo> response) {
                if (response.isSuccessful()) {
                    List<Collection> res = response.body().getCollections();
                    double total = 0;
                    double incomeTotal = 0;
                    DecimalFormat dform = new DecimalFormat("0.00");
                    int hours = 0;

                    // For each collection the amount string is parsed as a float and 30 percent of
                    // it is subtracted before adding to the total; for example, amounts "100" and
                    // "50" give 70 plus 35, shown as "S/105.00". Hours add up the number of
                    // class_cycle entries, so two collections with 3 and 2 entries show "5 hs".
                    for (int i = 0 ; i < res.size(); i ++)
                    {
                        incomeTotal = Float.parseFloat(res.get(i).getAmount()) * 0.30;
                        total += Float.parseFloat(res.get(i).getAmount()) - incomeTotal;
                        hours += res.get(i).getClass_cycle().size();
                    }
                    tvAmount.setText("S/" + dform.format(total));
                    tvHours.setText(hours + " hs");

                } else {
                    // Only a 404 is reported to the user, with the "error" field of the JSON error
                    // body; other failed status codes leave the views unchanged.
                    if(response.code() == 404)
                    {
                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            String error = jObjError.getString("error");
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            // A malformed error body or a failed read is only logged, so the
                            // screen simply shows no message.
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CollectionPojo> call, Throwable t) {
                // onFailure covers transport errors such as no connection, not HTTP error codes,
                // so a generic no-internet message is shown.
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the list of missing profile steps in a dialog that cannot be dismissed by tapping
     * outside or pressing back, so the user must pick one of the two buttons.
     */
    private void validation(StringBuilder msgs) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Mensaje!");
        builder.setMessage(msgs.toString());
        builder.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The continue button finishes this screen, sends the task to the background and
                // ends the process, so the app cannot be used until the data is updated.
                finish();
                moveTaskToBack(true);
                System.exit(0);
            }
        });
        builder.setNegativeButton("ACTUALIZAR MIS DATOS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The update button opens the settings screen and finishes this one, so going back
                // from settings does not return to the dialog.
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                finish();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Loads the user's collection history for the given month and year and shows it in the
     * RecyclerView; month is expected as 1 to 12 and is sent as two digits.
     */
    private void loadClass(int month, int year) {

        // Clearing first keeps a repeated load from adding the new month after the old entries.
        mCollection.clear();
        // Establecer el formato de solicitud
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        final User user = db.getUser();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + user.getToken())
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CollectionApi dao = retrofit.create(CollectionApi.class);

        // twoDigits pads the month so the server gets "03" instead of "3"; the year is sent as an
        // int.
        Call<CollectionPojo> call = dao.getCollectionsHistory(user.getId(), twoDigits(month), year);
        call.enqueue(new Callback<CollectionPojo>() {
            @Override
            public void onResponse(Call<CollectionPojo> call, retrofit2.Response<CollectionPojo> response) {
                if (response.isSuccessful()) {

                    List<Collection> res = response.body().getCollections();
                    // Each returned item is copied field by field into a new Collection and added
                    // to the shared list that the adapter reads.
                    for (int i = 0; i < res.size(); i++) {
                        mCollection.add(new Collection(
                                res.get(i).getId(),
                                res.get(i).getDescription(),
                                res.get(i).getAmount(),
                                res.get(i).getIgv(),
                                res.get(i).getPayment_type(),
                                res.get(i).getClase(),
                                res.get(i).getCard(),
                                res.get(i).getClass_cycle(),
                                res.get(i).getState(),
                                res.get(i).isActive()
                        ));
                    }
                    // A new adapter is made on each successful response and set on the view, so
                    // the list is rebuilt instead of being notified of changes.
                    adapter = new ReportAdapter(getApplicationContext(), mCollection, selecteds);
                    rvClass.setAdapter(adapter);

                } else {
                    // As in loadReports, only a 404 shows its error text; on any failure the list
                    // keeps whatever adapter it had, which at first is none.
                    if(response.code() == 404)
                    {
                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            String error = jObjError.getString("error");
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CollectionPojo> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Pads values up to 9 with a leading zero; for example, 7 gives "07" and 12 gives "12".
     */
    private String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }
}
