/*
 * Shows the signed-in user's history of collections for one chosen month and year, fetched from
 * the server and listed in a RecyclerView. onCreate sends the user to the login screen when no
 * user is stored locally. Otherwise it fills the drawer header, warns about missing profile data,
 * builds the month and year spinners and loads the current month. The search button later loads
 * whatever pair the spinners show. Each load clears mCollection, sends an authorized Retrofit
 * request and, on success, refills the list under a new ReportAdapter; the drawer starts other
 * screens and finishes this one, and one entry ends the session.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import pe.syrinix.models.Day;
import pe.syrinix.models.Person;
import pe.syrinix.models.User;
import pe.syrinix.pojos.CollectionPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HistoryActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private CurabiturDbHelper db;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView lblName, lblProfile;
    private CircleImageView profile_image;
    /**
     * Backing list handed to every ReportAdapter built in loadReports; it is cleared and refilled
     * in place rather than replaced, so an adapter holding it sees each change once notified.
     */
    private ArrayList<Collection> mCollection = new ArrayList<>();
    /**
     * Passed to each new ReportAdapter together with mCollection; nothing in this class adds to it
     * or reads it.
     */
    private ArrayList<Collection> selecteds = new ArrayList<>();

    /**
     * Backing lists of the two spinners: a spinner's selected position indexes the same list,
     * which is how the search button turns positions back into Day ids.
     */
    private List<Day> monthList;
    private List<Day> yearList;

    private RecyclerView rvReport;
    private ReportAdapter adapter;

    private Spinner spMonth;
    private Spinner spYear;
    private Button btnBuscar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Created first because the user check below, loadReports and the drawer's logout entry
        // all read from it.
        db = new CurabiturDbHelper(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button shows a menu icon, and onOptionsItemSelected maps its android.R.id.home
        // click to opening the drawer.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (navigationView != null) {
            setupNavigationDrawerContent(navigationView);
        }
        setupNavigationDrawerContent(navigationView);

        // Nothing below may run without a stored user, since the header, the warning checks and
        // the request all read db.getUser(); the return keeps onCreate from going on after
        // finish().
        if (!db.issetUser()) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }

        View headerView = navigationView.getHeaderView(0);
        User user = db.getUser();

        lblName = headerView.findViewById(R.id.lblName);
        lblProfile = headerView.findViewById(R.id.lblProfile);
        profile_image = headerView.findViewById(R.id.profile_image);

        // Each flag left at 0 adds one line; e.g. with the test done but documents and identity at
        // 0, the dialog lists two lines plus the closing notice. An empty builder means nothing is
        // missing, and no dialog appears.
        StringBuilder msg = new StringBuilder();
        if(user.getPsicologico() == 0) {
            msg.append("- Debe realizar su Test Psicológico").append("\n");
        }

        if(user.getDocuments() == 0) {
            msg.append("- No ingreso su Titulación").append("\n");
        }

        if(user.getIdentity() == 0) {
            msg.append("- No ha ingresado su verificación de DNI").append("\n");
        }

        if(!msg.toString().equals("")) {
            msg.append("*Debes actualizar tus datos para continuar");
            validation(msg);
        }

        lblName.setText(user.getFull_name());
        lblProfile.setText(user.getProfile());

        // The header photo comes from the server path when a stored Person has one, otherwise from
        // the Facebook Graph picture for the user's Facebook id. Every branch skips Picasso's
        // memory and network caches, so the image is fetched again each time this screen is built.
        if(db.issetPerson()) {
            Person person = db.getPerson();
            if(person.getUrl_photo() != null) {
                Picasso.get()
                        .load(getString(R.string.host) + "/" + person.getUrl_photo())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into((CircleImageView) headerView.findViewById(R.id.profile_image));
            } else {
                Picasso.get()
                        .load("https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large")
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into((CircleImageView) headerView.findViewById(R.id.profile_image));
            }
        } else {
            Picasso.get()
                    .load("https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large")
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into((CircleImageView) headerView.findViewById(R.id.profile_image));
        }

        rvReport = (RecyclerView) findViewById(R.id.rvReport);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvReport.setLayoutManager(layoutManager);
        rvReport.setItemAnimator(new DefaultItemAnimator());

        spMonth = (Spinner) findViewById(R.id.spMonth);
        spYear = (Spinner) findViewById(R.id.spYear);
        loadMonths();
        loadYears();

        // Calendar.MONTH is zero-based, so in March month is 2: the spinner selects position 2
        // (MARZO, id 3) and loadReports gets 3. The year spinner stays at position 0, which
        // loadYears fills with the current year.
        Date date = new Date();
        Calendar cal  = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        spMonth.setSelection(month);

        btnBuscar = findViewById(R.id.btnBuscar);
        loadReports(month  + 1, year);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume; each call replaces the earlier listener, so one click still runs
        // one search.
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner positions map back to Day ids: month position 0 gives id 1, and year
                // position 0 gives the current year.
                Day month = monthList.get(spMonth.getSelectedItemPosition());
                Day year = yearList.get(spYear.getSelectedItemPosition());
                loadReports(month.getId(), year.getId());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Fired by the menu-icon up button set in onCreate.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadReports(int month, int year) {
        // The list is cleared before the request is sent and filled only in onResponse. It stays
        // empty until a successful reply arrives, and it stays empty after a failure. The adapter
        // is told, so its rows go while the request runs.
        mCollection.clear();
        // adapter stays null until the first successful reply, so the first load has nothing to
        // notify.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // A new OkHttpClient and Retrofit instance are built for every search.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        final User user = db.getUser();

        // Adds a JSON content type and the user's bearer token to every request sent by this
        // client, replacing any headers of the same name while keeping the original method and
        // body.
        httpClient.addInterceptor(new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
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

        CollectionApi collectionApi = retrofit.create(CollectionApi.class);
        // The month goes as a two-digit string and the year as an int; e.g. month 3 of 2019 is
        // sent as "03" and 2019.
        Call<CollectionPojo> call = collectionApi.getCollectionsHistory(user.getId(), twoDigits(month), year);
        call.enqueue(new Callback<CollectionPojo>() {
            @Override
            public void onResponse(Call<CollectionPojo> call, retrofit2.Response<CollectionPojo> response) {
                // Only a successful reply refills the list; the adapter is then created afresh and
                // set on the RecyclerView rather than notified.
                if(response.isSuccessful()) {
                    List<Collection> collections = response.body().getCollections();
                    // A reply to an earlier search may have filled the list already.
                    mCollection.clear();

                    // Each server item is copied into a new Collection, field by field.
                    for(int i = 0; i < collections.size(); i++) {
                        mCollection.add(new Collection(
                                collections.get(i).getId(),
                                collections.get(i).getDescription(),
                                collections.get(i).getAmount(),
                                collections.get(i).getIgv(),
                                collections.get(i).getPayment_type(),
                                collections.get(i).getClase(),
                                collections.get(i).getCard(),
                                collections.get(i).getClass_cycle(),
                                collections.get(i).getState(),
                                collections.get(i).isActive()
                        ));
                    }

                    adapter = new ReportAdapter(getApplicationContext(), mCollection, selecteds);
                    rvReport.setAdapter(adapter);
                } else if(response.code() == 404) {
                    try {
                        JSONObject object = new JSONObject(response.errorBody().string());
                        String error = object.getString("error");
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "No se pudo cargar el historial", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "No se pudo cargar el historial", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CollectionPojo> call, Throwable t) {
                // Network or conversion failure: only a toast appears, and the list stays cleared.
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Ids 1 to 12 match calendar months, so position i holds id i + 1, which onCreate relies on
     * when it selects position Calendar.MONTH.
     */
    private void loadMonths() {
        monthList = new ArrayList<>();
        monthList.add(new Day(1, "ENERO"));
        monthList.add(new Day(2, "FEBRERO"));
        monthList.add(new Day(3, "MARZO"));
        monthList.add(new Day(4, "ABRIL"));
        monthList.add(new Day(5, "MAYO"));
        monthList.add(new Day(6, "JUNIO"));
        monthList.add(new Day(7, "JULIO"));
        monthList.add(new Day(8, "AGOSTO"));
        monthList.add(new Day(9, "SEPTIEMBRE"));
        monthList.add(new Day(10, "OCTUBRE"));
        monthList.add(new Day(11, "NOVIEMBRE"));
        monthList.add(new Day(12, "DICIEMBRE"));

        final ArrayAdapter<Day> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_spinner, monthList);
        spMonth.setAdapter(adapter);
    }

    private void loadYears() {
        yearList = new ArrayList<>();

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);

        // Years go newest first, down to 2017; in 2020 the list is 2020, 2019, 2018, 2017 at
        // positions 0 to 3.
        while (year >= 2017) {
            yearList.add(new Day(year, String.valueOf(year)));
            year--;
        }

        final ArrayAdapter<Day> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_spinner, yearList);
        spYear.setAdapter(adapter);
    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", and 12 stays "12".
     */
    private String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    private void setupNavigationDrawerContent(NavigationView navigationView) {
        // Each listed item marks itself checked, closes the drawer and hands a fixed index to
        // onSetView; unknown ids are consumed with no action.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.item_navigation_drawer_report:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(0);
                        return true;

                    case R.id.item_navigation_drawer_test:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(1);
                        return true;

                    case R.id.item_navigation_drawer_class:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(2);
                        return true;

                    case R.id.item_navigation_drawer_sent_sms:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(3);
                        return true;

                    case R.id.item_navigation_drawer_history:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(4);
                        return true;

                    case R.id.item_navigation_drawer_settings:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(5);
                        return true;

                    case R.id.item_navigation_help:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(6);
                        return true;

                    case R.id.item_navigation_drawer_end_app:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(7);
                        return true;

                    case R.id.item_navigation_drawer_ad:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(8);
                        return true;

                    default:
                        return true;

                }
            }
        });
    }

    /**
     * Each navigating case starts its target and finishes this activity, so Back does not return
     * here.
     */
    private void onSetView(int view) {
        switch (view){
            case 0:
                Intent report = new Intent(getApplicationContext(), ReportActivity.class);
                startActivity(report);
                finish();
                break;

            case 1:
                Intent test = new Intent(getApplicationContext(), TestActivity.class);
                startActivity(test);
                finish();
                break;

            case 2:
                Intent class_ = new Intent(getApplicationContext(), HorariesActivity.class);
                startActivity(class_);
                finish();
                break;

            case 3:
                Intent sms = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(sms);
                finish();
                break;

            // Starts a fresh HistoryActivity and finishes this one, which runs onCreate again and
            // reloads the current month.
            case 4:
                Intent history = new Intent(getApplicationContext(), HistoryActivity.class);
                startActivity(history);
                finish();
                break;

            case 5:
                Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settings);
                finish();
                break;

            case 6:
                Intent help = new Intent(getApplicationContext(), HelpActivity.class);
                startActivity(help);
                finish();
                break;

            case 7:
                // Only when the local session is deleted does it log out of Facebook, clear the
                // current access token and go to login; otherwise the screen stays as it is.
                if(db.deleteSesion()) {
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null);
                    Intent login = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(login);
                    finish();
                }
                break;

            case 8:
                Intent home = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(home);
                finish();
                break;
        }
    }

    /**
     * Not cancelable, so the dialog can only be left through one of its two buttons.
     */
    private void validation(StringBuilder msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Mensaje!");
        builder.setMessage(msg.toString());
        builder.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes, moves the task to the back, then System.exit(0) ends the whole
                // process, not just this screen.
                finish();
                moveTaskToBack(true);
                System.exit(0);
            }
        });

        builder.setNegativeButton("ACTUALIZAR MIS DATOS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens settings and finishes this screen, so coming back to the history means
                // going through onCreate and its checks again.
                Intent setting = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(setting);
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
