/*
 * Feeds an expandable list of notifications grouped by date. Each group is a date string from
 * dateList, and its children are the Notify items stored under that same date in notifyData. A
 * parallel map, clickStatus, holds one Boolean per child at the same index, and that Boolean
 * decides whether the row shows the notifyAttach image. Row icon, title and body text come from
 * the shared NotifyContentGenerator.
 */
package com.velnedor.aclassonemobile.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.iesClient.metadata.Notify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class NotifyItemAdapter extends BaseExpandableListAdapter
{
	private Context context;
	/**
	 * Every date in dateList must be a key both here and in clickStatus, or getChild and
	 * getChildrenCount throw NullPointerException.
	 */
	private HashMap<String, List<Notify>> notifyData;
	private List<String> dateList;
	/**
	 * For each date, this list must be at least as long as that date's Notify list, because
	 * getChildView indexes it with childPosition.
	 */
	private HashMap<String, List<Boolean>> clickStatus;

	public static class ViewHolder
	{
		protected ImageView notifyAttach = null;
		protected ImageView notifyIcon = null;
		protected TextView notifyContent = null;
		protected TextView notifyTitleTime = null;
		protected TextView notifyTitle = null;
	}

	/**
	 * Parses the server's send time; DATE_PARSER then keeps only hours and minutes, while the date
	 * is shown in the group header. Shared by all instances of this adapter.
	 */
	private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("HH:mm");

	public NotifyItemAdapter(Context context, List<String> dateList, HashMap<String, List<Notify>> notifyData,
			HashMap<String, List<Boolean>> clickstatus)
	{
		this.context = context;
		this.notifyData = notifyData;
		this.dateList = dateList;
		this.clickStatus = clickstatus;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return notifyData.get(dateList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions; hasStableIds returns false, so the list does not keep them
		// across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		Notify notify = (Notify) getChild(groupPosition, childPosition);
		// Unboxing a null entry here would throw, so every child needs a Boolean value, not null.
		boolean isClicked = clickStatus.get(dateList.get(groupPosition)).get(childPosition);
		ViewHolder holder;
		// A new row has its child views looked up once; a recycled row reuses the holder stored in
		// its tag at the end of this method.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.notify_remind_child_item, null);
			holder = new ViewHolder();
			holder.notifyAttach = (ImageView) convertView.findViewById(R.id.notify_attatch);
			holder.notifyIcon = (ImageView) convertView.findViewById(R.id.notify_icon);
			holder.notifyContent = (TextView) convertView.findViewById(R.id.notify_content);
			holder.notifyTitleTime = (TextView) convertView.findViewById(R.id.notify_title_time);
			holder.notifyTitle = (TextView) convertView.findViewById(R.id.notify_title);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// set the click status icon for show
		if (isClicked) {
			holder.notifyAttach.setVisibility(View.VISIBLE);
		} else {
			holder.notifyAttach.setVisibility(View.GONE);
		}

		holder.notifyIcon.setImageResource(NotifyContentGenerator.getInstance(context).getNotifyItemIcon(notify));
		holder.notifyTitle.setText(NotifyContentGenerator.getInstance(context).getTitle(notify));
		// If parsing fails, the time text is cleared, so a recycled row does not keep the previous
		// row's time.
		try {
			holder.notifyTitleTime.setText(DATE_PARSER.format(SERVER_DATE_PARSER.parse(notify.getSendDT().getDate())));
		} catch (ParseException e) {
			holder.notifyTitleTime.setText("");
			e.printStackTrace();
		}

		holder.notifyContent.setText(NotifyContentGenerator.getInstance(context).getContent(notify));

		// Stores the holder so the next reuse of this view can skip the findViewById lookups.
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return notifyData.get(dateList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return dateList.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return dateList.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String date = dateList.get(groupPosition);
		if (convertView == null) {
			// Group rows keep no holder; the date TextView is looked up on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.notify_remind_group_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.notify_date);
		textView.setText(date);
		return convertView;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

}
