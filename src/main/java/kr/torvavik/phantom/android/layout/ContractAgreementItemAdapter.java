/*
 * Feeds ContractAgreementItem objects into agreement rows of a ListView and turns row clicks into
 * callbacks. getView fills in the title, a bracketed required/optional label and the text. It also
 * wires a button that asks the callback to show that item's contract, and a checkbox that writes
 * the agreed state back into the item before reporting it. Because the item holds the state, the
 * checkbox is restored from isAgreed every time a row is bound.
 */
package kr.torvavik.phantom.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import kr.torvavik.phantom.R;

public class ContractAgreementItemAdapter extends BaseAdapter {

    /**
     * Used in getView to resolve the mandatory and option strings.
     */
    private Context context;

    private LayoutInflater layoutInflater;

    private ArrayList<ContractAgreementItem> items;

    private ContractAgreementJobCallback contractAgreementJobCallback;

    // 생성자는 ListView의 아이템들을 전달받음
    public ContractAgreementItemAdapter(
            Context context, ArrayList<ContractAgreementItem> items,
            ContractAgreementJobCallback contractAgreementJobCallback) {

        this.context = context;

        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.items = items;

        // May be null; both click handlers check it before calling.
        this.contractAgreementJobCallback = contractAgreementJobCallback;
    }

    // getCount() : 아이템 총 개수 return
    @Override
    public int getCount() {

        return this.items.size();
    }

    // getItem() : position에 지정한 위치의 아이템 return
    @Override
    public ContractAgreementItem getItem(int position) {

        return this.items.get( position );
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
        if (null == convertView) {

            convertView = layoutInflater.inflate(
                    R.layout.layout_agreement_form,
                    parent, false
            );
        }

        // Final so the click listeners below capture this position's item. New listeners are set
        // on each bind, replacing those a recycled row had for its earlier position.
        final ContractAgreementItem contractAgreementItem = items.get(position);

        TextView textViewItemTitle = (TextView) convertView.findViewById(R.id.textViewItemTitle);
        textViewItemTitle.setText(contractAgreementItem.getTitle());

        TextView textViewMandatory = (TextView) convertView.findViewById(R.id.textViewMandatory);
        int mandatoryTextId = contractAgreementItem.isMandatory() ? R.string.mandatory :
                R.string.option;
        // The label is built as "(" + text + ")", so a required item shows the mandatory string
        // inside brackets.
        textViewMandatory.setText("(" + context.getString(mandatoryTextId) + ")");

        TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewContent);
        textViewContent.setText(contractAgreementItem.getContent());

        Button button = (Button) convertView.findViewById(R.id.buttonGoContract);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (contractAgreementJobCallback != null) {

                    contractAgreementJobCallback.showContract(contractAgreementItem);
                }
            }
        });

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxAgreed);
        // setChecked does not fire an OnClickListener, so restoring the state here makes no
        // callback.
        checkBox.setChecked(contractAgreementItem.isAgreed());
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // By the time onClick runs the CheckBox has already toggled, so isChecked is the
                // new state.
                boolean isChecked = ((CheckBox) v).isChecked();

                contractAgreementItem.setAgreed(isChecked);

                if (contractAgreementJobCallback != null) {

                    contractAgreementJobCallback.onClick(isChecked);
                }
            }
        });

        return convertView;
    }

    /**
     * Implemented by the list's owner. showContract opens one item's text, and onClick reports
     * each checkbox change after the item has been updated.
     */
    public interface ContractAgreementJobCallback {

        void showContract(ContractAgreementItem contractAgreementItem);
        void onClick(boolean isChecked);
    }
}
