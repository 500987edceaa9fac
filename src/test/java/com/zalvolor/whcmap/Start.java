package com.zalvolor.whcmap;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on these machines, which have no Android device: `mvn test -Dtest=Start` launches
 * MainActivity under Robolectric, opens the screen it asks for and prints what that screen offers.
 * Surefire's default patterns leave this class out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        System.out.println(search.getString(R.string.app_name) + ": " + search.getClass().getSimpleName()
                + " suggests " + search.autoCompleteTextView_site.getAdapter().getCount() + " sites:");
        for (String site : MainActivity.whcSites)
            System.out.println("  " + site);
    }
}
