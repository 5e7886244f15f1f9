/*
 * Shows the signed-in user's chat conversations in a list, with a navigation drawer for moving to
 * other screens and a long-press mode for selecting several chats. onCreate sends the user to
 * login when no session is stored, warns about missing profile data, and fills the drawer header
 * from the stored user and person. It then calls loadChats, which fetches the chats through
 * Retrofit into the shared static Constants.CHATLIST. The adapter, the tap handlers installed in
 * onResume and multiSelect all index that same list by position. The selection list selecteds is
 * handed to the adapter and replaced with a new empty list whenever the action mode ends.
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
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

import pe.syrinix.adapters.MessageAdapter;
import pe.syrinix.apis.ChatApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Chat;
import pe.syrinix.models.Person;
import pe.syrinix.models.User;
import pe.syrinix.pojos.ChatPojo;
import pe.syrinix.utils.Constants;
import pe.syrinix.utils.RecyclerItemClickListener;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessagesActivity extends AppCompatActivity
{

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView lblName;
    private TextView lblProfile;
    private CircleImageView profile_image;
    private RecyclerView rvMessages;

    private CurabiturDbHelper db;
    private MessageAdapter adapter;

    /**
     * Set only while the contextual delete bar is showing; multiSelect ignores taps while it is
     * null.
     */
    private ActionMode mActionMode;
    private Menu mMenu;
    /**
     * The adapter holds this list by reference, and it is reassigned on the first long press and
     * when the action mode ends, so onRefreshAdapter has to pass each new list on to the adapter.
     */
    private ArrayList<Chat> selecteds = new ArrayList<>();
    /**
     * Switches what a tap does. It is set by the first long press and cleared in
     * onDestroyActionMode.
     */
    private boolean isMultiSelect = false;
    private RecyclerItemClickListener itemClickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        if (navigationView != null) {
            setupNavigationDrawerContent(navigationView);
        }
        setupNavigationDrawerContent(navigationView);

        db = new CurabiturDbHelper(getApplicationContext());

        // Without a stored user there is no name, photo or token to work with, so the screen goes
        // to login. The return skips getUser and loadChats below.
        if(!db.issetUser()) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }

        View headerView = navigationView.getHeaderView(0);

        User user = db.getUser();

        lblName = (TextView) headerView.findViewById(R.id.lblName);
        lblProfile = (TextView) headerView.findViewById(R.id.lblProfile);
        profile_image = (CircleImageView) headerView.findViewById(R.id.profile_image);

        // Each profile flag equal to 0 adds one line. For example, psicologico 0 and identity 0
        // give two lines plus the closing note, and the dialog is shown. If all three flags are
        // nonzero the builder stays empty and no dialog appears.
        StringBuilder message = new StringBuilder();

        if(user.getPsicologico() == 0) {
            message.append("- Debe realizar su Test Psicológico");
            message.append("\n");
        }

        if(user.getDocuments() == 0) {
            message.append("- No ingreso su Titulación");
            message.append("\n");
        }

        if(user.getIdentity() == 0) {
            message.append("- No ha ingresado su verificación de DNI");
            message.append("\n");
        }

        if(!message.toString().equals("")) {
            message.append("*Debes actualizar tus datos para continuar");
            validation(message);
        }

        lblName.setText(user.getFull_name());
        lblProfile.setText(user.getProfile());

        // The photo comes from the stored person's url_photo, joined to the host string, when
        // there is one. Otherwise it is the Facebook Graph picture for the user's facebook id.
        // Memory and network caching are both off, so a changed photo shows on the next load.
        if(db.issetPerson()) {

            Person person = db.getPerson();

            if(person.getUrl_photo() != null) {
                Picasso.get()
                        .load(getString(R.string.host) + "/" + person.getUrl_photo())
                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(((CircleImageView) headerView.findViewById(R.id.profile_image)));
            } else {
                Picasso.get()
                        .load("https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large")
                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(((CircleImageView) headerView.findViewById(R.id.profile_image)));
            }

        } else {
            Picasso.get()
                    .load("https://graph.facebook.com/v2.2/" + user.getFacebook_id() + "/picture?type=large")
                    .memoryPolicy(MemoryPolicy.NO_CACHE )
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(((CircleImageView) headerView.findViewById(R.id.profile_image)));
        }

        // The list stays empty until the loadChats response attaches an adapter.
        rvMessages = (RecyclerView) findViewById(R.id.rvMessages);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        rvMessages.setLayoutManager(llm);
        rvMessages.setItemAnimator(new DefaultItemAnimator());

        // Runs asynchronously, so onCreate returns before any chat is on screen.
        loadChats();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Positions index Constants.CHATLIST, which is the list the adapter shows. While
        // multi-select is on, a tap toggles that item. Otherwise the tap opens the conversation.
        // The listener of an earlier resume is dropped, so each touch is handled once.
        rvMessages.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new RecyclerItemClickListener(getApplicationContext(), rvMessages, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect) {
                    multiSelect(position);
                } else {
                    Chat chat = Constants.CHATLIST.get(position);
                    Intent intent = new Intent(getApplicationContext(), ViewMessageActivity.class);
                    intent.putExtra("POSITION", position);
                    intent.putExtra("USER", chat.getUser().getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press starts multi-select with a fresh selection and opens the
                // action bar, and that same press then selects its item through multiSelect. Later
                // long presses only toggle items.
                if (!isMultiSelect) {
                    selecteds = new ArrayList<Chat>();
                    isMultiSelect = true;

                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }

                multiSelect(position);

            }
        });
        rvMessages.addOnItemTouchListener(itemClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu into the toolbar.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the menu icon set in onCreate, so it opens the drawer instead of
        // navigating up.
        switch (item.getItemId())
        {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each known item marks itself checked, closes the drawer and passes an option number to
     * onSetView. The ad item maps to 8 and the exit item to 7, so the numbers do not follow menu
     * order. Unknown ids are still reported as handled.
     */
    private void setupNavigationDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId())
                {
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
                    case R.id.item_navigation_drawer_ad:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(8);
                        return true;
                    case R.id.item_navigation_drawer_end_app:
                        menuItem.setChecked(true);
                        drawerLayout.closeDrawer(GravityCompat.START);
                        onSetView(7);
                        return true;
                }
                return true;
            }
        });
    }

    /**
     * Each option except 7 starts another screen and finishes this one, so Back does not return
     * here. Option 3 restarts this same screen, which reloads the chats.
     */
    private void onSetView(int option) {
        switch (option)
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
                // Logout goes ahead only if deleteSesion reports success. It then clears the
                // Facebook login and access token and opens login. On failure the user stays here.
                boolean check = db.deleteSesion();

                if(check) {
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null);

                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                }
                break;
            case 8:
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
                break;
        }
    }

    private void loadChats() {

        // The list is static and shared, so it is emptied first. Otherwise a reload would append
        // fresh chats after the old ones.
        Constants.CHATLIST.clear();

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Final so the interceptor can capture it. The token is read each time a request passes
        // through.
        final User me = db.getUser();

        // Adds the JSON content type and a bearer token to every request made by this client,
        // while keeping the original method and body.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request request = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + me.getToken())
                        .method(original.method(), original.body())
                        .build();

                return chain.proceed(request);
            }
        });

        // Lenient parsing lets Gson accept slightly malformed JSON from the server.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        ChatApi service = retrofit.create(ChatApi.class);
        // Requests the chats of the current user by id. enqueue returns at once, and Retrofit
        // delivers the callback on the Android main thread, where the views can be touched.
        Call<ChatPojo> call = service.getChat(me.getId());

        call.enqueue(new retrofit2.Callback<ChatPojo>() {
            @Override
            public void onResponse(Call<ChatPojo> call, retrofit2.Response<ChatPojo> response) {
                if (response.isSuccessful()) {
                    // Each chat is copied into a new Chat holding its id, messages and user, and
                    // appended to the shared list. Every successful load builds a new adapter over
                    // that list and the current selection.
                    List<Chat> chats = response.body().getChats();
                    for (int i = 0; i < chats.size(); i++) {
                        Constants.CHATLIST.add(new Chat(chats.get(i).getId(), chats.get(i).getMessages(), chats.get(i).getUser()));
                    }
                    adapter = new MessageAdapter(getApplicationContext(), Constants.CHATLIST, selecteds);
                    rvMessages.setAdapter(adapter);
                } else {
                    // Only a 404 is shown to the user, read from the "error" field of the JSON
                    // error body. Other error codes show nothing. Failures to read or parse that
                    // body are only printed.
                    if(response.code() == 404) {
                        try {
                            JSONObject object = new JSONObject(response.errorBody().string());
                            String error = object.getString("error");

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
            public void onFailure(Call<ChatPojo> call, Throwable t) {
                // Reached when the call could not complete, for example with no connection. The
                // user gets the no-internet message.
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Drives the contextual bar that appears during multi-select.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            // Keeps the inflated menu so it can be used after creation.
            mMenu = menu;
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The delete action collects the ids of the selected chats in list order,
            // comma-terminated. For example, selected chats with ids 4 and 9 give "4,9,". With
            // nothing selected a toast is shown. The action is always reported as handled.
            if (item.getItemId() == R.id.action_delete) {
                if(selecteds.size() > 1) {
                    StringBuilder identificates = new StringBuilder();
                    for (Chat chat : Constants.CHATLIST) {
                        if (selecteds.contains(chat)) {
                            identificates.append(chat.getId()).append(",");
                        }
                    }
                } else if(selecteds.size() == 1) {
                    StringBuilder identificates = new StringBuilder();
                    for (Chat chat : Constants.CHATLIST) {
                        if (selecteds.contains(chat)) {
                            identificates.append(chat.getId()).append(",");
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(),  "No a seleccionado ningún item", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the bar is closed, including when multiSelect finishes it after the
            // last item is deselected. State goes back to single-tap mode, and the fresh empty
            // selection is pushed to the adapter, which clears the highlights.
            mActionMode = null;
            isMultiSelect = false;
            selecteds = new ArrayList<>();
            onRefreshAdapter();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // No change to the menu is needed on each refresh, so false is returned.
            return false;
        }
    };

    /**
     * Uses adapter, which is assigned only in a successful loadChats response. It rebinds the
     * adapter to the current selection and the shared chat list, then redraws every row.
     */
    private void onRefreshAdapter() {
        adapter.selecteds = selecteds;
        adapter.mDataset = Constants.CHATLIST;
        adapter.notifyDataSetChanged();
    }
    /**
     * Toggles the chat at this position by membership in selecteds, using Chat's contains and
     * remove. The title shows the count, for example "3 Conversaciones". When the count falls to
     * 0, the mode is finished, which leads to onDestroyActionMode resetting the selection.
     */
    private void multiSelect(int position) {
        if (mActionMode != null) {
            if (selecteds.contains(Constants.CHATLIST.get(position)))
                selecteds.remove(Constants.CHATLIST.get(position));
            else
                selecteds.add(Constants.CHATLIST.get(position));

            if (selecteds.size() > 0) {
                mActionMode.setTitle(selecteds.size() + " Conversaciones");
            } else {
                mActionMode.setTitle("");
                mActionMode.finish();
            }

            onRefreshAdapter();

        }
    }

    /**
     * Lists what is missing from the profile in a dialog the user cannot dismiss, so one of the
     * two buttons must be chosen.
     */
    private void validation(StringBuilder values)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MessagesActivity.this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle("Mensaje!");
        // Setting Dialog Message
        alertDialogBuilder.setMessage(values.toString());
        alertDialogBuilder.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Finishes this screen, sends the task to the background, and then ends the whole
                // process.
                finish();
                moveTaskToBack(true);
                System.exit(0);
            }
        });
        alertDialogBuilder.setNegativeButton("ACTUALIZAR MIS DATOS", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Opens the settings screen, where the data can be updated, and closes this one.
                Intent settings = new Intent(MessagesActivity.this.getApplicationContext(), SettingsActivity.class);
                startActivity(settings);
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
