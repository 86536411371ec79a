/*
 * Shows a list of StudentInfo entries as rows with the student number padded to two digits, a
 * gender symbol and the name. Callers set the row view IDs with setListItemFieldResourceID and the
 * two symbol drawables with setResourceID before the list is drawn; getView and getDropDownView
 * share getCustomView, which reuses a recycled row when given one.
 */
package com.velnedor.hiteachclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.hiteach.metadata.StudentInfo;

import java.text.DecimalFormat;
import java.util.List;

public class ConfigStudentListAdapter extends ArrayAdapter<StudentInfo> {

    private int studentListItemLayoutResID;
    private int sidViewResID;
    private int genderViewResID;
    private int studentNameViewResID;

    /**
     * Drawable resource IDs chosen per row by gender; both are 0 until setResourceID is called.
     */
    private int manSymbolResID;
    private int womanSymbolResID;

    private LayoutInflater inflater                     = null;
    private List<StudentInfo> studentList               = null;

    public ConfigStudentListAdapter(Context context, int resource, List<StudentInfo> studentInfoTreeList) {

        super(context, resource, studentInfoTreeList);

        // Retrieve the layout inflater from the specified context
        this.inflater = LayoutInflater.from(context);

        this.studentListItemLayoutResID = resource;
        this.studentList = studentInfoTreeList;
    }

    public void setListItemFieldResourceID(int sidID, int genderID, int studentNameID) {

        sidViewResID = sidID;
        genderViewResID = genderID;
        studentNameViewResID = studentNameID;

    }

    public void setResourceID(int manSymbolID, int womanSymbolID) {

        manSymbolResID = manSymbolID;
        womanSymbolResID = womanSymbolID;

    }

    @Override
    public int getCount() {

        // Size of the constructor's list, which getCustomView also indexes into.
        return studentList.size();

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
            row = inflater.inflate(studentListItemLayoutResID, null);
        }

        // A position past the list end returns the row without filling it.
        if(position < studentList.size()) {

            StudentInfo studentInfo = studentList.get(position);

            TextView sidText = (TextView) row.findViewById(sidViewResID);
            // Pads to at least two digits, so student number 5 shows as "05".
            sidText.setText((new DecimalFormat("00")).format(studentInfo.getStudentSID()));

            ImageView genderImageView = (ImageView) row.findViewById(genderViewResID);
            // getGender must not be null. For an empty gender the image is cleared, so a
            // recycled row shows no symbol.
            if(!studentInfo.getGender().equals("")) {
                // Only the exact string "M" selects the man symbol; any other non-empty value,
                // such as "F" or "m", selects the woman symbol.
                genderImageView.setImageResource((studentInfo.getGender()).equals("M") ? manSymbolResID : womanSymbolResID);
            } else {
                genderImageView.setImageDrawable(null);
            }

            TextView studentNameText = (TextView) row.findViewById(studentNameViewResID);
            // The name is set on every bind so a recycled row never keeps the previous student's
            // name.
            studentNameText.setText(studentInfo.getStudentName());

        }

        return row;

    }

}
