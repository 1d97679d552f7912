/*
 * Information screen that shows the app's version name and a list of three document entries, each
 * opening its own activity when tapped.
 */
package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.layout.InformationMenuAdapter;
import kr.torvavik.phantom.android.util.AndroidClient;

public class InfoActivity extends Activity implements AdapterView.OnItemClickListener {
    private final String LOG_TAG = "InfoActivity";

    private String packageVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        packageVersion = AndroidClient.getVersion(this);

        TextView textViewVersion = (TextView)findViewById(R.id.textview_information_right);
        // The displayed version comes from the package manager, not from packageVersion.
        textViewVersion.setText(getAppVersionName());

        ArrayList<String> informationMenuItems = new ArrayList<>();
        informationMenuItems.add(getString(R.string.info_item_privacy_policy));
        informationMenuItems.add(getString(R.string.info_item_terms_of_use));
        informationMenuItems.add(getString(R.string.info_item_terms_of_location_info_use));
        // Entries are added in order: privacy policy, terms of use, location-use terms.
        InformationMenuAdapter adapter = new InformationMenuAdapter(this, informationMenuItems);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_section1);

        ListView listView = (ListView)findViewById(R.id.information_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Dispatches on the adapter's item id rather than the position: id 0 opens the privacy policy,
     * 1 the terms of use and 2 the location-use terms. Any other id does nothing.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (id == 0) {
            Intent intent = new Intent(InfoActivity.this, PrivacyPolicyActivity.class);
            startActivity(intent);
        } else if (id == 1) {
            Intent intent = new Intent(InfoActivity.this, TermsActivity.class);
            startActivity(intent);
        } else if (id == 2) {
            Intent intent = new Intent(InfoActivity.this, LocationUsageTermsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The up arrow acts as the back key; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up this app's own package with no extra flags. If the lookup fails, the stack trace is
     * printed and an empty string is returned, so the version field is left blank.
     */
    public String getAppVersionName(){
        PackageInfo pi;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        return pi.versionName;
    }
}
