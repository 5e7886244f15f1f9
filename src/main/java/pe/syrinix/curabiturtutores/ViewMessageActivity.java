/*
 * Shows the message thread of one chat taken from the shared Constants.CHATLIST and sends new
 * messages to it through the server. onCreate reads the POSITION and USER extras and draws the
 * thread with loadChats. It then requires a stored user, or redirects to login, and fills the
 * drawer header with the user's name, profile and photo. onResume wires the send icon to
 * addMessage, and a successful reply appends one more bubble. Both bubble builders share the
 * indice counter, so each new row gets the next id and is placed below the row before it; drawer
 * items go through onSetView to other screens.
 */
package pe.syrinix.curabiturtutores;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pe.syrinix.apis.MessageApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Chat;
import pe.syrinix.models.Message;
import pe.syrinix.models.Person;
import pe.syrinix.models.User;
import pe.syrinix.pojos.MessagePojo;
import pe.syrinix.utils.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ViewMessageActivity extends AppCompatActivity {
    /**
     * Set by loadChats to the messages of the selected chat, in the order getMessages returns
     * them.
     */
    private List<Message> messageList;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private RelativeLayout contentMessage;
    private EditText txtMessage;
    private ImageView ivSend;
    private TextView lblName,lblProfile;
    private CircleImageView profile_image;
    private CurabiturDbHelper db;

    /**
     * Number of bubble rows built so far. Each builder increments it before calling setId, so ids
     * start at 1, and the value before the increment is the id of the row to anchor below.
     * Example: the first row gets id 1 and no anchor; the second gets id 2 and sits BELOW id 1.
     */
    private int indice = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_message);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);

        if (navigationView != null) {
            setupNavigationDrawerContent(navigationView);
        }
        setupNavigationDrawerContent(navigationView);

        contentMessage = (RelativeLayout) findViewById(R.id.contentMessage);
        txtMessage = (EditText) findViewById(R.id.txtMessage);
        ivSend = (ImageView) findViewById(R.id.ivSend);

        db = new CurabiturDbHelper(getApplicationContext());

        // The launching intent must carry extras; getExtras returns null when there are none, and
        // the next line would then fail.
        Bundle datos = this.getIntent().getExtras();


        // Bundle.getInt returns 0 for a missing key, so an absent POSITION selects the first chat
        // and an absent USER compares senders against id 0.
        loadChats(datos.getInt("POSITION"),datos.getInt("USER"));

        // finish() only schedules the close, so the method returns after the redirect to login.
        if(!db.issetUser()) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }
        // The drawer's first header view holds the name, profile and photo widgets.
        View headerLayout = navigationView.getHeaderView(0);
        User user = db.getUser();

        lblName = headerLayout.findViewById(R.id.lblName);
        lblProfile = headerLayout.findViewById(R.id.lblProfile);
        profile_image = headerLayout.findViewById(R.id.profile_image);

        lblName.setText(user.getFull_name());
        lblProfile.setText(user.getProfile());

        // Photo source: a stored person's url_photo, resolved against the host string resource, if
        // it has one; otherwise the Facebook Graph picture for the user's facebook_id. NO_CACHE on
        // memory and network makes Picasso fetch the image again each time, so a changed photo
        // shows up.
        if(db.issetPerson()){
            Person person = db.getPerson();
            if(person.getUrl_photo()!=null) {
                Picasso.get()
                        .load(getString(R.string.host) + "/" + person.getUrl_photo())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into((CircleImageView) headerLayout.findViewById(R.id.profile_image));
            }else{
        // Reached when a person is stored but has no photo URL.
        Picasso.get()
                .load("https://graph.facebook.com/v2.2/"+user.getFacebook_id()+"/picture?type=large")
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into((CircleImageView) headerLayout.findViewById(R.id.profile_image));
        }
        }else{

            // Reached when no person is stored at all.
            Picasso.get()
                    .load("https://graph.facebook.com/v2.2/"+user.getFacebook_id()+"/picture?type=large")
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into((CircleImageView) headerLayout.findViewById(R.id.profile_image));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; setOnClickListener replaces the earlier listener, so only one is
        // active at a time.
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty string is rejected; text made of spaces still gets sent.
                if(txtMessage.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "No se pudo enviar mensaje",
                            Toast.LENGTH_SHORT).show();
                }else{
                    // The recipient is the user of the same chat that loadChats displayed, read
                    // again from the intent's POSITION extra.
                    final int position = getIntent().getExtras().getInt("POSITION");
                    Chat chat = Constants.CHATLIST.get(position);

                    // The input field is not cleared here; addMessage clears it only after the
                    // server accepts the message.
                    addMessage(chat.getUser().getId(), txtMessage.getText().toString());

                }
            }
        });

    }

    /**
     * position indexes Constants.CHATLIST; user_id is matched against Message.getUser_id().
     * Rows are appended in list order, and an empty list adds nothing.
     */
    private void loadChats(int position,int user_id){

        messageList = Constants.CHATLIST.get(position).getMessages();

        db.getUser();

        // Messages whose user_id equals the USER extra become addYourChat rows (avatar, arrow,
        // then text); all others become addMyChat rows (text, arrow, then avatar). Each row is
        // stacked through the indice anchoring.
        if(messageList.size()>0){
            for (int i = 0; i<messageList.size();i++){
                if(messageList.get(i).getUser_id()==user_id){
                    contentMessage.addView(addYourChat(messageList.get(i).getMessage()));
                }else{
                    contentMessage.addView(addMyChat(messageList.get(i).getMessage()));
                }
            }
        }
    }

    /**
     * Builds one horizontal row: a text bubble (weight 6), a 30×30 px arrow (weight 1) and a 40×40
     * px logo avatar (weight 3). The caller must add the returned row to contentMessage for the
     * BELOW anchor to resolve against sibling ids.
     */
    private LinearLayout addMyChat(String message){
        int valor = indice;
        indice++;
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The id is set after the increment, so it matches the anchor value the next row will read
        // from valor.
        linearLayout.setId(indice);
        // The first row (indice 1) has no anchor and so stays at the top of the RelativeLayout.
        if(indice > 1){
            params.addRule(RelativeLayout.BELOW,valor);
        }

        linearLayout.setLayoutParams(params);

        TextView texto = new TextView(getApplicationContext());
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsText.setMargins(0, 10, 0, 0);
        paramsText.weight = 6;
        texto.setTextColor(Color.BLACK);
        texto.setText(message);
        texto.setBackground(getResources().getDrawable(R.drawable.rounded_corner_right));
        texto.setPadding(16,16,16,16);
        texto.setLayoutParams(paramsText);

        linearLayout.addView(texto);

        ImageView imageView = new ImageView(getApplicationContext());

        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(30, 30);
        // The negative left margin pulls the arrow 15 px back over the edge of the text bubble so
        // the two touch.
        paramsImageView.setMargins(-15,6,0,0);
        paramsImageView.weight = 1;
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_bg1));
        imageView.setLayoutParams(paramsImageView);

        linearLayout.addView(imageView);

        CircleImageView circleImageView = new CircleImageView(getApplicationContext());
        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(40, 40);
        paramsImage.weight = 3;
        paramsImage.setMargins(0, 0, 0, 0);
        circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        circleImageView.setLayoutParams(paramsImage);

        linearLayout.addView(circleImageView);

        return linearLayout;

    }

    /**
     * Mirror of addMyChat: the avatar comes first, then the arrow, then the text with the
     * left-rounded background. It uses the same indice id and BELOW anchoring.
     */
    private LinearLayout addYourChat(String message){
        int valor = indice;
        indice++;
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setId(indice);
        if(indice > 1){
            params.addRule(RelativeLayout.BELOW,valor);
        }

        linearLayout.setLayoutParams(params);

        CircleImageView circleImageView = new CircleImageView(getApplicationContext());
        LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(40, 40);
        paramsImage.weight = 3;
        paramsImage.setMargins(0, 0, 0, 0);
        circleImageView.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        circleImageView.setLayoutParams(paramsImage);

        linearLayout.addView(circleImageView);

        ImageView imageView = new ImageView(getApplicationContext());

        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(30, 30);
        // The negative right margin lets the arrow overlap the start of the text bubble that
        // follows it.
        paramsImageView.setMargins(0,6,-15,0);
        paramsImageView.weight = 1;
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_bg2));
        imageView.setLayoutParams(paramsImageView);

        linearLayout.addView(imageView);

        TextView texto = new TextView(getApplicationContext());
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsText.setMargins(0, 10, 0, 0);
        paramsText.weight = 6;
        texto.setText(message);
        texto.setTextColor(Color.BLACK);
        texto.setBackground(getResources().getDrawable(R.drawable.rounded_corner_left));
        texto.setPadding(16,16,16,16);
        texto.setLayoutParams(paramsText);

        linearLayout.addView(texto);

        return linearLayout;

    }

    /**
     * Builds a new OkHttp client and Retrofit instance for each send, then posts the message
     * asynchronously from the stored user to user_id. The UI changes only inside the callbacks.
     */
    private void addMessage(final int user_id,String message) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Read once per send; the interceptor takes the token from this object when the request
        // runs.
        final User user = db.getUser();

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                // header() replaces any existing value, and method(request.method(),
                // request.body()) keeps the original verb and body unchanged.
                Request.Builder builder=request.newBuilder().header("Content-Type", "application/json")
                        .header("Authorization", "Bearer "+user.getToken())
                        .method(request.method(), request.body());

                request=builder.build();

                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        MessageApi api = retrofit.create(MessageApi.class);
        // Argument order is sender id (the logged-in user), recipient id, then the text.
        Call<MessagePojo> call = api.addChat(user.getId(),user_id,message);
        // On Android, Retrofit delivers these callbacks on the main thread, so they can change
        // views directly.
        call.enqueue(new Callback<MessagePojo>(){

            @Override
            public void onResponse(Call<MessagePojo> call, retrofit2.Response<MessagePojo> response) {
                // The bubble shows the text as the server echoed it back, not the local input, and
                // the input is cleared only on this path.
                if(response.isSuccessful()) {
                    MessagePojo messagePojo = response.body();

                    Message message= messagePojo.getMessage();
                    contentMessage.addView(addMyChat(message.getMessage()));
                    txtMessage.setText("");
                }else if(response.code()==404){
                    try {
                        String json = response.errorBody().string();

                        JSONObject jsonObject = new JSONObject(json);
                        String error = jsonObject.getString("error");
                        Toast.makeText(getApplicationContext(), error,
                                Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "No se pudo enviar mensaje", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "No se pudo enviar mensaje", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    // Any other HTTP status gets the generic failure message.
                    Toast.makeText(getApplicationContext(), "No se pudo enviar mensaje", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<MessagePojo> call, Throwable t) {
                // Called for transport failures or an unreadable response, not for HTTP error
                // codes.
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button shows the menu icon set in onCreate, so it opens the drawer instead of
        // navigating up.
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each known item checks itself, closes the drawer and passes a fixed index (0 to 8) to
     * onSetView.
     */
    private void setupNavigationDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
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
                        }
                        // Unknown item ids are also reported as handled, without navigating.
                        return true;
                    }
                });

    }
    /**
     * Maps an index to a destination, starts it and finishes this screen so it is not kept on the
     * back stack. Index 7 logs out: only if deleteSesion returns true are the Facebook session and
     * access token cleared and login opened. Otherwise nothing happens and this screen stays, as
     * it does for any index outside 0 to 8.
     */
    private void onSetView(int i){

        switch (i){
            case 0:
                startActivity(new Intent(getApplicationContext(),ReportActivity.class));
                finish();
                break;
            case 1:
                startActivity(new Intent(getApplicationContext(),TestActivity.class));
                finish();
                break;
            case 2:
                startActivity(new Intent(getApplicationContext(),HorariesActivity.class));
                finish();
                break;
            case 3:
                startActivity(new Intent(getApplicationContext(), MessagesActivity.class));
                finish();
                break;
            case 4:
                startActivity(new Intent(getApplicationContext(),HistoryActivity.class));
                finish();
                break;
            case 5:
                startActivity(new Intent(getApplicationContext(),SettingsActivity.class));
                finish();
                break;
            case 6:
                startActivity(new Intent(getApplicationContext(),HelpActivity.class));
                finish();
                break;
            case 7:
                if(db.deleteSesion()){
                    LoginManager.getInstance().logOut();
                    AccessToken.setCurrentAccessToken(null);
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                }
                break;
            case 8:
                startActivity(new Intent(getApplicationContext(),HomeActivity.class));
                finish();
                break;

        }
    }

}
