/*
 * List adapter that shows chat text messages as bubbles, using the teacher layout for inbound
 * messages and the student layout otherwise. Each getView call inflates a fresh row and binds the
 * text, ignoring the recycled view. The list is held by reference, so changes the caller makes to
 * it are what the adapter reads.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.hiteachclient.metadata.TextMessage;

import java.util.List;

public class HiLearningMessageListAdapter extends BaseAdapter {

	private List<TextMessage> textMessageList;
	private Context context;

	public HiLearningMessageListAdapter(Context context, List<TextMessage> textMessages)
	{
		this.context = context;
		this.textMessageList = textMessages;
	}

	@Override
	public int getCount() {
		return textMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return textMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextMessage textMessage = textMessageList.get(position);
		// A null entry returns null instead of a view.
		if (textMessage == null) {
			return null;
		} else {
			if (textMessage.isInBound()) {
				// Inflated with no parent, so the row root's layout parameters are not resolved
				// against the list.
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hilearning_message_teacher_item, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hilearning_message_student_item, null);
			}
		}
		
		Holder holder = new Holder();
		holder.msgArea = (LinearLayout) convertView.findViewById(R.id.msg_area);
		holder.msgContainer = (LinearLayout) convertView.findViewById(R.id.msg_container);
		holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
		holder.msgAvatar = (ImageView) convertView.findViewById(R.id.msg_avatar);
		
		convertView.setTag(holder);
		
		// Only inbound rows set the teacher icon; student rows keep whatever avatar their layout
		// defines.
		if (textMessage.isInBound()) {
			holder.msgAvatar.setImageResource(R.drawable.flippedclassroom_forums_listicon_teacher);
		}
		
		holder.msgArea.setOnClickListener(null);
		holder.msgContent.setText(textMessage.getText());
		
		return convertView;
	}
	
	/**
	 * Holds the row's views and is stored as the row's tag, although getView never reads it back.
	 */
	private class Holder {
		LinearLayout msgArea;
    	LinearLayout msgContainer;
    	TextView msgContent;
    	ImageView msgAvatar;
	}
}
