/*
 * Fetches notifications from the server page by page, stores them locally and reports to the
 * subject the ones not yet marked as synced. loadNotifyList() starts from the last stored notify
 * ID and a license ID kept per API version. Each page's result comes back to notifyListHandler,
 * which updates the store and may record a new license ID. It then either requests the next page
 * from that page's last ID or ends with a success callback. execute() and the sync-marking methods
 * work on local data only.
 */
package com.velnedor.aclassonemobile.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.NotifyListDTO;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotificationProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.Notify;
import com.velnedor.iesInterface.IESHTTPClient;

import java.util.List;

public class NotifyListAPIDispatcher extends AbstractAPIDispatcher<NotifyListDTO>
{
	/**
	 * Connect tag placed on the DTO sent to the subject when the last page reports no license.
	 */
	public static final int NO_LICENSE = 100000;

	private EventRegisteredSubject<NotifyListDTO> subject;
	/**
	 * Kept so every follow-up page request reuses the same first-time flag as the first request.
	 */
	private boolean firstTimeLoad = false;

	public NotifyListAPIDispatcher(EventRegisteredSubject<NotifyListDTO> subject)
	{
		NetworkProvider networkProvider = NetworkProvider.getInstance();
		IESHTTPClient httpClient = networkProvider.createIESHTTPClient(true);
		initialize(httpClient, 
				   networkProvider.getSynchronizerClient(),
				   networkProvider.getUserAuthInfoSynchronizer(), 
				   notifyListHandler);
		
		
		this.subject = subject;
	}
	
	public synchronized void execute()
	{
		subject.onDispatchSuccessful(getDataFromDB());
	}
	
	/**
	 * A last ID of 0 means nothing is stored yet, and that is sent as a first-time load.
	 * Exceptions are only logged, so the subject gets no callback when one is thrown.
	 */
	public synchronized void loadNotifyList()
	{
		try
		{
			int notifyLastId = getDataSynchronizer().getNotifyLastId();
			
			if (notifyLastId == 0)
			{
				firstTimeLoad = true;
				loadNotifyList(notifyLastId, firstTimeLoad);
			}
			else
			{
				firstTimeLoad = false;
				loadNotifyList(notifyLastId, firstTimeLoad);
			}
		}
		catch(Exception e)
		{
			LogHelper.printStackTrace(e);
		}
	}
	
	private void loadNotifyList(int notifyId, boolean isFirstTime) 
	{
		// When offline, the subject gets an error at once and no request is made.
		if(NetworkProvider.getInstance().isNetworkConnected() == false)
		{
			subject.onDispatchError(new Exception(NotificationProvider.getInstance().getResourceMessage(R.string.unavailable_network_service)));
			return;
		}
		
		// License IDs are keyed by the API version times ten, truncated, so "2.5" gives 25; the
		// handler stores new IDs under the same key.
		int licenseId = getDataSynchronizer().getLicenseId((int) (Double.valueOf(PreferenceProvider.getInstance().getApiVersion()) * 10));
	
		// First-time loads send "F" and follow-up loads send "T".
		if(isFirstTime)
		{
			getDataSynchronizer().loadNotifyListforID(notifyId, "F", licenseId);
		}
		else
		{
			getDataSynchronizer().loadNotifyListforID(notifyId, "T", licenseId);
		}		
	}

	@Override
	protected NotifyListDTO parseOnlineData()
	{
		NotifyListDTO notifyDTO = new NotifyListDTO();
		notifyDTO.setNotifys(getDataSynchronizer().parseNotifyList());
		return notifyDTO;
	}

	@Override
	protected void updateDB(NotifyListDTO dto)
	{
		// Before the batch is written, every ID in each notify's related list is deleted from the
		// store.
		List<Notify> notifysList = dto.getNotifys().getData();
		for (Notify notify : notifysList)
		{
			if (null != notify.getRelatedNotifyIdList()
					&& !notify.getRelatedNotifyIdList().isEmpty())
			{
				for (Integer id : notify.getRelatedNotifyIdList())
				{
					getDataSynchronizer().deleteNotifyDataWithNotifyId(id);
				}
			}
		}
		getDataSynchronizer().updateNotifyDataWithList(dto.getNotifys().getData());
	}

	/**
	 * Only the history list is filled; execute() hands this straight to the subject.
	 */
	@Override
	protected NotifyListDTO getDataFromDB()
	{
		NotifyListDTO notifyDTO = new NotifyListDTO();
		notifyDTO.setHistoryNotifications(getDataSynchronizer().getHistoryNotifyList());
		return notifyDTO;
	}

	/**
	 * Returns null when the store has no unsynced list, and that null is what the subject then
	 * receives.
	 */
	private NotifyListDTO getNotifyListWithoutSynchronizedFromDB()
	{
		if (getDataSynchronizer().getNotifyListWithoutSynchronized() != null)
		{
			NotifyListDTO notifyDTO = new NotifyListDTO();
			notifyDTO.setNotificationsWithoutSynchronized(getDataSynchronizer()
					.getNotifyListWithoutSynchronized());
			return notifyDTO;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Marks the given IDs through setNotifyDataSync, exactly as the method below does, then
	 * reports success with null.
	 */
	public void delNotifyList(List<Integer> notifyIdList)
	{
		getDataSynchronizer().setNotifyDataSync(notifyIdList);
		subject.onDispatchSuccessful(null);
	}
	
	public void setNotifyDataSync(List<Integer> notifyIdList)
	{
		getDataSynchronizer().setNotifyDataSync(notifyIdList);
		subject.onDispatchSuccessful(null);
	}	

	/**
	 * Acts only on what 85502. An arg1 of 82901 is a page result, 51007 becomes a success DTO
	 * tagged 51007, and anything else becomes an error carrying the server status message.
	 */
	private Handler notifyListHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			int messageID = msg.arg1;
			if (msg.what == 85502)
			{
				if (messageID == 82901)
				{
					NotifyListDTO notifyListDTO = parseOnlineData();
					// A parse that yields no notify wrapper is reported as an error.
					if(notifyListDTO.getNotifys() == null)
					{
						Exception e = new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID));
						subject.onDispatchError(e);
						return false;
					}
					List<Notify> notifications = notifyListDTO.getNotifys().getData();
					// An empty or missing page ends loading and delivers the unsynced list from
					// the store.
					if (null != notifications && notifications.size() >= 1)
					{
						updateDB(notifyListDTO);
							
						if(notifyListDTO.getNotifys().getExtra() == null)
						{
							notifyListDTO.setConnectTag(-1);
							subject.onDispatchSuccessful(getNotifyListWithoutSynchronizedFromDB());	
						}
						else
						{
							// the last notify ID is stored as the license ID
							if (notifyListDTO.getNotifys().getExtra().getHasLicense())
							{
								int apiVerInteger = (int) (Double.valueOf(PreferenceProvider.getInstance().getApiVersion()) * 10);
								// For example, a page ending with notify ID 870 under API version
								// "2.5" stores license ID 870 under key 25.
								int licenseId = notifications.get(notifications.size() -1).getNotifyID();
								getDataSynchronizer().setLicenseId(apiVerInteger, licenseId);
							}

							if (!notifyListDTO.getNotifys().getExtra().getHasMore()) // F:在此值沒有更多下一筆
							{
								// With no license the NO_LICENSE DTO is delivered first, followed
								// by the unsynced list, so the subject gets two success callbacks.
								if (!notifyListDTO.getNotifys().getExtra().getHasLicense())
								{
									notifyListDTO.setConnectTag(NO_LICENSE);
									subject.onDispatchSuccessful(notifyListDTO);
								}
								
								notifyListDTO.setConnectTag(-1);
								subject.onDispatchSuccessful(getNotifyListWithoutSynchronizedFromDB());
							}
							else
							{
								// More pages remain, so the next request starts from this page's
								// last notify ID.
								loadNotifyList(notifications.get(notifications.size() -1).getNotifyID(), firstTimeLoad);
							}
						}
					}
					else
					{
						notifyListDTO.setConnectTag(-1);
						subject.onDispatchSuccessful(getNotifyListWithoutSynchronizedFromDB());
					}
					return false;
				}
				if (messageID == 51007)
				{
					NotifyListDTO notifyListDTO = new NotifyListDTO();
					notifyListDTO.setConnectTag(51007);
					subject.onDispatchSuccessful(notifyListDTO);
					return false;
				}
			}

			Exception e = new Exception(NotificationProvider.getInstance().getServerStatusMessage(messageID, "messageID = " + messageID));
			subject.onDispatchError(e);
			return false;
		}
	});
}
