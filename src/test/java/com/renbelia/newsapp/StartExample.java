package com.renbelia.newsapp;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The start: the app against the server stand-in, under Robolectric. Prints what the main screen
 * shows. Run with: mvn -q test -Dtest=StartExample
 */
@Config(qualifiers = "w411dp-h4000dp")
public class StartExample extends AppTestBase {

    @Test
    public void start() {
        MainActivity activity = launchMain();
        final ViewGroup page = (ViewGroup) firstPage(activity.adapter.newsFragment).getView();
        waitFor(() -> !newsTitles(page).isEmpty());
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs_main);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            out.append(' ').append(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getText());
        }
        out.append("\nNews:");
        List<String> titles = newsTitles(page);
        for (String title : titles) {
            out.append("\n  ").append(title);
        }
        System.out.println(out);
    }
}
