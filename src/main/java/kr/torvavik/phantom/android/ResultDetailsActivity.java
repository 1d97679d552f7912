/*
 * Shows the details of one Wi-Fi check result and lets the user report the connected network as
 * doubtful to a remote server. The network data comes from intent extras on first launch and from
 * the saved-instance bundle after recreation, and it is then handed to two fragments. A
 * confirmation dialog starts a background task that gets the device location, sends one GET
 * request and parses an integer reply. The reply is passed back to the main thread through one of
 * two handlers, which update the activity result and the report button. The shared connection
 * field links the request code to the timeout and read helpers.
 */
package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.collectorImpl.LocationCollectorImpl;
import kr.torvavik.phantom.android.layout.NetworkDetailsFragment;
import kr.torvavik.phantom.android.layout.NetworkParcel;
import kr.torvavik.phantom.android.layout.ResultDetailsFragment;
import kr.torvavik.phantom.android.layout.WifiConnectivityParcel;
import kr.torvavik.phantom.android.util.AndroidClient;
import kr.torvavik.phantom.android.util.Configuration;
import kr.torvavik.phantom.lib.factor.Location;

public class ResultDetailsActivity extends Activity {
    /**
     * The same keys name both the intent extras and the saved-state entries, so onCreate reads
     * both sources the same way.
     */
    public static final String ARG_PARAM_NETWORK = "network";
    public static final String ARG_PARAM_WIFICONNECTIVITY = "wificonnectivity";
    private static final String LOG_TAG = "ResultDetailsAct";

    private static final Pattern patternHTTP = Pattern.compile("^[hH][tT][tT][pP]://.+");

    /**
     * Set by the background task before setConnectionTimeout and receive are called, since both
     * helpers read this field.
     */
    protected HttpURLConnection connection;

    /**
     * Stays -1 when neither the intent nor the bundle holds an id.
     */
    private int result_id;
    private boolean doubtful_reported;

    private WifiConnectivityParcel wifiConnectivityParcel;
    private NetworkParcel networkParcel;
    /**
     * Keeps the last toast so that a new message can cancel it instead of queuing behind it.
     */
    private Toast toast;

    public ResultDetailsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_details);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.result_details);
        Log.d(LOG_TAG, "view title " + savedInstanceState);

        // These keys must match the ones written in onSaveInstanceState, or the values reset to
        // their defaults after recreation.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            result_id = intent.getIntExtra("last_checked_result_id", -1);
            doubtful_reported = intent.getBooleanExtra("reported", false);
            wifiConnectivityParcel = intent.getParcelableExtra(ResultDetailsActivity.ARG_PARAM_WIFICONNECTIVITY);
            networkParcel = intent.getParcelableExtra(ResultDetailsActivity.ARG_PARAM_NETWORK);
        } else {
            result_id = savedInstanceState.getInt("last_checked_result_id", -1);
            doubtful_reported = savedInstanceState.getBoolean("reported", false);
            wifiConnectivityParcel = savedInstanceState.getParcelable(ResultDetailsActivity.ARG_PARAM_WIFICONNECTIVITY);
            networkParcel = savedInstanceState.getParcelable(ResultDetailsActivity.ARG_PARAM_NETWORK);
        }

        TextView textViewSSID = (TextView) findViewById(R.id.textview_ssid_head);
        textViewSSID.setText(getString(R.string.connected_ssid));
        textViewSSID = (TextView) findViewById(R.id.textview_ssid_field);
        // Assumes the Wi-Fi parcel is present, because getSSID is called on it with no null check.
        textViewSSID.setText(wifiConnectivityParcel.getSSID());

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.fragment_network_details, NetworkDetailsFragment.newInstance(networkParcel, wifiConnectivityParcel));
            fragmentTransaction.add(R.id.fragment_result_details, ResultDetailsFragment.newInstance(result_id));
            fragmentTransaction.commit();
        }

        final Button reportDoubtful = (Button) findViewById(R.id.button_report_doubtful);
        Log.e("ResultDetailsAct","" + doubtful_reported);
        // For an already reported network, the result is set at once and the button is hidden, so
        // no click listener is attached.
        if (doubtful_reported) {
            setDoubtfulReported();
            disableReportButton();
        } else {
            reportDoubtful.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();
                }
            });
        }
    }

    /**
     * Builds a yes/no dialog. Only the positive button starts the report, passing SSID then BSSID
     * in the order doInBackground reads them. The negative button only dismisses.
     */
    void show() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Phantom WiFi");

        builder.setMessage("위험지역 신고 하시겠습니까??");
        builder.setPositiveButton("예",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new ReportDoubtful().execute(wifiConnectivityParcel.getSSID(), wifiConnectivityParcel.getBSSID());
                     }
                });

        builder.setNegativeButton("아니오",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same four values that onCreate restores from a non-null bundle.
        super.onSaveInstanceState(outState);
        outState.putInt("last_checked_result_id", result_id);
        outState.putBoolean("reported", doubtful_reported);
        outState.putParcelable(ResultDetailsActivity.ARG_PARAM_NETWORK, networkParcel);
        outState.putParcelable(ResultDetailsActivity.ARG_PARAM_WIFICONNECTIVITY, wifiConnectivityParcel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        boolean consumed;

        // The action bar's up arrow acts as the back key and is marked consumed.
        if (menu.getItemId() == android.R.id.home) {
            onBackPressed();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(menu);
        }

        return consumed;
    }

    /**
     * The button is made both unclickable and invisible. It still takes up its place in the
     * layout.
     */
    protected void disableReportButton() {
        Button reportDoubtful = (Button) findViewById(R.id.button_report_doubtful);
        reportDoubtful.setClickable(false);
        reportDoubtful.setVisibility(View.INVISIBLE);
    }

    /**
     * The caller reads the result under the extra "doubtful_reported", not "reported". The value
     * travels back only when the activity finishes.
     */
    protected void setDoubtfulReported() {
        Intent intent = new Intent();
        intent.putExtra("doubtful_reported", doubtful_reported);
        setResult(RESULT_OK, intent);
    }

    /**
     * Must be called after openConnection and before connect: 3 s to connect, 10 s for each read.
     */
    protected void setConnectionTimeout() {
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(10000);
    }

    /**
     * Returns the whole response body as one string, or null only when the connection gives no
     * stream.
     */
    protected String receive() throws IOException {
        String response = null;

        InputStream is = connection.getInputStream();
        if (is != null) {
            response = convertInputStreamToString(is);
            is.close();
        }

        return response;
    }

    /**
     * Lines are appended without separators, so a body of "1\n2" becomes "12". Bytes are decoded
     * with the platform default charset.
     */
    protected static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();

        for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            builder.append(line);
        }

        return builder.toString();
    }

    /**
     * Sends the report off the main thread and hands the outcome back through handlers that run on
     * the thread that built the task.
     */
    private class ReportDoubtful extends AsyncTask<String, Void, Void> {
        /**
         * A Handler built without a Looper binds to the current thread. The task is built in a
         * dialog click on the main thread, so showing a dialog here is allowed.
         */
        final Handler thankYouHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                setDoubtfulReported();

                // The dialog cannot be cancelled. Confirm hides the report button, while the
                // neutral button opens DetectedLocationsActivity and leaves the button in place.
                AlertDialog.Builder builder = new AlertDialog.Builder(ResultDetailsActivity.this);
                builder.setMessage(R.string.thank_you_for_reporting_doubtful)
                        .setPositiveButton(R.string.alert_button_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                disableReportButton();
                            }
                        })
                        .setNeutralButton(R.string.detected_zone, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ResultDetailsActivity.this, DetectedLocationsActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setCancelable(false);
                builder.show();
            }
        };

        final Handler alreadyReportedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Sets the result and hides the button, with no dialog.
                setDoubtfulReported();
                disableReportButton();
            }
        };

        @Override
        protected Void doInBackground(String... params) {
            // The order comes from the execute call in show: SSID first, then BSSID.
            String ssid = params[0];
            String bssid = params[1];

            AndroidClient.getInstance().getClientId();
            Configuration.getInstance().getServerAddress();
            Configuration.getInstance().getServerPort();

            LocationCollectorImpl locationCollector = LocationCollectorImpl.getInstance();

            try {
                // Any failure in getting the location is caught by the outer catch, which only
                // logs it. No request is sent and no toast is shown.
                Location rogueLocation = locationCollector.getLocation();

                Double latitude = rogueLocation.getLatitude();
                Double longitude = rogueLocation.getLongitude();

                // SSID and BSSID are URL-encoded, and String.valueOf turns a null into the text
                // "null". The coordinates use Double's default text, so 37.5 is sent as "37.5".
                String wifiVal = "deviceID=" + AndroidClient.getInstance().getClientId() + "&deviceType=AND&ssid=" + URLEncoder.encode(String.valueOf(ssid), "UTF-8") + "&bssid=" + URLEncoder.encode(String.valueOf(bssid), "UTF-8") + "&latitude=" + latitude + "&longitude=" + longitude;
                String strUrl = "https://report.example/interface/rougeAdd.php?" + wifiVal;

                try {
                    URL url = new URL(strUrl);
                    String response = null;
                    System.out.println("Download " + strUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    setConnectionTimeout();
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.connect();


                    // A non-200 status becomes an IOException such as "500:Internal Server Error",
                    // which the catch below turns into the connection toast.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        throw new IOException(connection.getResponseCode() + ":" + connection.getResponseMessage());

                    // The reply has its tabs stripped so that parseInt can read it, for example
                    // "\t1\t" becomes "1". A reply that is not a plain integer throws here and
                    // ends in the catch below.
                    if (connection.getDoInput()) {
                        response = receive();
                        response = response.replaceAll("\t", "");
                    }

                    // a positive server response means this WiFi was already reported
                    int rogue_response = Integer.parseInt(response);
                    // Set before either handler is started, so the result it sends carries it.
                    doubtful_reported = true;
					System.out.println(" rogue_response = " + rogue_response);

                    // A positive value takes the already-reported path. Zero or a negative value
                    // takes the thank-you path.
                    if (rogue_response > 0) {
						System.out.println(" rogue_response2 = " + response);

                    	String nonmsg = "이미 신고한 WiFi 입니다.";

                        new ShowToastMessage(nonmsg).execute();
						// The thread only posts a message, and the handler then runs the UI work
						// on its own thread.
						new Thread()
						{
							public void run() {
								Message msg = alreadyReportedHandler.obtainMessage();
								alreadyReportedHandler.sendMessage(msg);
							}
						}.start();
					}
					else
					{
						new Thread()
						{
							public void run() {
								Message msg = thankYouHandler.obtainMessage();
								thankYouHandler.sendMessage(msg);
							}
						}.start();
					}

                } catch (Exception e) {
                    // Every exception from the request or the parsing ends here with the same
                    // connection toast.
                    e.printStackTrace();
                    new ShowToastMessage(getString(R.string.check_your_internet_connection)).execute();
                } finally {
                    // Runs on success and on failure, so the socket is released either way.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, Log.getStackTraceString(e));
            }

            return null;
        }

        /**
         * Does nothing in the background. Its onPostExecute runs on the main thread, which lets
         * doInBackground show a toast.
         */
        private class ShowToastMessage extends AsyncTask<Void, Void, Void> {
            String message;

            public ShowToastMessage(String message) {
                this.message = message;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // Cancelling the previous toast makes the newest message appear at once.
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
