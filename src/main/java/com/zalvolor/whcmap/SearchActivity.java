/*
 * Lets the user search a list of heritage sites by name or by location and shows the result in a
 * WebView. In onCreate the site lists are taken from MainActivity's static fields and the names
 * feed the autocomplete box. The query button first looks the text up as a site name with
 * getURLForWHCSite and loads that site's URL. If no name matches, it builds an HTML table of every
 * site in that location with getHTMLForWHCLocation and loads it against the app's asset folder.
 * When the user goes back or the activity is destroyed, resultSite is returned to the caller as
 * the "site" extra.
 */
package com.zalvolor.whcmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Activity {

    public static String TAG = "WHC Search";
    /**
     * These point to the same list objects as MainActivity's fields once onCreate runs.
     * whcSiteJson holds one object per site, and whcSiteTags lists the keys that become table
     * cells, in order.
     */
    public static ArrayList<String> whcSites = null;
    public static ArrayList<String> whcSiteLocations = null;
    public static ArrayList<JSONObject> whcSiteJson = null;
    public static ArrayList<String> whcSiteTags = null;

    /**
     * Sent back as the "site" extra; only updateIntentResult changes it.
     */
    public String resultSite = "";
    public String url = "";
    public String site = "";
    String constructedURL = "";

    WebView webView_search;
    AutoCompleteTextView autoCompleteTextView_site;
    Button button_clear, query_b;

    /**
     * Percentage passed to setInitialScale, so pages open at 150%.
     */
    static final int ZOOM_LEVEL = 150;

    private String[] sitesArray = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // MainActivity's lists must be filled before this runs: convertArrayList and both lookups
        // read them without null checks.
        whcSites = MainActivity.whcSites;
        whcSiteLocations = MainActivity.whcSiteLocations;
        whcSiteJson = MainActivity.whcSiteJson;
        whcSiteTags = MainActivity.whcSiteTags;

        sitesArray = convertArrayList(whcSites);

        autoCompleteTextView_site = findViewById(R.id.autoCompleteTextView_site);
        ArrayAdapter site_adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, sitesArray);
        autoCompleteTextView_site.setAdapter(site_adapter);

        webView_search = findViewById(R.id.webView_search);
        setUpWebView(webView_search);

        query_b = findViewById(R.id.button1);
        query_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoCompleteTextView_site.getText() != null) {

                    // The same text serves as a site name for the first lookup and as a "states"
                    // value for the fallback.
                    site = autoCompleteTextView_site.getText() != null ? autoCompleteTextView_site.getText().toString() : "Statue of Liberty";

                    // A known site name opens its page; otherwise the text is treated as a location
                    constructedURL = getURLForWHCSite(site);
                    // An empty string means no site has exactly this name.
                    if (!constructedURL.equals(""))
                        setWebViewDataURL(constructedURL, webView_search);
                    else {
                        constructedURL = getHTMLForWHCLocation(site);
                        // The generated HTML is never empty, so setLocalWebViewData always loads
                        // it and the empty URL is not used.
                        setLocalWebViewData(constructedURL, "", webView_search);
                    }
                }
            }
        });

        button_clear = findViewById(R.id.button_clear);
        button_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCompleteTextView_site.setText("");
                setWebViewDataURL("about:blank", webView_search);
            }
        });

        // Called with the url field, which starts as an empty string.
        updateIntentResult(TAG, url);
    }


    /**
     * JavaScript is enabled so the table's sorttable.js script can run. Overview mode with a wide
     * viewport fits wide pages to the screen. File-URL access is turned on only from API 16, where
     * the setting exists.
     */
    public void setUpWebView(WebView wv) {
        wv.setInitialScale(ZOOM_LEVEL);
        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            webSettings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
    }


    /**
     * Matches "states" exactly and case-sensitively, and writes one row per match with cells in
     * whcSiteTags order, each HTML-encoded. The heading is built after the loop because it needs
     * the final count. For example, two matches for "Peru" give "2 ... in [ Peru ]" followed by
     * two rows.
     */
    public String getHTMLForWHCLocation(String myloc) {
        String head_contents = "<!DOCTYPE html>" +
                "<html>" +
                "<head>";

        String contents = "";
        int cnt = 0;

        try {
            for (int i = 0; i < whcSiteJson.size(); i++) {
                JSONObject object = whcSiteJson.get(i);

                // get throws JSONException if a key is missing. That exits the whole loop, but the
                // rows already built are kept.
                String loc = object.get("states").toString();
                if (loc.equals(myloc)) {
                    contents += "<tr style=\"height:25px;\">";
                    for (int j = 0; j < whcSiteTags.size(); j++) {
                        String tagName = whcSiteTags.get(j);
                        String tagValue = object.get(tagName).toString();
                        if (tagName.equals("image_url")) {
                            contents += "<td style=\"height:25px;padding:2px;\"><img src=\"" + TextUtils.htmlEncode(tagValue) + "\"/></td>";
                        } else if (tagName.equals("site")) {
                            contents += "<td style=\"height:25px;width:75px;padding:2px;\">" + TextUtils.htmlEncode(tagValue) + "</td>";
                        } else if (tagName.equals("http_url")) {
                            contents += "<td style=\"height:25px;padding:2px;\"><a href=\"" + TextUtils.htmlEncode(tagValue) + "\">site details</a></td>";
                        } else if (tagName.equals("short_description")) {
                            contents += "<td style=\"height:25px;width:600px;padding:2px;\">" + TextUtils.htmlEncode(tagValue) + "</td>";
                        } else {
                            // Shorten decimal numbers to at most four places after the point
                            if (isNumeric(tagValue) && tagValue.indexOf(".") >= 0)
                                tagValue = tagValue.substring(0, Math.min(tagValue.length(), tagValue.indexOf(".") + 5));
                            contents += "<td style=\"height:25px;padding:2px;\">" + TextUtils.htmlEncode(tagValue) + "</td>";
                        }
                    }
                    contents += "</tr>";
                    cnt++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getURLForWHCSite: Got Error: " + e.getMessage());
        }


        head_contents += "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /><link href=\"standard.css\" type=\"text/css\" rel=\"stylesheet\" /><script src=\"sorttable.js\"></script>" +
                "<style> " +
                "tr:nth-child(even) {background: #CCC} " +
                "tr:nth-child(odd) {background: #FFF}" +
                "</style>" +
                "</head>" +
                "<body>";


        // The header row has seven fixed column titles, so whcSiteTags must list seven keys in the
        // same order for the cells to line up.
        head_contents += "<b>" + cnt + " UNESCO World Heritage Sites in [ " + TextUtils.htmlEncode(myloc) + " ]</b><br/>" +
                "<b>Date:</b> " + getDate(false) + "<p/>" +
                "<table border=\"1\" class=\"sortable\" width=\"1200\">" +
                "<th bgcolor=\"#CCFFFF\">Site</th><th bgcolor=\"#CCFFFF\">Photo</th><th bgcolor=\"#CCFFFF\">Lat</th><th bgcolor=\"#CCFFFF\">Lng</th><th bgcolor=\"#CCFFFF\">Location</th><th bgcolor=\"#CCFFFF\">Description</th><th bgcolor=\"#CCFFFF\">Details</th>";


        head_contents += contents;

        return head_contents;
    }

    public static boolean isNumeric(String str) {
        // Accepts "-12" and "3.50" but not "1.", ".5" or "+1".
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }


    /**
     * Linear scan that returns the http_url of the first exact name match. It returns "" when
     * nothing matches or when a JSON error occurs.
     */
    public String getURLForWHCSite(String mysite) {

        String u = "";
        try {
            for (int i = 0; i < whcSiteJson.size(); i++) {
                JSONObject object = whcSiteJson.get(i);

                String siteName = object.get("site").toString();
                if (siteName.equals(mysite)) {
                    u = object.get("http_url").toString();
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getURLForWHCSite: Got Error: " + e.getMessage());
        }

        return u;
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker in the default locale and time zone. The short
     * form replaces separators with dots; this class only passes false.
     */
    private String getDate(boolean shortFmt) {
        SimpleDateFormat sdf;
        if (shortFmt)
            sdf = new SimpleDateFormat("hh.mm.ss.aa.dd-MMM-yyyy");
        else
            sdf = new SimpleDateFormat("hh:mm:ss:aa dd-MMM-yyyy");
        return sdf.format(new Date());
    }

    public String[] convertArrayList(ArrayList<String> mStringList) {
        return mStringList.toArray(new String[mStringList.size()]);

    }


    public void setWebViewDataURL(String weburl, WebView myWebView) {
        myWebView.loadUrl(weburl);
    }


    /**
     * An asset base URL lets relative links such as standard.css and sorttable.js load from the
     * app's assets. Passing null as the history URL leaves no back-navigation entry.
     */
    public void setLocalWebViewData(String htmlcontents, String weburl, WebView myWebView) {
        if (htmlcontents.equals("")) {
            myWebView.loadUrl(weburl);
        } else {
            myWebView.loadDataWithBaseURL("file:///android_asset/", htmlcontents, "text/html", "UTF-8", null);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the same result as onBackPressed, so the caller gets "site" however the activity
        // ends.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("site", resultSite);
        setResult(RESULT_OK, returnIntent);
        finish();

    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("site", resultSite);
        setResult(RESULT_OK, returnIntent);
        finish();

    }


    /**
     * tagname is ignored; only value is stored for the returned result.
     */
    public void updateIntentResult(String tagname, String value) {
        resultSite = value;
    }
}
