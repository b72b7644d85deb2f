/*
 * Fetches a contact list from a web API, picks the entry whose "facebook" field equals this app's
 * package name, and shows that entry's banner text and number on screen. Each of the three buttons
 * refreshes that data, checks for a network, checks that the target messenger is installed, and
 * then opens a Viber or Telegram link built from the fields the last response stored. Those fields
 * and the shared Volley queue are the state that links the response listener to the click
 * handlers, and the queue is stopped when the activity is destroyed.
 */
package com.allelin.skmofficial;

import android.Manifest;
import android.app.Activity;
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
    Button viber, telegram, directViber;
    TextView vbphonenumber, textbanner;
    /**
     * These start empty and are filled only by a matching API entry; the click handlers read them
     * as they stand at the moment of the tap.
     */
    String apiUrl, viberChannel = "", viberNo = "", telegramBot="", textBanner="", footerVbno="";
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // From Android 13 on, posting notifications needs a runtime grant, so the prompt is shown
        // only on those versions and only while the permission is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.POST_NOTIFICATIONS }, 101);
            }
        }
        viber = findViewById(R.id.viber);
        telegram = findViewById(R.id.telegram);
        directViber = findViewById(R.id.directViber);
        vbphonenumber = findViewById(R.id.vbphonenumber);
        textbanner= findViewById(R.id.textbanner);
        textbanner.setSelected(true);

        //get data from api
        getDataApi();

        directViber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request runs asynchronously, so the intent below uses values from an earlier
                // response; the fresh values arrive later and serve the next tap.
                getDataApi();
                if(isDeviceOnline()){
                    // Both Viber buttons check the same package; this one opens a public chat by
                    // its URI, while the viber button adds the stored phone number.
                    if(appInstalledOrNot("com.viber.voip")){
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("viber://pa?chatURI="+viberChannel+"&text=Hi"));
                        Toast.makeText(MainActivity.this, "ခနစောင့်ပါ...", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    } else{
                        dialogBox("Viber");
                    }
                }

            }
        });

        telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataApi();
                if(isDeviceOnline()) {
                    if(appInstalledOrNot("org.telegram.messenger")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://t.me/"+telegramBot));
                        Toast.makeText(MainActivity.this, "ခနစောင့်ပါ...", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    }else{
                        dialogBox("တယ်လီဂရမ်");
                    }
                }
            }
        });

        viber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataApi();
                if(isDeviceOnline()){
                    if(appInstalledOrNot("com.viber.voip")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("viber://add?number="+viberNo));
                        Toast.makeText(MainActivity.this, "ခနစောင့်ပါ...", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    } else{
                        dialogBox("ဘိုက်ဘာ");
                    }
                }
            }
        });

    }

    /**
     * Queues one GET request; Volley runs the listener on the main thread, which is why it may set
     * view text directly.
     */
    public void getDataApi(){
        apiUrl = "https://contacts.example/api/contacts";
        String packageName = getApplication().getPackageName();

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,apiUrl,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray json = response.optJSONArray("contacts");
                    // A body without a "contacts" array leaves the fields and views as they were.
                    if(json == null){
                        return;
                    }
                    // Every entry is checked and none stops the loop, so if several match the
                    // package name, the last one's values are the ones kept.
                    for(int i= 0; i<json.length();i++){
                        JSONObject info = json.getJSONObject(i);
                        // optString returns an empty string for a missing key, so an entry without
                        // "facebook" never matches, and a matched entry's missing values become
                        // empty text.
                        if (packageName.equals(info.optString("facebook"))) {
                            viberChannel = info.optString("viber");
                            viberNo = info.optString("viberno");
                            telegramBot = info.optString("telegram");
                            textBanner = info.optString("text");
                            textbanner.setText(textBanner);
                            footerVbno = info.optString("viberno");
                            vbphonenumber.setText(footerVbno);
                        }
                    }

                } catch (JSONException e) {
                    // A non-object element in the array ends up here and is thrown from the
                    // listener as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // One queue per screen, so its worker threads are not started again on every call.
        if(queue == null){
            queue = Volley.newRequestQueue(this);
        }
        queue.add(objectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(queue != null){
            // Stopping the queue halts the dispatcher threads that were started when getDataApi
            // created it.
            queue.stop();
        }
    }

    /**
     * The argument is a package name; getPackageInfo throws NameNotFoundException when no such
     * package is installed, and the empty catch turns that into false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e){

        }
        return false;
    }

    /**
     * Despite its name, this shows a short toast that appends a fixed message to the given app
     * label rather than opening a dialog.
     */
    public void dialogBox(String buttonName){
        Toast.makeText(this, buttonName+"မရှိပါ", Toast.LENGTH_SHORT).show();
    }

    private boolean isDeviceOnline(){
        boolean isOnline = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network; a network that is still connecting
        // also counts as online.
        isOnline = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        // Each click handler relies on this toast to tell the user why nothing happened while
        // offline.
        if(!isOnline){
            Toast.makeText(this, "\u200cအင်တာနက်ဖွင့်ပြီးမှနှိပ်ပါ", Toast.LENGTH_SHORT).show();
        }
        return isOnline;
    }

}
