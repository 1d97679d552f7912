/*
 * Shows an about screen whose version label is filled from AndroidClient.getVersion, and lets the
 * action bar's up arrow leave it.
 */
package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.util.AndroidClient;

public class AboutRaptorActivity extends Activity {
	private final static String LOG_TAG = "AboutRaptorActivity";
	private String packageVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_raptor);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.info_item_about_raptor);
		
		packageVersion = AndroidClient.getVersion(this);
		
		TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
		textViewVersion.setText(packageVersion);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		// The up arrow is handled like the back key, so this screen is popped and no parent
		// activity is launched; true marks the event as consumed.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			
			result = true;
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
}
