/*
 * Groups notification data: a Notifys object, a history list of Notify, a second list named
 * notificationsWithoutSynchronized, and an int tag, each with a plain getter and setter.
 */
package com.velnedor.aclassonemobile.dto;

import com.velnedor.iesClient.metadata.Notify;
import com.velnedor.iesClient.metadata.Notifys;

import java.util.List;

public class NotifyListDTO{
	
	private Notifys notifys;
	private List<Notify> historyNotifications;
	private List<Notify> notificationsWithoutSynchronized;
	/**
	 * Starts at -1 until setConnectTag is called, while the Notifys object and both lists stay
	 * null until their setters run.
	 */
	private int connectTag=-1;
	
	public Notifys getNotifys() {
		return notifys;
	}
	public void setNotifys(Notifys notifys) {
		this.notifys = notifys;
	}
	public List<Notify> getHistoryNotifications() {
		return historyNotifications;
	}
	public void setHistoryNotifications(List<Notify> historyNotifications) {
		this.historyNotifications = historyNotifications;
	}
	public List<Notify> getNotificationsWithoutSynchronized() {
		return notificationsWithoutSynchronized;
	}
	public void setNotificationsWithoutSynchronized(
			List<Notify> notificationsWithoutSynchronized) {
		this.notificationsWithoutSynchronized = notificationsWithoutSynchronized;
	}
	public int getConnectTag() {
		return connectTag;
	}
	public void setConnectTag(int connectTag) {
		this.connectTag = connectTag;
	}
}
