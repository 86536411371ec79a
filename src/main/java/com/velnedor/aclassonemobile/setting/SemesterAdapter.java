/*
 * Adapter for a single-choice list of semesters in which each row shows a label and a radio
 * button. The chosen row's position lives in selectItem, seeded by the constructor and read back
 * with getSelectItemPos. Each bind sets the radio from selectItem. A click on a row's text or
 * radio runs resetAllRadioStatus, which unchecks every visible row, checks the clicked one and
 * records its position. Row labels come from getSemesterItemText, which fills a localized template
 * with the year and the semester title.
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
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.iesInterface.interfaceDef.IESInterface;

import java.util.List;

public class SemesterAdapter extends BaseAdapter implements IESInterface {

	private LayoutInflater inflater;
	private List<Semester> semesterList;
	private Context context;
	/**
	 * Adapter position of the checked row; -1, or any position not in the list, leaves every radio
	 * unchecked.
	 */
	private int selectItem = -1;

	public SemesterAdapter(List<Semester> semesterList, Context context, int selectItem) {

		this.inflater = LayoutInflater.from(context);
		this.semesterList = semesterList;
        this.context = context;
        this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return this.semesterList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.semesterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast requires this adapter to be attached to a ListView, because resetAllRadioStatus
        // walks that list's visible children.
        final ListView listView = (ListView) parent;

        // A new listener is built on every bind so that a recycled row reports its current
        // position rather than the one it was first inflated for.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAllRadioStatus(listView, position);
            }
		};

        Semester data = semesterList.get(position);
        ViewHolder holder;

        // The radio's checked state comes from selectItem each time a row is bound,
        // including recycled rows.
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.setting_semester_list_item, parent, false);
            holder = new ViewHolder();
            holder.semesterItemLayout = (LinearLayout) convertView.findViewById(R.id.semester_item_layout);

            holder.semesterItemText = (TextView) convertView.findViewById(R.id.semesterItemText);

            holder.semesterItemRadio = (RadioButton) convertView.findViewById(R.id.semesterItemRadio);
            holder.semesterItemRadio.setChecked(false);

            if (this.selectItem == position) {
                holder.semesterItemRadio.setChecked(true);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.semesterItemText.setOnClickListener(onClickListener);
        holder.semesterItemRadio.setOnClickListener(onClickListener);
        holder.semesterItemRadio.setChecked(this.selectItem == position);

        holder.semesterItemText.setText(
                getSemesterItemText(context, data.getAcademicYear(), data.getSorder()));

        // The holder is stored as the tag on every bind, because both row recycling and
        // resetAllRadioStatus read it back from the row view.
        convertView.setTag(holder);

        return convertView;
    }

    public int getSelectItemPos() {
	    return this.selectItem;
	}

	/**
	 * sorder 1 selects the second-semester title, and any other value, including 0, selects the
	 * first. For example, academicYear 112 with sorder 1 gives the pairs year → "112" and semester
	 * → second-semester title, which replaceLocalize applies to the full-info template.
	 */
	public static String getSemesterItemText(Context context, int academicYear, int sorder) {
	    int semesterTitleResId = sorder == 1 ? R.string.setting_second_semester_title : R.string.setting_first_semester_title;
        String itemString = context.getString(R.string.setting_semester_full_info);
        String[][] replaces = new String[][] {
                { "year", String.valueOf(academicYear) },
                { "semester", context.getString(semesterTitleResId) } };

        return StringUtils.replaceLocalize(itemString, replaces);
    }

    /**
     * 0 and 1 match the titles used by getSemesterItemText. Any other id returns an empty string
     * here, where getSemesterItemText would fall back to the first-semester title.
     */
    public String mapSemesterName(int semesterId) {
        if (semesterId == 0) {
            return context.getString(R.string.setting_first_semester_title);
        }

        if (semesterId == 1) {
            return context.getString(R.string.setting_second_semester_title);
        }

        return "";
    }

    private void resetAllRadioStatus(ListView listView, int position) {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        // If the first visible position is 3 and the list has 4 children, positions 3 to 6 are
        // cleared, which are child indices 0 to 3.
        int lastVisibleItem = firstVisibleItem + listView.getChildCount() - 1;

        // getChildAt takes an index among the visible children, not an adapter position
        for (int index = firstVisibleItem; index <= lastVisibleItem; index++) {
            ViewHolder holderForReset = (ViewHolder) listView.getChildAt(index - firstVisibleItem).getTag();
            holderForReset.semesterItemRadio.setChecked(false);
        }

        // A negative position only clears the visible radios and leaves selectItem unchanged. Rows
        // bound later still read their checked state from selectItem.
        if (position < 0) {
            return;
        }

        this.selectItem = position;

        // The clicked row is on screen, so position minus firstVisibleItem falls within the child
        // index range.
        ViewHolder holderForSelectedCheckBox = (ViewHolder) listView.getChildAt(position - firstVisibleItem).getTag();
        holderForSelectedCheckBox.semesterItemRadio.setChecked(true);
    }

	private static class ViewHolder {
		private LinearLayout semesterItemLayout;
        private TextView semesterItemText;
		private RadioButton semesterItemRadio;
	}
}
