/*
 * Runs the app under Robolectric and checks it through its screens. Before each test, launch
 * builds MainActivity, takes the intent it started for a result and builds SearchActivity from
 * that intent. Tests type into the site box and click search through searchFor, then read what the
 * web view was last told to load from its shadow. The expected values come from the bundled
 * whc_sites.json, which holds eight records, so editing that asset means updating these tests.
 */
package com.zalvolor.whcmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WhcMapTest {

    private MainActivity main;
    private Intent searchIntent;
    private SearchActivity search;

    // Starts the app as the launcher does, then opens the screen that MainActivity asked for.
    @Before
    public void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.SEARCH_REQUEST, started.requestCode);
        // The intent is kept so that a later test can hand the search result back to main under
        // the same request.
        searchIntent = started.intent;
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
    }

    private void searchFor(String text) {
        search.autoCompleteTextView_site.setText(text);
        // The text is set before the click, so the search reads the new text.
        search.findViewById(R.id.button1).performClick();
    }

    private ShadowWebView webView() {
        return shadowOf(search.webView_search);
    }

    @Test
    public void startFillsListsFromBundledDataAndSuggestsSiteNames() {
        assertEquals(8, MainActivity.whcSiteJson.size());
        assertEquals(Arrays.asList("site", "image_url", "latitude", "longitude", "states", "short_description", "http_url"),
                MainActivity.whcSiteTags);
        assertEquals("Statue of Liberty", MainActivity.whcSites.get(0));
        assertEquals("United States of America", MainActivity.whcSiteLocations.get(0));

        ListAdapter adapter = search.autoCompleteTextView_site.getAdapter();
        List<String> offered = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            offered.add((String) adapter.getItem(i));
        assertEquals(MainActivity.whcSites, offered);
    }

    @Test
    public void siteNameOpensItsPage() {
        searchFor("Historic Sanctuary of Machu Picchu");
        // A full site name loads that site's page address, while a location, as in the next test,
        // yields a generated table.
        assertEquals("https://whc.unesco.org/en/list/274", webView().getLastLoadedUrl());
    }

    @Test
    public void locationShowsTableOfItsSitesInHeaderOrder() {
        searchFor("Italy");
        ShadowWebView.LoadDataWithBaseURL page = webView().getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertTrue(page.data.contains("<b>3 UNESCO World Heritage Sites in [ Italy ]</b>"));
        assertTrue(page.data.contains("class=\"sortable\""));

        // Splitting on the row's opening tag gives the text before the first row plus one piece
        // per row, so three Italy sites give 1 + 3 pieces, and rows[1] is the first data row.
        String[] rows = page.data.split("<tr style=\"height:25px;\">");
        assertEquals(1 + 3, rows.length);
        List<String> cells = new ArrayList<String>();
        // The lazy match takes each cell's content in turn. The expected order is the column order
        // of whcSiteTags: name, image, latitude, longitude, states, description, link.
        Matcher cell = Pattern.compile("<td[^>]*>(.*?)</td>").matcher(rows[1]);
        while (cell.find())
            cells.add(cell.group(1));
        assertEquals(Arrays.asList(
                "Historic Centre of Florence",
                "<img src=\"https://whc.unesco.org/uploads/sites/site_174.jpg\"/>",
                "43.7730",
                "11.2555",
                "Italy",
                "The Renaissance city of the Medici, with its cathedral dome, palaces and galleries packed along the Arno.",
                "<a href=\"https://whc.unesco.org/en/list/174\">site details</a>"), cells);
        assertTrue(rows[2].contains(">Venice and its Lagoon<"));
    }

    @Test
    public void unknownOrEmptyTextShowsNoSites() {
        searchFor("");
        assertTrue(webView().getLastLoadDataWithBaseURL().data.contains("<b>0 UNESCO World Heritage Sites in [  ]</b>"));
        // Lowercase "italy" finds nothing where "Italy" found three sites, so location matching is
        // case sensitive. The brackets echo the typed text, and empty text leaves two spaces.
        searchFor("italy");
        String page = webView().getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<b>0 UNESCO World Heritage Sites in [ italy ]</b>"));
        assertFalse(page.contains("<tr"));
    }

    @Test
    public void onlyPlainDecimalsCountAsNumbers() {
        assertTrue(SearchActivity.isNumeric("-74.044502"));
        assertTrue(SearchActivity.isNumeric("7"));
        assertFalse(SearchActivity.isNumeric("St. Lucia"));
        // Values such as .5 and 1e5 are rejected here, although Double parsing would accept them.
        assertFalse(SearchActivity.isNumeric(".5"));
        assertFalse(SearchActivity.isNumeric("1e5"));
    }

    @Test
    public void clearEmptiesBoxAndPage() {
        searchFor("Sydney Opera House");
        search.findViewById(R.id.button_clear).performClick();
        assertEquals("", search.autoCompleteTextView_site.getText().toString());
        // Clearing loads about:blank rather than leaving the last page on screen.
        assertEquals("about:blank", webView().getLastLoadedUrl());
    }

    @Test
    public void backReturnsSiteResultAndLeavesApp() {
        // Going back without any search still returns RESULT_OK with a "site" extra.
        search.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertTrue(result.hasExtra("site"));
        assertTrue(search.isFinishing());

        // Sending the result under searchIntent lets main match it to SEARCH_REQUEST, which
        // finishes main.
        shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, result);
        assertTrue(main.isFinishing());
    }

    @Test
    public void packedAssetsHoldSorttableAndStylesheet() throws Exception {
        for (String name : new String[] {"sorttable.js", "standard.css"}) {
            InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
            // With \A as the delimiter, the first token is the whole stream, so next returns the
            // full file text.
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            assertTrue(name, text.contains(name.equals("sorttable.js") ? "makeSortable" : "table"));
        }
    }
}
