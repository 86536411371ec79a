/*
 * Shows a list of GroupInfo entries as rows, each with the group ID padded to two digits and the
 * group name. setListItemFieldResourceID must be called before the list is drawn, because each row
 * looks up its two text views by those IDs; getView and getDropDownView both build rows through
 * getCustomView, so a spinner's closed and open forms look the same.
 */
package com.velnedor.hiteachclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnedor.hiteach.metadata.GroupInfo;

import java.text.DecimalFormat;
import java.util.List;

public class ConfigGroupListAdapter extends ArrayAdapter<GroupInfo> {

    private int groupListItemLayoutResID;
    private int gidViewResID;
    private int groupNameViewResID;

    private LayoutInflater inflater                 = null;
    private List<GroupInfo> groupList               = null;

    public ConfigGroupListAdapter(Context context, int resource, List<GroupInfo> groupInfoTreeList) {

        super(context, resource, groupInfoTreeList);

        // Retrieve the layout inflater from the specified context
        this.inflater = LayoutInflater.from(context);

        this.groupListItemLayoutResID = resource;
        this.groupList = groupInfoTreeList;
    }

    public void setListItemFieldResourceID(int gidID, int groupNameID) {

        gidViewResID = gidID;
        groupNameViewResID = groupNameID;

    }

    @Override
    public int getCount() {

        // Counts the list passed to the constructor, the same one rows are read from.
        return groupList.size();

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if(row == null) {
            // A new row is inflated only when no recycled view is supplied; a recycled one is
            // refilled below.
            row = inflater.inflate(groupListItemLayoutResID, null);
        }

        if(position < groupList.size()) {

            GroupInfo groupInfo = groupList.get(position);

            TextView gidText = (TextView) row.findViewById(gidViewResID);
            // The "00" pattern pads to at least two digits: 7 shows as "07", 123 as "123".
            gidText.setText((new DecimalFormat("00")).format(groupInfo.getGroupID()));

            TextView groupNameText = (TextView) row.findViewById(groupNameViewResID);
            // Adding "" turns the name into a string, so a null name shows as "null".
            groupNameText.setText(groupInfo.getGroupName() + "");

        }

        return row;

    }

}
