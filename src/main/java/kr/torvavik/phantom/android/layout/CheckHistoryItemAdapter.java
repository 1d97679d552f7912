/*
 * Binds a list of CheckResult records to history rows in a ListView. getView inflates the row
 * layout only when no recycled view is passed in, then fills in the SSID, the check time and a dot
 * image and result label that both come from the record's isSafeAP flag. The adapter keeps a
 * reference to the caller's list, not a copy, and uses the position as the item id.
 */
package kr.torvavik.phantom.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.torvavik.phantom.R;
import kr.torvavik.phantom.android.util.CheckResult;

public class CheckHistoryItemAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private ArrayList<CheckResult> items;

    /**
     * Passed to SimpleDateFormat in getView. The pattern is fixed, so the locale only affects how
     * the fields are rendered.
     */
    private Locale locale;

    // 생성자는 ListView의 아이템들을 전달받음
    public CheckHistoryItemAdapter(
            Context context, ArrayList<CheckResult> items, Locale locale
    ) {

        this.layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        this.items = items;

        this.locale = locale;
    }

    // getCount() : 아이템 총 개수 return
    @Override
    public int getCount() {

        return items.size();
    }

    // getItem() : position에 지정한 위치의 아이템 return
    @Override
    public CheckResult getItem(int position) {

        return items.get(position);
    }

    // getItemId() : position에 지정한 위치의 ID return
    // 어답터 내의 아이템들을 유일하게 구분할 수 있는 ID
    @Override
    public long getItemId(int position) {

        // Ids are positions, so they stay stable only while the list is not reordered or changed.
        return position;
    }

    // 화면에 아이템 뷰와 아이템 내의 위젯들에 대한 초기화 및 자원 할당, 값을 설정
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 참조 획득 -> 1. new로 할당받거나, 2. xml 레이아웃에서 inflate()로 분리체 추출
        if ( null == convertView ){

            convertView = layoutInflater.inflate(
                    R.layout.layout_list_item_for_check_history,
                    parent, false
            );
        }

        // A new formatter is built on each call. Because HH is the 24-hour field, a time of
        // 9:05:07 pm prints as 21:05:07.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", locale);

        // 현재 표시 할 조합의 context 얻기
        Context context = this.layoutInflater.getContext();

        String ssid = items.get(position).getSSID();
        Date datetime = items.get(position).getDatetime();
        boolean safeAp = items.get(position).isSafeAP();
        int resultMessageId;
        // One flag chooses both this label and the dot drawable below, so a row's text and image
        // always agree.
        if(safeAp) {
            resultMessageId = R.string.safe;
        } else {
            resultMessageId = R.string.not_safe;
        }

        ImageView imageViewBlueCircle = (ImageView) convertView.findViewById(R.id.imageViewBlueCircle);
        imageViewBlueCircle.setImageResource(safeAp ? R.drawable.safe_dot_on_history :
                R.drawable.unsafe_dot_on_history);

        TextView textViewSSID = (TextView) convertView.findViewById(R.id.textViewSSID);
        // The prefix is fixed text. Through string concatenation, a null SSID would show as "SSID
        // : null".
        textViewSSID.setText("SSID : " + ssid);

        TextView textViewDatetime = (TextView) convertView.findViewById(R.id.textViewCheckDatetime);
        textViewDatetime.setText(simpleDateFormat.format(datetime));

        TextView textViewCheckResult = (TextView) convertView.findViewById(R.id.textViewCheckResult);
        textViewCheckResult.setText(context.getString(R.string.check_result) + " : " + context
                .getString(resultMessageId));

        return convertView;
    }
}
