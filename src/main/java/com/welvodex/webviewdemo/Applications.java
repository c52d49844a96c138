/*
 * Shows a grid of the device's launchable activities, leaves out a fixed list of activity class
 * names, sorts the rest by label ignoring case, and starts the tapped one. onCreate registers a
 * receiver for package added and removed broadcasts, loads the list, then attaches the adapter and
 * click listener. mPackageList is the one list shared by the adapter, the click listener and
 * loadApplications. Each install or removal rebuilds that list and refreshes the grid. onDestroy
 * unregisters the receiver.
 */
package com.welvodex.webviewdemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Applications extends Activity {
    protected static String TAG = "Applications";

    private GridView mAppListView;
    private PackageManager mPackageManager;
    /**
     * Compared with ResolveInfo activityInfo.name, the fully qualified activity class name, by
     * exact case-sensitive equality, so a bare package name here never matches anything.
     */
    private String [] NOT_SHOW_APP_LIST = {
            "com.android.email.activity.Welcome",
            "com.android.deskclock.DeskClock",
            "com.android.settings.Settings",
            "com.android.speechrecorder.SpeechRecorderActivity",
            "com.android.development.Development",
            "com.networkupgrad.activity.NetworkUpgradeActivity",
            "com.wishtv.myapp.views.MyAppMainActivity",
            "com.wishtv.activities.HomeScreenActivity",
            "com.hisilicon.dvb.DVBPlayerActivity",
            "com.hi.pvr.activity.PvrMainActivity",
            "com.hisilicon.setting.SettingsActivity",
            "com.sunmoretek.dm6100pr.DVBTMainMenu",
            "com.android.calendar.AllInOneActivity",
            "com.android.providers.downloads.ui.DownloadList",
            "com.adobe.flashplayer.SettingsManager",
            "com.android.contacts.activities.DialtactsActivity",
            "com.android.contacts.activities.PeopleActivity",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logd("onCreate");

        setContentView(R.layout.applications);

        mAppListView = findViewById(R.id.app_list);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, and a filter that has actions but no data
        // scheme would match none of them.
        intentFilter.addDataScheme("package");

        // Paired with unregisterReceiver in onDestroy. Because no handler is given, onReceive runs
        // on the main thread, the same thread that reads mPackageList.
        registerReceiver(mBroadcastReceiver, intentFilter);

        mPackageManager = getPackageManager();

        loadApplications();

        // The adapter is attached after loadApplications, so the first layout already sees the
        // filled, sorted list.
        mAppListView.setAdapter(mAppListAdapter);
        mAppListView.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Rebuilt in place by loadApplications and read by position in both getView and onItemClick,
     * so positions are only valid for the current build of the list.
     */
    private ArrayList<AppInfo> mPackageList = new ArrayList<AppInfo>();
    private BaseAdapter mAppListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mPackageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPackageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads: re-sorting
            // after an install can move any app to another position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItemViewHolder viewHolder = null;

            // A recycled view already carries its holder in its tag, which skips findViewById on
            // every scroll.
            if(convertView == null) {
                // Inflating with a null parent drops the layout parameters of the app_item root
                // element.
                convertView = getLayoutInflater().inflate(R.layout.app_item, null);
                viewHolder = new AppItemViewHolder();

                viewHolder.icon = convertView.findViewById(R.id.app_icon);
                viewHolder.text = convertView.findViewById(R.id.app_text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AppItemViewHolder)convertView.getTag();
            }

            AppInfo appInfo = mPackageList.get(position);

            viewHolder.text.setText(appInfo.text);
            viewHolder.icon.setImageDrawable(appInfo.icon);

            return convertView;
        }
    };

    /**
     * Sorts by label text ignoring case, so "camera" sorts before "Gallery"; a case-sensitive
     * compare would put "Gallery" first because 'G' is lower than 'c'.
     */
    Comparator<AppInfo> mAppComparator = new Comparator<Applications.AppInfo>() {

        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            return lhs.text.toString().compareToIgnoreCase(rhs.text.toString());
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the app in the list as it is now, so after a reload the same position can
            // name a different app.
            AppInfo appInfo = mPackageList.get(position);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(appInfo.packageName, appInfo.className));
            // FLAG_ACTIVITY_NEW_TASK starts the chosen app in a task of its own instead of
            // stacking it on this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    };

    private void loadApplications() {
        // The list is cleared first because the receiver calls this method again, and without the
        // clear each reload would append duplicates.
        mPackageList.clear();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Returns one ResolveInfo per matching activity, so an app with two launcher activities
        // shows up twice.
        List<ResolveInfo> packageList = mPackageManager.queryIntentActivities(intent, 0);

        for(ResolveInfo info : packageList) {
            boolean showItem = true;

            // A linear scan that stops at the first match; it costs one pass over the exclusion
            // list for each resolved activity.
            for(String notShowClassName : NOT_SHOW_APP_LIST) {
                if(info.activityInfo.name.equals(notShowClassName)) {

                    showItem = false; // not show this application.

                    break;
                }
            }

            if(showItem) {
                AppInfo appInfo = new AppInfo();

                // The label and icon are loaded right away on the calling thread, so load time
                // grows with the number of installed apps.
                appInfo.text = info.loadLabel(mPackageManager);
                appInfo.icon = info.loadIcon(mPackageManager);
                appInfo.packageName = info.activityInfo.packageName;
                appInfo.className = info.activityInfo.name;

                mPackageList.add(appInfo);
            }
        }

        // Sorting happens after filtering, and Collections.sort is stable, so apps with equal
        // labels keep the order the query returned.
        Collections.sort(mPackageList, mAppComparator);

        logd("Total " + mPackageList.size() + " applications are loaded");
    }

    private class AppItemViewHolder {
        ImageView icon;
        TextView text;
    }

    private class AppInfo {
        CharSequence text;
        Drawable icon;
        String packageName;
        String className;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(Intent.ACTION_PACKAGE_ADDED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                loadApplications();
                // Must follow the reload, because the adapter reads mPackageList directly and the
                // grid redraws from whatever the list holds at that moment.
                mAppListAdapter.notifyDataSetChanged();
            }
        }
    };

    protected void logd(String text) {
        Log.d(TAG, text);
    }

    protected void loge(String text) {
        Log.e(TAG, text);
    }
}
