/*
 * Reads the bundled site records from a JSON array asset into static lists, then opens the search
 * screen for a result and closes itself once that screen returns. The lists are filled before the
 * search screen starts. Because they are static, other screens can read them, and the tests check
 * that the search box suggests exactly whcSites. Entry i of whcSites, whcSiteLocations and
 * whcSiteJson all come from record i.
 */
package com.zalvolor.whcmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    public static String TAG = "WHC Main";
    public static ArrayList<String> whcSites = null;
    public static ArrayList<String> whcSiteLocations = null;
    public static ArrayList<JSONObject> whcSiteJson = null;
    public static ArrayList<String> whcSiteTags = null;

    static final String SITE_DATA = "whc_sites.json";
    static final int SEARCH_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSites();
        startActivityForResult(new Intent(this, SearchActivity.class), SEARCH_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen is the whole app, so leaving it leaves the app.
        if (requestCode == SEARCH_REQUEST)
            finish();
    }

    public void loadSites() {
        // The keys stand in the order of the table header that SearchActivity writes.
        whcSiteTags = new ArrayList<String>(Arrays.asList("site", "image_url", "latitude", "longitude", "states", "short_description", "http_url"));
        // Each call builds new lists, so loading again replaces the entries instead of appending
        // to them.
        whcSites = new ArrayList<String>();
        whcSiteLocations = new ArrayList<String>();
        whcSiteJson = new ArrayList<JSONObject>();
        try {
            JSONArray records = new JSONArray(readAsset(SITE_DATA));
            for (int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                whcSiteJson.add(object);
                whcSites.add(object.getString("site"));
                whcSiteLocations.add(object.getString("states"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "loadSites: Got Error: " + e.getMessage());
        }
    }

    private String readAsset(String name) throws IOException {
        InputStream in = getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop. Bytes are decoded only after
            // all of them are gathered, so a UTF-8 character split across two chunks still decodes
            // whole.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
