/*
 * Loads the signed-in user's classes from the server into a RecyclerView. From the list the user
 * can open a class for editing, add a new one, or long-press to select several and delete them
 * after confirming. onCreate checks for a stored session, warns about missing profile checks,
 * fills the drawer header and starts getCourses; onResume wires the add button and the row touch
 * listener. Loaded classes live in the shared Constants.COURSES list, and the current selection
 * lives in selecteds, which the CourseAdapter also reads. Selection runs inside an action mode:
 * multiSelect toggles entries, onDelete sends the chosen ids, and a successful delete reloads the
 * list through getCourses.
 */
package pe.syrinix.curabiturtutores;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pe.syrinix.adapters.CourseAdapter;
import pe.syrinix.apis.CourseApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Clase;
import pe.syrinix.models.Person;
import pe.syrinix.models.User;
import pe.syrinix.pojos.ArrayClasePojo;
import pe.syrinix.utils.Constants;
import pe.syrinix.utils.RecyclerItemClickListener;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HorariesActivity extends AppCompatActivity {

    private CourseAdapter adapter;
    private RecyclerView containerHorary;
    private Button btnAdd;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView lblName, lblProfile;
    private CurabiturDbHelper db;
    private CircleImageView profile_image;
    /**
     * Classes picked while selection mode is active. The field is replaced with a new list when a
     * selection starts and when the mode ends, so onRefreshAdapter has to hand the current list to
     * the adapter again.
     */
    private List<Clase> selecteds = new ArrayList<>();
    /**
     * True from the first long press until the action mode is destroyed; onItemClick uses it to
     * choose between toggling a row and opening it for editing.
     */
    private boolean isMultiSelect = false;
    /**
     * Kept in a field so the next onResume can remove it before adding a fresh one.
     */
    private RecyclerItemClickListener itemClickListener;
    /**
     * Non-null only while the delete action mode is on screen; multiSelect does nothing when it is
     * null.
     */
    private ActionMode mActionMode;
    private Menu mMenu;

    /**
     * Drives the contextual delete bar that appears during multi-selection; ending the mode by any
     * route runs onDestroyActionMode, which clears the selection.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true below makes the framework show the mode with the delete item.
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            mMenu = menu;
            mActionMode = mode;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {

                case R.id.action_delete:
                    // Deletion is confirmed in a dialog first; nothing is sent until the positive
                    // button is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HorariesActivity.this);
                    builder.setMessage("Desea eliminar las clases seleccionada?");
                    builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ids are gathered in the order of Constants.COURSES, not in the order
                            // they were picked, each followed by a comma: selecting classes with
                            // ids 9 and then 4, where 4 comes first in the list, gives "4,9,".
                            if (selecteds.size() > 1) {
                                StringBuilder ids = new StringBuilder();
                                for (Clase clase : Constants.COURSES) {
                                    if (selecteds.contains(clase)) {
                                        ids.append(clase.getId());
                                        ids.append(",");
                                    }
                                }

                                onDelete(ids.toString());
                            } else if (selecteds.size() == 1) {
                                StringBuilder ids = new StringBuilder();
                                for (Clase clase : Constants.COURSES) {
                                    if (selecteds.contains(clase)) {
                                        ids.append(clase.getId());
                                        ids.append(",");
                                    }
                                }

                                onDelete(ids.toString());
                            } else {
                                // Reached only when the selection is empty at the moment of
                                // confirming.
                                Toast.makeText(getApplicationContext(), "No a seleccionado ningún item", Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is closed in every branch, including after onDelete has
                            // already finished the action mode.
                            dialog.cancel();
                        }
                    });

                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting these fields here covers every way the mode ends: the back button, an
            // empty selection in multiSelect, or onDelete.
            mActionMode = null;
            isMultiSelect = false;
            selecteds = new ArrayList<>();
            // Redraws the rows so no row stays marked as selected.
            onRefreshAdapter();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on this prepare pass.
            return false;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horaries);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is replaced by a menu icon, and onOptionsItemSelected turns the home press
        // into opening the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        drawerLayout = findViewById(R.id.navigation_drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        if (navigationView != null) {
            setupNavigationDrawerContent(navigationView);
        }
        setupNavigationDrawerContent(navigationView);

        db = new CurabiturDbHelper(getApplicationContext());

        // Without a stored user the screen cannot load classes, so it goes to the login screen.
        // The return stops the rest of onCreate, which reads the user and views.
        if (!db.issetUser()) {
            Intent login = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(login);
            finish();
            return;
        }

        // The drawer header holds the name, profile text and photo shown below.
        View headerView = navigationView.getHeaderView(0);
        User user = db.getUser();

        lblName = headerView.findViewById(R.id.lblName);
        lblProfile = headerView.findViewById(R.id.lblProfile);
        profile_image = headerView.findViewById(R.id.profile_image);

        // Each profile check whose flag is 0 adds one line. For example, psicologico 0 and
        // identity 0 give two lines, then the closing line is added before the dialog is shown.
        StringBuilder validations = new StringBuilder();

        if (user.getPsicologico() == 0) {
            validations.append("- Debe realizar su Test Psicológico");
            validations.append("\n");
        }

        if (user.getDocuments() == 0) {
            validations.append("- No ingreso su Titulación");
            validations.append("\n");
        }

        if (user.getIdentity() == 0) {
            validations.append("- No ha ingresado su verificación de DNI");
            validations.append("\n");
        }

        // The builder stays empty only when all three flags are non-zero, in which case no dialog
        // appears.
        if (!validations.toString().equals("")) {
            validations.append("*Debes actualizar tus datos para continuar");
            validation(validations);
        }

        lblName.setText(user.getFull_name());
        lblProfile.setText(user.getProfile());

        // The photo comes from the stored person's url_photo, joined to the host string with "/",
        // when one exists; otherwise the Facebook profile picture for the user's facebook id is
        // used.
        if (db.issetPerson()) {
            Person person = db.getPerson();
            if (person.getUrl_photo() != null) {
                // Both cache policies are off, so each start fetches the picture again instead of
                // showing a stored copy.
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

        btnAdd = findViewById(R.id.btnAdd);
        containerHorary = findViewById(R.id.containerHorary);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        containerHorary.setLayoutManager(mLayoutManager);
        containerHorary.setItemAnimator(new DefaultItemAnimator());

        // Starts the asynchronous load; the adapter is only created once the response arrives.
        getCourses();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are attached on each resume rather than once in onCreate.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent create = new Intent(getApplicationContext(), CreateScheduleActivity.class);
                startActivity(create);
            }
        });

        // A tap toggles a class while selection is active, and otherwise opens it for editing. A
        // long press starts selection and also toggles the class pressed. The listener of an
        // earlier resume is dropped, so each touch is handled once.
        containerHorary.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new RecyclerItemClickListener(getApplicationContext(), containerHorary, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While selecting, a tap only toggles the row and never opens the editor.
                if (isMultiSelect) {
                    multiSelect(position);
                } else {
                    Intent edit = new Intent(getApplicationContext(), EditScheduleActivity.class);
                    // The extra is the row index into Constants.COURSES, not a class id.
                    edit.putExtra("COURSE", position);
                    startActivity(edit);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press outside selection mode starts a fresh selection and the action mode
                // before the pressed row is toggled.
                if (!isMultiSelect) {
                    selecteds = new ArrayList<>();
                    isMultiSelect = true;

                    // The check avoids starting a second action mode when one is already shown.
                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }

                // Also runs when selection mode is already active, so a long press there toggles
                // the row like a tap does.
                multiSelect(position);
            }
        });
        containerHorary.addOnItemTouchListener(itemClickListener);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button shows the menu icon set in onCreate, so it opens the navigation
            // drawer instead of going up.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each drawer item marks itself checked, closes the drawer and passes a fixed option number to
     * onSetView; unmatched items do nothing but still return true.
     */
    private void setupNavigationDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_navigation_drawer_ad:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(8);
                        break;

                    case R.id.item_navigation_drawer_report:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(0);
                        break;

                    case R.id.item_navigation_drawer_test:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(1);
                        break;

                    case R.id.item_navigation_drawer_class:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(2);
                        break;

                    case R.id.item_navigation_drawer_sent_sms:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(3);
                        break;

                    case R.id.item_navigation_drawer_history:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(4);
                        break;

                    case R.id.item_navigation_drawer_settings:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(5);
                        break;

                    case R.id.item_navigation_help:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(6);
                        break;

                    case R.id.item_navigation_drawer_end_app:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(7);
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Maps option numbers to screens: 8 home, 0 report, 1 test, 2 this class list, 3 messages, 4
     * history, 5 settings, 6 help, 7 sign out. Every branch finishes this activity after starting
     * the next one.
     */
    private void onSetView(int option) {
        switch (option) {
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
                Intent horaries = new Intent(getApplicationContext(), HorariesActivity.class);
                startActivity(horaries);
                finish();
                break;
            case 3:
                Intent messages = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(messages);
                finish();
                break;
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
                // Signs out of Facebook and goes to login only when the local session was deleted;
                // if deleteSesion returns false, the user stays on this screen.
                if (db.deleteSesion()) {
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

    private void getCourses() {

        // Final so the interceptor below can read the token on each request.
        final User user = db.getUser();
        // Clearing first keeps a reload, e.g. after a delete, from adding every class twice. The
        // adapter is told, so its rows go until the reload answers.
        Constants.COURSES.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Every request made by this client carries a JSON content type and a bearer token taken
        // from the stored user.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder builder = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + user.getToken())
                        .method(original.method(), original.body());

                Request request = builder.build();

                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();

        // The base URL comes from the host string resource, the same one used for profile photos.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CourseApi service = retrofit.create(CourseApi.class);
        // Asks for the classes of the stored user's id; the callback fills the shared list.
        service.listCourse(user.getId()).enqueue(new retrofit2.Callback<ArrayClasePojo>() {
            @Override
            public void onResponse(Call<ArrayClasePojo> call, retrofit2.Response<ArrayClasePojo> response) {
                // Any other non-success code besides 404 is ignored without a message.
                if (response.isSuccessful()) {
                    List<Clase> courses = response.body().getClase();

                    for (int i = 0; i < courses.size(); i++) {
                        // Each returned class is copied field by field into a new Clase appended
                        // to the shared list that other screens index by position.
                        Constants.COURSES.add(new Clase(
                                courses.get(i).getId(),
                                courses.get(i).getCourse_value(),
                                courses.get(i).getUser_id(),
                                courses.get(i).isActive(),
                                courses.get(i).getCoin(),
                                courses.get(i).getCourse(),
                                courses.get(i).getHoraries(), courses.get(i).getType()));
                    }

                    // A new adapter is built on each successful load and bound to the current
                    // selection list.
                    adapter = new CourseAdapter(getApplicationContext(), Constants.COURSES, selecteds);
                    containerHorary.setAdapter(adapter);

                } else if (response.code() == 404) {
                    // On 404 the error body is read as JSON and its error field is shown; a body
                    // that is not JSON or cannot be read is only logged.
                    try {
                        JSONObject jError = new JSONObject(response.errorBody().string());
                        String dataError = jError.getString("error");
                        Toast.makeText(getApplicationContext(), dataError, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayClasePojo> call, Throwable t) {
                // String.valueOf keeps the log call working when the throwable has no message.
                Log.i("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts the current selection list and course list back on the adapter, since selecteds may
     * have been replaced by a new list, then redraws every row.
     */
    private void onRefreshAdapter() {
        adapter.selecteds = selecteds;
        adapter.mDataset = Constants.COURSES;
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles the class at the given row in the selection, updates the title count, and ends the
     * action mode once nothing is left selected.
     */
    private void multiSelect(int position) {
        if (mActionMode != null) {
            if (selecteds.contains(Constants.COURSES.get(position))) {
                selecteds.remove(Constants.COURSES.get(position));
            } else {
                selecteds.add(Constants.COURSES.get(position));
            }

            // With three classes selected the title reads "3 Clase(s)"; reaching zero clears the
            // title and finishes the mode, which resets the selection state.
            if (selecteds.size() > 0) {
                mActionMode.setTitle(String.valueOf(selecteds.size()) + " Clase(s)");
            } else {
                mActionMode.setTitle("");
                mActionMode.finish();
            }

            onRefreshAdapter();
        }
    }

    /**
     * Sends the comma-joined ids with the user id to the delete endpoint, using a client built the
     * same way as in getCourses.
     */
    private void onDelete(String ids) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        final User user = db.getUser();

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder builder = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + user.getToken())
                        .method(original.method(), original.body());

                Request request = builder.build();

                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CourseApi service = retrofit.create(CourseApi.class);
        Call<ArrayClasePojo> call = service.deleteCourse(ids, user.getId());

        // The action mode is finished before the request is queued, so the selection is cleared
        // right away, whatever the server answers.
        if (mActionMode != null) {
            mActionMode.finish();
        }

        call.enqueue(new retrofit2.Callback<ArrayClasePojo>() {
            @Override
            public void onResponse(Call<ArrayClasePojo> call, retrofit2.Response<ArrayClasePojo> response) {
                if (response.isSuccessful()) {

                    List<Clase> clases = response.body().getClase();

                    // The count shown is the number of classes in the response body. The list is
                    // then reloaded from the server rather than edited locally.
                    Toast.makeText(getApplicationContext(), "Se eliminarion (" + clases.size() + ") clases", Toast.LENGTH_SHORT).show();
                    getCourses();

                } else if (response.code() == 404) {
                    // Same handling as in getCourses: only a 404 shows the server's error text.
                    try {
                        JSONObject jError = new JSONObject(response.errorBody().string());
                        String dataError = jError.getString("error");
                        Toast.makeText(getApplicationContext(), dataError, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayClasePojo> call, Throwable t) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside or pressing back, so the user
     * must pick one of its two buttons.
     */
    private void validation(StringBuilder msg) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(HorariesActivity.this);
        builder.setCancelable(false);
        builder.setTitle("Mensaje!");
        builder.setMessage(msg.toString());
        builder.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // CONTINUAR finishes the activity, sends the task to the background and ends the
                // process.
                finish();
                moveTaskToBack(true);
                System.exit(0);
            }
        });
        builder.setNegativeButton("ACTUALIZAR MIS DATOS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The other button opens settings so the missing checks can be completed, and
                // closes this screen.
                Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(settings);
                finish();
            }
        });
        builder.create().show();
    }
}
