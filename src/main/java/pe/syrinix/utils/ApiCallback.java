package pe.syrinix.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import pe.syrinix.curabiturtutores.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of the newer screens, answering as the others do: onSuccess with the body of a
 * successful reply, a Toast with the server's "error" on a 404, and msg_nointernet on a failure.
 */
public abstract class ApiCallback<T> implements Callback<T> {
    private final Context context;

    public ApiCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract void onSuccess(T body);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else if (response.code() == 404) {
            try {
                JSONObject jsonObj = new JSONObject(response.errorBody().string());
                Toast.makeText(context, jsonObj.getString("error"), Toast.LENGTH_SHORT).show();
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Toast.makeText(context, context.getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
    }
}
