/*
 * Shows the terms of use screen, with the action bar's up button acting as back.
 */
package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import kr.torvavik.phantom.R;

public class TermsActivity extends Activity {

	private final String LOG_TAG = "TermsActivity";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		ActionBar actionbar = getActionBar();
		// The title comes from R.string.info_item_terms_of_use.
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.info_item_terms_of_use);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		int id = item.getItemId();
		// Up is handled as a back press and reported as consumed, and other items go to the
		// superclass.
		if(id == android.R.id.home) {
			onBackPressed();
		} else {
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

}
