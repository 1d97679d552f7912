package kr.torvavik.phantom.android;

import android.os.Bundle;

import kr.torvavik.phantom.R;

/**
 * Shows the privacy policy. It behaves like TermsActivity, with its own text and title.
 */
public class PrivacyPolicyActivity extends TermsActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		getActionBar().setTitle(R.string.info_item_privacy_policy);
	}

}
