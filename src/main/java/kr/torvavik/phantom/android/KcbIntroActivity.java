package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.util.Configuration;
import kr.torvavik.phantom.lib.Message.KcbNumMessenger;
import kr.torvavik.phantom.lib.Message.KcbNumRequest;
import kr.torvavik.phantom.lib.Message.KcbNumResponse;

/**
 * Number registration: sends the user's number with the client id from StartupActivity, then
 * opens the contract agreement on the first run and the main screen after it.
 */
public class KcbIntroActivity extends Activity {
	private static final String LOG_TAG = "KcbIntroActivity";

	private String client_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kcb_intro);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) actionBar.hide();

		client_id = getIntent().getStringExtra("client_id");

		final EditText editTextNum = (EditText) findViewById(R.id.edittext_kcb_num);
		Button buttonOK = (Button) findViewById(R.id.button_kcb_num_ok);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = editTextNum.getText().toString().trim();
				// Nothing is sent without a number.
				if (number.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.kcb_num_empty, Toast.LENGTH_SHORT).show();
				} else {
					new KcbNumTask().execute(number);
				}
			}
		});
	}

	/**
	 * Sends the number off the main thread. A failure to reach the server yields null.
	 */
	private class KcbNumTask extends AsyncTask<String, Void, KcbNumResponse> {
		@Override
		protected KcbNumResponse doInBackground(String... numbers) {
			KcbNumMessenger kcbNumMessenger = new KcbNumMessenger(
					Configuration.getInstance().getServerAddress(),
					Configuration.getInstance().getServerPort());

			try {
				return kcbNumMessenger.send(new KcbNumRequest(client_id, numbers[0]));
			} catch (Exception e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
				return null;
			}
		}

		@Override
		protected void onPostExecute(KcbNumResponse kcbNumResponse) {
			if (kcbNumResponse != null && kcbNumResponse.isOk()) {
				boolean contractAgreed = PreferenceManager.getDefaultSharedPreferences(KcbIntroActivity.this)
						.getBoolean(ContractAgreementActivity.CONTRACT_AGREED, false);
				startActivity(new Intent(KcbIntroActivity.this,
						contractAgreed ? MainActivity.class : ContractAgreementActivity.class));
				finish();
			} else {
				String message = (kcbNumResponse == null) ?
						getString(R.string.check_your_internet_connection) : kcbNumResponse.getMessage();
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
