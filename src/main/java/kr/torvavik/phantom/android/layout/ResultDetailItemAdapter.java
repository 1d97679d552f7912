package kr.torvavik.phantom.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.torvavik.phantom.R;

/**
 * Rows of a heading plus a result icon chosen by ResultDetailItem's result code.
 */
public class ResultDetailItemAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    private ArrayList<ResultDetailItem> items;

    private Toast toast;

    // 생성자는 ListView의 아이템들을 전달받음
    public ResultDetailItemAdapter(Context context, ArrayList<ResultDetailItem> items) {

        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;
    }

    // getCount() : 아이템 총 개수 return
    @Override
    public int getCount() {

        return items.size();
    }

    // getItem() : position에 지정한 위치의 아이템 return
    @Override
    public ResultDetailItem getItem(int position) {

        return items.get( position );
    }

    // getItemId() : position에 지정한 위치의 ID return
    // 어답터 내의 아이템들을 유일하게 구분할 수 있는 ID
    @Override
    public long getItemId(int position) {

        return position;
    }

    // 화면에 아이템 뷰와 아이템 내의 위젯들에 대한 초기화 및 자원 할당, 값을 설정
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 참조 획득 -> 1. new로 할당받거나, 2. xml 레이아웃에서 inflate()로 분리체 추출
        if ( null == convertView ) {

            convertView = layoutInflater.inflate(
                    R.layout.layout_list_item_for_result_detail, parent, false );
        }

        // The item is read once and used for the heading and the icon.
        ResultDetailItem item = items.get(position);

        TextView textViewHead = (TextView)convertView.findViewById(R.id.textview_head);
        textViewHead.setText(item.getHead());

        ImageView imageViewResult = (ImageView)convertView.findViewById(R.id.imageview_result);

        System.out.println(" 아이템명 : "+ item.getHead());
        System.out.println(" 아이템명 : "+ item.getResult());

        // RESULT_SAFE shows result_01 and RESULT_UNSAFE shows result_03. Any other value,
        // including RESULT_NOT_AVAILABLE, clears the image a recycled row may still show.
        switch(item.getResult()) {

            case ResultDetailItem.RESULT_SAFE:

                imageViewResult.setImageResource(R.drawable.result_01);
                break;

            case ResultDetailItem.RESULT_UNSAFE:
                imageViewResult.setImageResource(R.drawable.result_03);
                break;

            default:

                imageViewResult.setImageDrawable(null);
                break;
        }

        return convertView;
    }
}
