/*
 * Keeps a conversation's text messages in a list and classifies each added message as outgoing or
 * incoming by its sender ID. Sender names are copied from the in-bound and out-bound titles when a
 * message is added, so setMessageTitleString must be called before messages arrive. Selection and
 * update flags are read and changed by list index. The HiTeachClient builds the display adapter
 * over this list. After cleanResources the list is null, and any method touching it throws
 * NullPointerException unless setTextMessageList supplies a new one.
 */
package com.velnedor.hiteachclient.metadata;

import com.velnedor.hiteach.interfacedef.HiTeachInterface;
import com.velnedor.hiteachclient.adapter.TextMessageListAdapter;
import com.velnedor.hiteachclient.interfacedef.HiTeachClient;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextMessageSynchronizer implements HiTeachInterface {
	/* Properties */
	private List<TextMessage> textMessageList = new CopyOnWriteArrayList<TextMessage>();
	/**
	 * Holds the most recently built message; it is overwritten on each add and returned by
	 * getTextMessage().
	 */
	private TextMessage textMessage;
	
	private HiTeachClient hiTeachClient;
	private String inBoundMessageTitle = "";
	private String outBoundMessageTitle = "";
	
	/* Constructor */
	public TextMessageSynchronizer(HiTeachClient iHiTeachClient) {
		hiTeachClient = iHiTeachClient;
	}	
	
	public void setMessageTitleString(String inBoundTitle, String outBoundTitle) {
		inBoundMessageTitle = inBoundTitle;
		outBoundMessageTitle = outBoundTitle; 
	}
	
	public void initialize() {
		textMessageList.clear();
	}
		
	public void addTextMessage(String message, int assigendSenderID) {
		// A message without a time is stored with send time 0, i.e. setSendTime("0").
		addTextMessage(Long.valueOf(0), message, assigendSenderID);
	}
	
	public void addTextMessage(Long sendTime, String message, int assigendSenderID) {
		textMessage = new TextMessage();
		// A null message leaves the TextMessage's default text unchanged.
		if (message != null) textMessage.setText(message);
		textMessage.setSenderID(assigendSenderID);
		// The roster ID is checked first, so a sender matching the roster ID is outgoing even if
		// it is 9999. Example: with roster ID 12, sender 12 is outgoing with the out-bound title,
		// sender 9999 is incoming with the in-bound title, and sender 5 is incoming with an empty
		// name.
		if(assigendSenderID == hiTeachClient.getRosterID()) {
			textMessage.setSenderName(outBoundMessageTitle);
			textMessage.setInBound(false);
		}
		else if(assigendSenderID == 9999) {
			textMessage.setSenderName(inBoundMessageTitle);
			textMessage.setInBound(true);
		}
		else {
			textMessage.setSenderName("");
			textMessage.setInBound(true);
		}
		// A null send time leaves the message's time unset.
		if (sendTime != null) textMessage.setSendTime(String.valueOf(sendTime));
		textMessageList.add(textMessage);		
	}
	
	public TextMessageListAdapter getTextMessageListAdapter() {
		// Passes this synchronizer's own list to the client's adapter factory.
		return hiTeachClient.getTextMessageListAdapter(textMessageList);
	}
	
	public List<TextMessage> getTextMessageList() {
		return textMessageList;
	}

	public TextMessage getTextMessage(int index) {
		// An index outside 0..size-1 throws IndexOutOfBoundsException; the same holds for every
		// index-based accessor below.
		return textMessageList.get(index);
	}
	
	public boolean isTextMessageInBound(int index) {
		return textMessageList.get(index).isInBound();
	}
	
	public boolean isTextMessageSelected(int index) {
		return textMessageList.get(index).isSelected();
	}
	
	public boolean isTextMessageUpdated(int index) {
		return textMessageList.get(index).isUpdated();
	}
	
	public void setTextMessageSelected(int index, boolean isSelected) {
		textMessageList.get(index).setSelected(isSelected);
	}
	
	public void setTextMessageUpdated(int index, boolean isUpdated) {
		textMessageList.get(index).setUpdated(isUpdated);
	}
	
	/**
	 * Adds three fixed outgoing messages from the current roster ID, without sender names or send
	 * times.
	 */
	public void setTestData() {
		textMessage = new TextMessage();
		textMessage.setText("I have a question!!!");
		textMessage.setSenderID(hiTeachClient.getRosterID());
		textMessage.setInBound(false);
		textMessageList.add(textMessage);
		
		textMessage = new TextMessage();
		textMessage.setText("20 * 34 - 40 = ?");
		textMessage.setSenderID(hiTeachClient.getRosterID());
		textMessage.setInBound(false);
		textMessageList.add(textMessage);

		textMessage = new TextMessage();
		textMessage.setText("Where is the capitol of us ?");
		textMessage.setSenderID(hiTeachClient.getRosterID());
		textMessage.setInBound(false);
		textMessageList.add(textMessage);		
	}
	
	public void cleanSelection() {
		// The iterator walks a snapshot, so messages added during the loop keep their selection
		// state.
		Iterator<TextMessage> it = textMessageList.iterator();
		while(it.hasNext()) {
			TextMessage item = it.next();
			item.setSelected(false);
		}		
	}
		
	public void cleanResources() {
		textMessageList.clear();
		// The list is nulled after clearing, so this must be the last call unless
		// setTextMessageList follows.
		textMessageList = null;
		textMessage = null;
	}
	
	/* Getter / Setter */
	public HiTeachClient getHiTeachClient() {
		return hiTeachClient;
	}

	public void setHiTeachClient(HiTeachClient hiTeachClient) {
		this.hiTeachClient = hiTeachClient;
	}

	public void setTextMessageList(List<TextMessage> textMessageList) {
		// Replaces the list wholesale; a list supplied here need not be copy-on-write, so
		// concurrent iteration then depends on the caller's list type.
		this.textMessageList = textMessageList;
	}

	public TextMessage getTextMessage() {
		return textMessage;
	}

	public void setTextMessage(TextMessage textMessage) {
		this.textMessage = textMessage;
	}	
	
	public String getInBoundMessageTitle() {
		return inBoundMessageTitle;
	}

	public void setInBoundMessageTitle(String inBoundMessageTitle) {
		this.inBoundMessageTitle = inBoundMessageTitle;
	}

	public String getOutBoundMessageTitle() {
		return outBoundMessageTitle;
	}

	public void setOutBoundMessageTitle(String outBoundMessageTitle) {
		this.outBoundMessageTitle = outBoundMessageTitle;
	}
}
