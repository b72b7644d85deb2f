/*
 * Shows a screen with three buttons that open Viber or Telegram links whose targets come from a
 * remote JSON contacts list. getDataApi runs at start and again on every button press, and its
 * asynchronous response fills the shared link fields and updates the banner and footer views. Each
 * click handler first checks connectivity, then whether the target app's package is installed, and
 * either launches an ACTION_VIEW intent or shows a toast with the app's name. Because the request
 * is asynchronous, a click builds its link from values stored by earlier responses, not by the one
 * it just started. One RequestQueue is created lazily and stopped in onDestroy.
 */
package com.example.skmofficial;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    Button viber ;
    Button telegram ;
    Button directViber ;
    TextView vbphonenumber,textbanner;
    /**
     * The four link and banner strings are written only by the response listener in getDataApi and
     * read by the click handlers; they stay empty until a matching entry arrives.
     */
    String viberChannel = "" ,viberNo = "", telegramBot = "" , textBanner = "" ,footerVbno ="",apiUrl;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older versions no
        // request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ( ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[] { Manifest.permission.POST_NOTIFICATIONS},
                        101);
            }
        }

        viber = findViewById(R.id.viber);
        telegram = findViewById(R.id.telegram);
        directViber = findViewById(R.id.directViber);
        vbphonenumber = findViewById(R.id.vbphonenumber);
        textbanner = findViewById(R.id.textbanner);
        // A TextView runs marquee scrolling only while it is selected, so this lets the banner
        // text scroll.
        textbanner.setSelected(true);

        // Loading here lets the banner and footer fill before any button is pressed.
        getDataApi();

        directViber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This refresh completes later, so the link built below still uses the values from
                // earlier responses.
                getDataApi();
                if(isDeviceOnline()){
                    boolean isAppInstalled = appInstalledOrNot("com.viber.voip");
                    if(isAppInstalled) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("viber://pa?chatURI="+viberChannel+"&text=Hi"));
                        Toast.makeText(MainActivity.this, "\u1001\u1014\u1005\u1031\u102c\u1004\u1037\u103a\u1015\u102b...", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    } else {
                        dialogBox("Viber");
                    }
                }
            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataApi();
                if(isDeviceOnline()){
                    boolean isAppInstalled = appInstalledOrNot("org.telegram.messenger");
                    if(isAppInstalled) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/"+telegramBot));
                        Toast.makeText(MainActivity.this, "\u1001\u1014\u1005\u1031\u102c\u1004\u1037\u103a\u1015\u102b...", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    } else {
                        dialogBox("\u1010\u101a\u103a\u101c\u102e\u1002\u101b\u1019\u103a");
                    }
                }
            }
        });

        viber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataApi();
                if(isDeviceOnline()){
                    boolean isAppInstalled = appInstalledOrNot("com.viber.voip");
                    if(isAppInstalled) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("viber://add?number=" + viberNo));
                        Toast.makeText(MainActivity.this, "\u1001\u1014\u1005\u1031\u102c\u1004\u1037\u103a\u1015\u102b...", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    } else {
                        dialogBox("\u1018\u102d\u102f\u1000\u103a\u1018\u102c");
                    }
                }
            }
        });
    }

    public void getDataApi(){
        apiUrl = "https://contacts-api.example/api/contacts";
        // The runtime package name is the application ID from BuildConfig, not the Java package,
        // and it is captured here so the listener can match entries against it.
        String packageName =  getApplication().getPackageName();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, apiUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // optJSONArray gives null when the key is missing or is not an array,
                            // and then no field or view changes.
                            JSONArray contacts = jsonObject.optJSONArray("contacts");
                            if (contacts == null) {
                                return;
                            }
                            // The loop does not break on a match, so every matching entry
                            // overwrites the fields; with matches at index 1 and 3, the values
                            // from index 3 remain.
                            for (int i = 0; i < contacts.length(); i++) {
                                // A non-object element makes getJSONObject throw JSONException,
                                // which the catch below rethrows unchecked.
                                JSONObject item = contacts.getJSONObject(i);
                                // Entries are matched by this app's package name, stored under the "facebook" key
                                if(packageName.equals(item.optString("facebook"))){
                                    // optString returns an empty string for a missing key, so a
                                    // matching entry without "viber" clears the stored channel.
                                    viberChannel = item.optString("viber");
                                    viberNo = item.optString("viberno");
                                    telegramBot = item.optString("telegram");
                                    textBanner = item.optString("text");

                                    // Volley delivers responses on the main thread, so views can
                                    // be updated directly here.
                                    textbanner.setText(textBanner);

                                    // The footer shows the same value as viberNo, read again from
                                    // the same key.
                                    footerVbno = item.optString("viberno");
                                    vbphonenumber.setText(footerVbno);
                                }
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored; previously loaded values stay in place
            }
        }
        );

        // One queue per screen, so its worker threads are not started again on every call.
        if (requestQueue == null) {
            // The first call, made from onCreate, creates the queue; later calls reuse it.
            requestQueue = Volley.newRequestQueue(MainActivity.this);
        }
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping halts the queue's dispatcher threads, so requests still pending are not
            // delivered after the screen is destroyed.
            requestQueue.stop();
        }
    }

    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, which the
            // catch turns into false.
            pm.getPackageInfo(uri, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void dialogBox(String data) {
        // Appends a fixed suffix to the app name passed in by the click handlers.
        Toast.makeText(MainActivity.this,data+"\u1019\u101b\u103e\u102d\u1015\u102b", Toast.LENGTH_SHORT).show();
    }

    private boolean isDeviceOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline;
        // the toast is shown only then, so callers just skip the launch.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean isOnline = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        if(!isOnline){
            Toast.makeText(this, "\u200c\u1021\u1004\u103a\u1010\u102c\u1014\u1000\u103a\u1016\u103d\u1004\u1037\u103a\u1015\u103c\u102e\u1038\u1019\u103e\u1014\u103e\u102d\u1015\u103a\u1015\u102b", Toast.LENGTH_SHORT).show();
        }
        return isOnline;
    }
}
