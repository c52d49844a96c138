/*
 * Robolectric tests for the activity that lists launchable apps in a grid. setUp registers four
 * fake launcher entries with the shadow package manager and only then builds the activity, so the
 * entries are already there when the activity is created. Each test reads what the grid shows by
 * inflating every adapter row and collecting its label text. The tests check which labels appear
 * and in what order, which component a click starts, and that the list refreshes after a
 * package-added broadcast.
 */
package com.welvodex.webviewdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {
    /**
     * The fake resolve infos are keyed to this main/launcher intent, so only queries for the same
     * intent return them.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private Applications activity;
    private GridView grid;

    @Before
    public void setUp() {
        // The labels mix upper and lower case so that the ordering check can tell case-insensitive
        // sorting apart from plain string order.
        addApp("com.example.banana", "com.example.banana.Main", "banana");
        addApp("com.example.apple", "com.example.apple.Main", "Apple");
        // The activity is expected to leave this entry out of the grid, as the first test asserts.
        addApp("com.android.settings", "com.android.settings.Settings", "Settings");
        addApp("com.example.cherry", "com.example.cherry.Main", "Cherry");
        activity = Robolectric.buildActivity(Applications.class).setup().get();
        grid = activity.findViewById(R.id.app_list);
    }

    @Test
    public void showsLaunchableAppsSortedWithoutHiddenOnes() {
        List<String> labels = labels();
        assertTrue(labels.containsAll(List.of("Apple", "banana", "Cherry")));
        assertFalse(labels.contains("Settings"));
        List<String> sorted = new ArrayList<>(labels);
        // Plain String order would give Apple, Cherry, banana, because uppercase letters sort
        // first; case-insensitive order gives Apple, banana, Cherry, which must equal the grid
        // order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, labels);
    }

    @Test
    public void clickStartsTheApp() {
        int position = labels().indexOf("banana");
        // No row view is passed, and the position doubles as the item id.
        grid.performItemClick(null, position, position);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.banana", "com.example.banana.Main"), intent.getComponent());
        // The new-task bit is tested by masking, so any other flags on the intent do not matter.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void addedPackageShowsUp() {
        addApp("com.example.date", "com.example.date.Main", "date");
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.date")));
        // The broadcast is queued on the main looper, and idling it delivers the broadcast before
        // the labels are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(labels().contains("date"));
    }

    private static void addApp(String packageName, String className, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // ResolveInfo.loadLabel returns nonLocalizedLabel when it is set, so no string resources
        // are needed.
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(LAUNCHER, info);
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.app_text);
            labels.add(text.getText().toString());
        }
        return labels;
    }
}
