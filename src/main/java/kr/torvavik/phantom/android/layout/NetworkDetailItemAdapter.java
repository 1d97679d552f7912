package kr.torvavik.phantom.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.torvavik.phantom.R;

/**
 * Read-only rows of heading and value. The list is kept by reference, not copied.
 */
public class NetworkDetailItemAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private ArrayList<NetworkDetailItem> items;

    // 생성자는 ListView의 아이템들을 전달받음
    public NetworkDetailItemAdapter(
            Context context, ArrayList<NetworkDetailItem> items
    ) {

        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
    }

    // getCount() : 아이템 총 개수 return
    @Override
    public int getCount() {

        return this.items.size();
    }

    // getItem() : position에 지정한 위치의 아이템 return
    @Override
    public NetworkDetailItem getItem(int position) {

        return this.items.get( position );
    }

    // getItemId() : position에 지정한 위치의 ID return
    // 어답터 내의 아이템들을 유일하게 구분할 수 있는 ID
    @Override
    public long getItemId(int position) {

        // The id is the position, so ids are not stable across list changes.
        return position;
    }

    // 화면에 아이템 뷰와 아이템 내의 위젯들에 대한 초기화 및 자원 할당, 값을 설정
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 참조 획득 -> 1. new로 할당받거나, 2. xml 레이아웃에서 inflate()로 분리체 추출
        if (null == convertView) {

            convertView = layoutInflater.inflate(
                    R.layout.layout_list_item_for_network_detail,
                    parent, false
            );
        }

        // Both texts are set on every bind, so recycled views never show stale values.
        TextView textViewHead = (TextView) convertView.findViewById(R.id.textview_head);
        textViewHead.setText(items.get(position).getHead());

        TextView textViewContent = (TextView) convertView.findViewById(R.id.textview_content);
        textViewContent.setText(items.get(position).getContent());

        return convertView;
    }
}
