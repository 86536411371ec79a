/*
 * Backs a ListView of station names in which at most one row shows a checked radio button. The
 * chosen index lives in selectItem, is seeded by the constructor and is read back through
 * getSelectItemPos. A click on a row's text or radio runs resetAllRadioStatus, which unchecks the
 * visible rows and checks the clicked one; rows bound later take their state from selectItem.
 */
package com.velnedor.aclassonemobile.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.iesInterface.interfaceDef.IESInterface;

import java.util.List;

public class StationAdapter extends BaseAdapter implements IESInterface {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The constructor replaces the -1 default with the caller's index; a value outside the list
     * leaves no row checked.
     */
    private int selectItem = -1;

    private List<String> stationList = null;

    public StationAdapter(List<String> stationList, Context context, int currentStationIdx) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.stationList = stationList;

        selectItem = currentStationIdx;
    }

    /**
     * Holds the row's child views on the row's tag, so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        private LinearLayout semesterItemLayout;
        private TextView semesterItemText;
        private RadioButton semesterItemRadio;
    }

    @Override
    public int getCount() {
        return stationList.size();
    }

    @Override
    public Object getItem(int position) {
        return stationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup root) {

        final ViewHolder viewHolder;
        // The parent is cast to ListView, so the adapter works only when it is attached to one.
        final ListView listView = (ListView) root;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllRadioStatus(listView, pos);
            }
        };

        // Views are looked up only when a row is inflated; listeners and the checked state are
        // set on every call. Recycled rows get their holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_semester_list_item, root, false);
            viewHolder = new ViewHolder();

            viewHolder.semesterItemLayout = (LinearLayout) convertView.findViewById(R.id.semester_item_layout);

            viewHolder.semesterItemText = (TextView) convertView.findViewById(R.id.semesterItemText);

            viewHolder.semesterItemRadio = (RadioButton) convertView.findViewById(R.id.semesterItemRadio);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.semesterItemText.setOnClickListener(listener);
        viewHolder.semesterItemRadio.setOnClickListener(listener);
        // The checked state is set from selectItem on every bind, so a recycled row never keeps
        // the radio of the station it showed before.
        viewHolder.semesterItemRadio.setChecked(selectItem == pos);

        viewHolder.semesterItemText.setText(stationList.get(pos));


        // Set after both branches, this gives newly inflated rows the tag that the else branch and
        // resetAllRadioStatus read.
        convertView.setTag(viewHolder);
        return convertView;
    }



    public int getSelectItemPos() {
        return selectItem;
    }

    private void resetAllRadioStatus(ListView listView, int pos) {
        // Example: with first visible position 5 and 4 children, positions 5 to 8 map to child
        // indexes 0 to 3, so a click on position 7 checks child 2.
        final int FIRST_ITEM_POS = listView.getFirstVisiblePosition();
        final int LAST_ITEM_POS = FIRST_ITEM_POS + listView.getChildCount() - 1;
        // child views are indexed relative to the first visible position
        for (int i = FIRST_ITEM_POS; i <= LAST_ITEM_POS; i++) {
            ViewHolder viewHolder = (ViewHolder) listView.getChildAt(i - FIRST_ITEM_POS).getTag();
            viewHolder.semesterItemRadio.setChecked(false);
        }

        // A negative position clears the visible radios and leaves selectItem unchanged.
        if(pos < 0) return;

        selectItem = pos;
        ViewHolder viewHolder = (ViewHolder) listView.getChildAt(pos - FIRST_ITEM_POS).getTag();
        viewHolder.semesterItemRadio.setChecked(true);
    }
}
