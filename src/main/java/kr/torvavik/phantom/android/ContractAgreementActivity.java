/*
 * Presents the terms a user agrees to before reaching MainActivity: three contracts are shown as
 * rows of a ContractAgreementItemAdapter, each with a runnable that opens its full text. The
 * contractAgreementStats map, keyed by contract id, mirrors each item's agreed flag and is updated
 * from both the agree-all checkbox and per-row clicks. On OK the flags go to shared preferences,
 * each agreed id is saved in the local database and sent to the server from an AsyncTask, and
 * MainActivity is started.
 */
package kr.torvavik.phantom.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.layout.ContractAgreementItem;
import kr.torvavik.phantom.android.layout.ContractAgreementItemAdapter;
import kr.torvavik.phantom.android.util.AndroidClient;
import kr.torvavik.phantom.android.util.Configuration;
import kr.torvavik.phantom.android.util.RaptorDBHelper;
import kr.torvavik.phantom.lib.Message.AgreementMessenger;
import kr.torvavik.phantom.lib.Message.AgreementRequest;

public class ContractAgreementActivity extends Activity {
    private final static String LOG_TAG = "ContractAgreementAct";
    /**
     * Preference key set to true when OK is pressed.
     */
    public final static String CONTRACT_AGREED = "Contract_agreed";

    /**
     * These ids key both maps and are what the server receives as agreed contract ids.
     */
    private final static int SAFEWIFI_CONTRACT_ID = 1;
    private final static int COLLECTING_PRIVACY_CONTRACT_ID = 2;
    private final static int LOCATION_USAGE_CONTRACT_ID = 3;

    /**
     * Agreement per contract id; starts false for the first two contracts and from the saved
     * use_location_info preference for location.
     */
    private HashMap<Integer, Boolean> contractAgreementStats = new HashMap<>();
    /**
     * Action per contract id that opens that contract's full text; an id with no entry does
     * nothing when asked to show.
     */
    private HashMap<Integer, Runnable> howsToShowContract = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_agreement);

        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, hence the check.
        if (actionBar != null) actionBar.hide();

        final CheckBox checkBoxAgreedAll = (CheckBox) findViewById(R.id.checkBoxAgreedAll);
        final ListView listViewContracts = (ListView) findViewById(R.id.listViewContracts);
        final Button buttonOK = (Button) findViewById(R.id.buttonOK);

        // Contract agreement init
        contractAgreementStats.put(SAFEWIFI_CONTRACT_ID, false);
        contractAgreementStats.put(COLLECTING_PRIVACY_CONTRACT_ID, false);

        // The location agreement starts from the saved preference, so a user who agreed before
        // sees it already ticked.
        boolean previous_location_usage_agreement = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_location_info", false);
        contractAgreementStats.put(LOCATION_USAGE_CONTRACT_ID, previous_location_usage_agreement);

        // Define first contract
        final ContractAgreementItem safewifiContract = new ContractAgreementItem(
                SAFEWIFI_CONTRACT_ID,
                getString(R.string.safewifi_contract_title),
                this.getResources().getBoolean(R.bool.safewifi_contract_agreement_is_mandatory),
                getString(R.string.safewifi_contract_content)
        );
        // Whether a contract is mandatory comes from a boolean resource, so it can differ by
        // resource configuration.
        safewifiContract.setAgreed(contractAgreementStats.get(SAFEWIFI_CONTRACT_ID));

        howsToShowContract.put(SAFEWIFI_CONTRACT_ID, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
                startActivity(intent);
            }
        });

        // Define second contract
        final ContractAgreementItem collectingPrivacyContract = new ContractAgreementItem(
                COLLECTING_PRIVACY_CONTRACT_ID,
                getString(R.string.collecting_privacy_agreement_title),
                this.getResources().getBoolean(R.bool.collecting_privacy_agreement_is_mandatory),
                getString(R.string.collecting_privacy_agreement_content));
        collectingPrivacyContract.setAgreed(contractAgreementStats.get(COLLECTING_PRIVACY_CONTRACT_ID));

        howsToShowContract.put(COLLECTING_PRIVACY_CONTRACT_ID, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        // Define third contract
        final ContractAgreementItem locationUsageContract = new ContractAgreementItem(
                LOCATION_USAGE_CONTRACT_ID,
                getString(R.string.location_usage_agreement_title),
                this.getResources().getBoolean(R.bool.location_usage_agreement_is_mandatory),
                getString(R.string.location_usage_agreement_content)
        );
        locationUsageContract.setAgreed(contractAgreementStats.get(LOCATION_USAGE_CONTRACT_ID));

        howsToShowContract.put(LOCATION_USAGE_CONTRACT_ID, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), LocationUsageTermsActivity.class);
                startActivity(intent);
            }
        });

        // This order fixes the row order, and the agree-all handler relies on child view i showing
        // item i.
        final ArrayList<ContractAgreementItem> contractAgreementItems = new ArrayList<>();
        contractAgreementItems.add(safewifiContract);
        contractAgreementItems.add(collectingPrivacyContract);
        contractAgreementItems.add(locationUsageContract);

        final View.OnClickListener onCheckBoxAgreedAllClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                // Rows are walked by child view index and matched to items by the same index, so
                // each visited child must show the item at that index.
                int childCount = listViewContracts.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View listViewContractItem = listViewContracts.getChildAt(i);
                    CheckBox checkBoxAgreed = (CheckBox) listViewContractItem.findViewById(R.id.checkBoxAgreed);
                    checkBoxAgreed.setChecked(isChecked);
                    ContractAgreementItem contractAgreementItem = contractAgreementItems.get(i);
                    contractAgreementItem.setAgreed(isChecked);
                    contractAgreementStats.put(contractAgreementItem.getContractId(), isChecked);
                }

                // OK here follows the agree-all box directly, rather than the mandatory-item rule
                // used for single-row clicks.
                buttonOK.setEnabled(isChecked);
            }
        };

        final Runnable onContractAgreementItemClick = new Runnable() {
            @Override
            public void run() {
                // Recomputes both controls from the items: agree-all is checked only if every item
                // is agreed, OK is enabled only if no mandatory item is unagreed. Example: if
                // contract 2 is mandatory and only 1 and 3 are agreed, agree-all is cleared and OK
                // stays disabled.
                boolean checkBoxAgreedAllChecked = true;
                boolean buttonOKEnabled = true;

                for (ContractAgreementItem contractAgreementItem : contractAgreementItems) {
                    Boolean isAgreed = contractAgreementItem.isAgreed();
                    contractAgreementStats.put(contractAgreementItem.getContractId(), isAgreed);

                    if (!isAgreed) checkBoxAgreedAllChecked = false;

                    if (contractAgreementItem.isMandatory() && !isAgreed) buttonOKEnabled = false;
                }

                checkBoxAgreedAll.setChecked(checkBoxAgreedAllChecked);
                buttonOK.setEnabled(buttonOKEnabled);
            }
        };

        final ContractAgreementItemAdapter.ContractAgreementJobCallback contractAgreementJobCallback = new ContractAgreementItemAdapter.ContractAgreementJobCallback() {
            @Override
            public void showContract(ContractAgreementItem contractAgreementItem) {
                // Looks up the opening action by contract id.
                Runnable howToShowContract = howsToShowContract.get(contractAgreementItem.getContractId());

                if (howToShowContract != null) howToShowContract.run();
            }

            @Override
            public void onClick(boolean isGrant) {
                // isGrant is not used; the state is re-read from every item instead.
                onContractAgreementItemClick.run();
            }
        };

        final ContractAgreementItemAdapter contractAgreementItemAdapter = new ContractAgreementItemAdapter(this, contractAgreementItems, contractAgreementJobCallback);

        checkBoxAgreedAll.setOnClickListener(onCheckBoxAgreedAllClickedListener);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean(CONTRACT_AGREED, true);
                // Written back to the preference it was read from, so the next visit to this
                // screen starts from it.
                edit.putBoolean("use_location_info", contractAgreementStats.get(LOCATION_USAGE_CONTRACT_ID));
                edit.apply();

                RaptorDBHelper raptorDBHelper = new RaptorDBHelper(getApplicationContext(), new Locale(getLocalClassName()));
                ArrayList<Integer> agreedContractIdList = new ArrayList<>();
                // HashMap iteration order is unspecified, so agreed ids reach the database and the
                // server in no fixed order; unagreed ids are neither saved nor sent.
                for(Map.Entry<Integer, Boolean> elem : contractAgreementStats.entrySet()) {
                	if (elem.getValue()) { 
                		agreedContractIdList.add(elem.getKey());
                		
                		// Save contract agreements to local database
                		raptorDBHelper.saveContractAgreement(elem.getKey());
                	}
                }
                
                // Converted to an array because the task takes its ids as Integer varargs.
                Integer[] agreedContractIdArray = new Integer[agreedContractIdList.size()];
                agreedContractIdList.toArray(agreedContractIdArray);

                // Send contract agreements to server
                new AgreementSenderTask(
                		Configuration.getInstance().getServerAddress(), 
                		Configuration.getInstance().getServerPort()).execute(agreedContractIdArray);

                // Started right after the task is queued, so MainActivity opens without waiting
                // for the network send; this activity is not finished here.
                callMainActivity();
            }
        });

        // Run once before the adapter is set so the agree-all box and OK match the initial flags;
        // for example, OK starts disabled while a mandatory contract is unagreed.
        onContractAgreementItemClick.run();
        listViewContracts.setAdapter(contractAgreementItemAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen is
        // still shown when the app returns.
        moveTaskToBack(true);
    }

    protected void callMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the agreed ids with the client id to the server off the main thread; any exception is
     * logged and dropped, so the local agreement stands even when sending fails.
     */
    private class AgreementSenderTask extends AsyncTask<Integer, Void, Void> {
    	String server_address;
    	int server_port;
    	
    	/**
    	 * Address and port are read from Configuration when OK is clicked and passed in here.
    	 */
    	public AgreementSenderTask(String server_address, int server_port) {
    		this.server_address = server_address;
    		this.server_port = server_port;
		}
    	
        @Override
        protected Void doInBackground(Integer ... agreedContractIds) {
            AgreementRequest agreementRequest = new AgreementRequest(AndroidClient.getInstance().getClientId(), agreedContractIds);
            AgreementMessenger agreementMessenger = new AgreementMessenger(server_address, server_port);

            try {
                agreementMessenger.send(agreementRequest);
            }
            catch (Exception exception) {
                Log.e(LOG_TAG, Log.getStackTraceString(exception));
            }

            return null;
        }
    }
}
