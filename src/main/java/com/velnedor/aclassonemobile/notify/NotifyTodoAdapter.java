/*
 * Feeds a flat list of to-do notifications to an AdapterView, one row per Notify in the given
 * list, and reuses recycled rows through a ViewHolder kept in the view tag. Icons, titles and body
 * text come from the shared NotifyContentGenerator, which has to-do icons only for the flipclass,
 * flipclass_outline, homework and exam types.
 */
package com.velnedor.aclassonemobile.notify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.iesClient.metadata.Notify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class NotifyTodoAdapter extends BaseAdapter {

	private List<Notify> data;
	private Context context;

	public NotifyTodoAdapter(Context context, List<Notify> data) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Notify notify = data.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notify_todo_item, null);
			holder = new ViewHolder();
			holder.notifyTaskIcon = (ImageView) convertView
					.findViewById(R.id.notify_task_icon);
			holder.notifyTaskContent = (TextView) convertView
					.findViewById(R.id.notify_task_content);
			holder.notifyTaskTime = (TextView) convertView
					.findViewById(R.id.notify_task_time);
			holder.notifyTaskTitle = (TextView) convertView
					.findViewById(R.id.notify_task_title);
			// set the text color to white
			holder.notifyTaskContent.setTextColor(Color.WHITE);
			// The white color is set only when a row is first inflated; recycled rows keep it, so
			// later binding does not need to reset it.
			holder.notifyTaskTime.setTextColor(Color.WHITE);
			holder.notifyTaskTitle.setTextColor(Color.WHITE);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.notifyTaskIcon
				.setImageResource(NotifyContentGenerator
				        .getInstance(context)
				        .getNotifyTodoIcon(notify));
		// The send time is parsed with the server pattern and shown as year/month/day plus hours
		// and minutes. A parse failure leaves the time view's text as it was.
		try {
			holder.notifyTaskTime.setText(DATE_PARSER
					.format(SERVER_DATE_PARSER.parse(notify.getSendDT()
							.getDate())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.notifyTaskTitle.setText(NotifyContentGenerator
				.getInstance(context).getTitle(notify));
		holder.notifyTaskContent.setText(NotifyContentGenerator
				.getInstance(context).getContent(notify));
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		ImageView notifyTaskIcon = null;
		TextView notifyTaskContent = null;
		TextView notifyTaskTime = null;
		TextView notifyTaskTitle = null;
	}

	/**
	 * Both formats are static and shared by every instance of this adapter. They are separate from
	 * the formats of the same names in NotifyItemAdapter, whose output keeps only the time.
	 */
	private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");
}
