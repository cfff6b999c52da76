/*
 * Shows the message thread of one order and posts new messages as the driver stored in DbHandler.
 * onCreate wires the send button and loads the thread with getMessages. A successful sendMessage
 * clears the box and calls getMessages again, which rebuilds the whole list from the server's
 * reply. Both requests go to AppConfig.URL_REGISTER with a "tag" choosing the action, and failures
 * are dropped without any message.
 */
package dravanix.godotask.com.driverapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat of one task (extra "id", the order id): the messages the server keeps for it, oldest
 * first, and a box to send one as the signed-in driver.
 */
public class ChatActivity extends ActionBarActivity {

    /**
     * Order id from the launching intent, sent as order_id with both requests.
     */
    String id;
    DbHandler db;
    EditText message;
    /**
     * Backs the ListView; each row reads "emp_id: message".
     */
    private ArrayAdapter<String> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        db = new DbHandler(this);
        id = getIntent().getStringExtra("id");
        messages = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.messages)).setAdapter(messages);
        message = (EditText) findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so a message of only spaces counts as empty and is not sent.
                String text = message.getText().toString().trim();
                if (text.isEmpty()) {
                    message.setError("Enter Message");
                } else {
                    sendMessage(text);
                }
            }
        });
        getMessages();
    }

    private void getMessages() {
        RequestParams params = new RequestParams();
        params.put("tag", "chatinfo");
        params.put("order_id", id);
        new AsyncHttpClient().get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    if (json.getString("status").equals("true")) {
                        JSONArray info = json.getJSONArray("info");
                        // Cleared only on a "true" status, so any other reply leaves the previous
                        // messages on screen; rebuilding from scratch keeps a reload after sending
                        // from duplicating rows.
                        messages.clear();
                        for (int i = 0; i < info.length(); i++) {
                            JSONObject m = info.getJSONObject(i);
                            // optString gives "" for a missing key, so a row without emp_id reads
                            // ": text" instead of throwing.
                            messages.add(m.optString("emp_id") + ": " + m.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void sendMessage(String text) {
        RequestParams params = new RequestParams();
        params.put("tag", "sendchat");
        params.put("order_id", id);
        params.put("emp_id", db.getUserIdformDB());
        params.put("message", text);
        new AsyncHttpClient().post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared only once the server accepted the post, so a failed send keeps the typed
                // text for another try.
                message.setText("");
                // Reloads the whole thread so the new message appears in the order the server
                // returns it.
                getMessages();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
