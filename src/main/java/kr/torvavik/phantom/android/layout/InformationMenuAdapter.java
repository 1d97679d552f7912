package kr.torvavik.phantom.android.layout;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One text row per information menu entry. The item id is the row's position.
 */
public class InformationMenuAdapter extends ArrayAdapter<String> {

    public InformationMenuAdapter(Context context, ArrayList<String> items) {

        super(context, android.R.layout.simple_list_item_1, items);
    }
}
