package kr.torvavik.phantom.android.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.torvavik.phantom.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AboutRaptorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AboutRaptorFragment extends Fragment {

    public AboutRaptorFragment() {
        // Required empty public constructor
    }

    public static AboutRaptorFragment newInstance(int resultId) {
        AboutRaptorFragment fragment = new AboutRaptorFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about_raptor, container, false);

        // The resource text is compiled as a regular expression, so regex metacharacters in any
        // translation change what it matches, and an invalid pattern throws PatternSyntaxException
        // here.
        Pattern patternForLinkingDownloadingManual = Pattern.compile(
                getString(R.string.downloading_manual));
        Linkify.TransformFilter transformFilterForLinkingDownloadingManual =
                new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher match, String url) {

                return "";
            }
        };

        return rootView;
    }
}
