/*
 * Builds a report list that turns the scores of five detection checks, read from the shared
 * Detector singleton, into row states and hands the rows to a ResultDetailItemAdapter. The order
 * in which onCreateView adds the rows is also the order the click listener uses to pick each
 * explanation toast, so the two must change together. The result id goes from newInstance through
 * the arguments bundle into onCreate, and onCreateView does not depend on it.
 */
package kr.torvavik.phantom.android.layout;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.util.Detector;
import kr.torvavik.phantom.lib.detection.item.ARPSpoofing;
import kr.torvavik.phantom.lib.detection.item.AuthenticatedAssoc;
import kr.torvavik.phantom.lib.detection.item.DuplicateSSID;
import kr.torvavik.phantom.lib.detection.item.RouteComparison;
import kr.torvavik.phantom.lib.detection.item.URLFollowing;

/**
 * Report screen with one list row per detection check. Each row's state is 1 when the check scored
 * 0, 0 when it scored anything else, and -1 when no check has run in this process or its score
 * threw IllegalStateException.
 */
public class ResultDetailsFragment extends Fragment {
    /**
     * Bundle key shared by newInstance, which writes the result id, and onCreate, which reads it
     * back.
     */
    private static final String ARG_PARAM_RESULT_ID = "result_id";
    private Toast toast;
    private int result_id;

    /**
     * The id is passed through setArguments rather than a constructor because the framework keeps
     * arguments with the fragment and restores them when it recreates the fragment.
     */
    public static ResultDetailsFragment newInstance(int paramResultId) {
        ResultDetailsFragment fragment = new ResultDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_RESULT_ID, paramResultId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, result_id keeps its default of 0.
        if (getArguments() != null)
            result_id = getArguments().getInt(ARG_PARAM_RESULT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_result_details, container, false);

        TextView textViewTitle = (TextView) rootView.findViewById(R.id.textView_title);
        textViewTitle.setTextColor(Color.parseColor("#999999"));
        textViewTitle.setTextSize(14);
        textViewTitle.setText("Report");

        // Detector is a process-wide singleton, so the scores read here are whatever its
        // evaluators hold when the view is built. The list is a snapshot and is not refreshed if a
        // check finishes later.
        Detector detector = Detector.getInstance();
        final ArrayList<ResultDetailItem> resultDetails = new ArrayList<ResultDetailItem>();
        // Each check follows one pattern: state starts at -1 and changes only if getScore returns.
        // A score of 0 gives 1 and any other score, e.g. 2, gives 0. An IllegalStateException from
        // getScore, or a NullPointerException such as one from a null evaluator, leaves -1. A
        // ClassCastException from a mismatched evaluator is not caught.
        int state = -1;
        try {
            state = ((DuplicateSSID)detector.getEvaluator(Detector.DUPLICATE_SSID)).getScore() == 0 ? 1 : 0;
        } catch (IllegalStateException | NullPointerException ignored) { }
        resultDetails.add(new ResultDetailItem(getString(R.string.examination_duplicate_ssid), state));
        // Reset before every check so that a failing check shows -1 instead of inheriting the
        // previous row's state.
        state = -1;
        try {
            state = ((AuthenticatedAssoc)detector.getEvaluator(Detector.AUTHENTICATED_ASSOC)).getScore() == 0 ? 1 : 0;
        } catch (IllegalStateException | NullPointerException ignored) { }
        resultDetails.add(new ResultDetailItem(getString(R.string.examination_authenticated_assoc), state));
        state = -1;
        try {
            state = ((RouteComparison)detector.getEvaluator(Detector.ROUTE_COMPARISON)).getScore() == 0 ? 1 : 0;
        } catch (IllegalStateException | NullPointerException ignored) { }
        resultDetails.add(new ResultDetailItem(getString(R.string.examination_route_difference), state));
        state = -1;
        try {
            state = ((URLFollowing)detector.getEvaluator(Detector.URL_FOLLOWING)).getScore() == 0 ? 1 : 0;
        } catch (IllegalStateException | NullPointerException ignored) { }
        resultDetails.add(new ResultDetailItem(getString(R.string.examination_url_following), state));
        state = -1;
        try {
            state = ((ARPSpoofing)detector.getEvaluator(Detector.ARP_SPOOFING)).getScore() == 0 ? 1 : 0;
        } catch (IllegalStateException | NullPointerException ignored) { }
        resultDetails.add(new ResultDetailItem(getString(R.string.examination_arp_spoofing), state));

        // The adapter gets the list built above, and the click listener below reads the same list
        // by position for its log line.
        ResultDetailItemAdapter resultDetailsAdapter = new ResultDetailItemAdapter(getContext(), resultDetails);

        ListView listViewResultDetails = (ListView) rootView.findViewById(R.id.listview_details);
        listViewResultDetails.setAdapter(resultDetailsAdapter);
        listViewResultDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // position indexes resultDetails directly, and that list holds exactly the five
                // rows added above.
                Log.d("디테일 클릭", "position " + position + ", long " + id + " Clicked" + resultDetails.get(position));

                // Positions 0 to 4 map, in the order the rows were added, to duplicate SSID,
                // authenticated association, route comparison, URL following and ARP spoofing. Any
                // other position shows nothing.
                if (position == 0){
                    String msg = "주변 AP SSID 이름 중 중복된 이름이 있는 경우";
                    // Each click creates a new Toast, and the toast field keeps only the most
                    // recently created one.
                    toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    toast.show();
                } else if (position == 1){
                    String msg = "AP의 암호가 설정되어 있지 않은 경우";
                    toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    toast.show();
                } else if (position == 2){
                    String msg = "주변 AP의 traceroute를 통한 G/W IP수집\n홉 G/W IP를 비교하여 2개 홉 G/W IP주소가 동일한 AP가 있는경우 홉수가 많은 AP가 Rogue AP";
                    toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    toast.show();
                } else if (position == 3){
                    String msg = "클라이언트 URL 접속정보를 모방한\n공격 존재 여부";
                    toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    toast.show();
                } else if (position == 4){
                    String msg = "최초 검사 시 MAC 주소와\n다음 검사 시 MAC 주소 변경 여부";
                    toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        return rootView;
    }
}
