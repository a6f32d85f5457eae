/*
 * Applies one field change to every contact in a list while a BatchNotification shows progress.
 * mType selects the field: 0 handles groups through the alertGroupType sub-mode, 1 and 6 the
 * organization name (with a true or false flag), 2 work city, 3 level, 4 school, 5 native space
 * and 12 the favorite flag; other values change nothing. Each loop checks mIsRunning before every
 * contact so the notification can stop the work, and pushes progress every fifth contact with a
 * 500 ms pause. setAlertGroupType and setSrcValue must be called before start. A completed run
 * ends with a resort_element broadcast.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;

public class BatchAlertFieldNotif implements BatchNotification.NotificationHandler {
	private BatchNotification mNotification;
	private NotificationManager mNotificationMgr;
	private Context mContext;
	/**
	 * Sub-mode of type 0: 0 renames srcValue's group or creates one, 1 adds contacts to the group
	 * named mValue, and 2 clears every contact's groups.
	 */
	private int alertGroupType = 0;
	private int mType;
	private String mValue;
	private String srcValue;
	private ArrayList<Contacter> mcontacts;

	/**
	 * max is the notification's progress ceiling, while progress values are counts of processed
	 * contacts, so callers pass the list size.
	 */
	public BatchAlertFieldNotif(Context context, int max, int type,
			String value, ArrayList<Contacter> contacts, Handler aHandler) {
		mContext = context;
		mType = type;
		mValue = value;
		mcontacts = contacts;
		mNotificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new BatchNotification(context,
				context.getString(R.string.batch_alert), max);
		mNotification.setHandler(this);
	}

	public void setAlertGroupType(int value) {
		this.alertGroupType = value;
	}

	public void setSrcValue(String aSrcvalue) {
		this.srcValue = aSrcvalue;
	}

	public void start() {
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		AppData.getInstance().mBatchNotifications.add(mNotification);
	}

	public void dealWithData() {
		int count = 0;
		switch (mType) {
		case 0:
			if (alertGroupType == 0) {
				// If groups named srcValue exist, they are all renamed to mValue and the switch
				// ends with no contact touched (count stays 0). Otherwise a new group named mValue
				// is created and every contact is added to it.
				long[] gids = PimskyController.getGroupIdByName(mContext,
						srcValue);
				if(gids != null){
					PimskyController.alertGroupNameById(mContext, gids, mValue);
					break;
				}
				ContactGroup newgroup = new ContactGroup();
				newgroup.mName = mValue;
				PimskyController.addGroup(mContext, newgroup);
				for (Contacter contact : mcontacts) {
					if (!mNotification.mIsRunning) {
						return;
					}
					contact.addGroup(newgroup);
					PimskyController.updateGroup(mContext, contact);
					count++;

					// For example, 12 contacts give updates at 5 and 10, and the final 12 is shown
					// after the switch.
					if (count % 5 == 0) {
						mNotification.updateProgressbar(count);
						mNotification.showNotification(mNotificationMgr);

						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (alertGroupType == 1) {
				ContactGroup group = null;
				// A null mValue leaves group null, so no contact is changed.
				if (mValue != null) {
					long[] ids = PimskyController.getGroupIdByName(mContext,
							mValue);
					// A new group is created only when no group is named mValue; otherwise the
					// group for the first matching id is used.
					if (ids == null) {
						group = new ContactGroup();
						group.mName = mValue;
						Uri uri = PimskyController.addGroup(mContext, group);
						long[] groupid = { ContentUris.parseId(uri) };
					} else {
						group = PimskyController
								.getContactGroup(mContext, ids[0]);
					}
				}
				if (group != null) {
					for (Contacter contact : mcontacts) {
						if (!mNotification.mIsRunning) {
							return;
						}
						contact.addGroup(group);
						PimskyController.updateGroup(mContext, contact);
						count++;

						if (count % 5 == 0) {
							mNotification.updateProgressbar(count);
							mNotification.showNotification(mNotificationMgr);

							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}

			} else if (alertGroupType == 2) {
				for (Contacter contact : mcontacts) {
					if (!mNotification.mIsRunning) {
						return;
					}
					// The in-memory group list is cleared first; updateGroup then writes that
					// empty list for the contact.
					contact.mGroups.clear();
					PimskyController.updateGroup(mContext, contact);
					count++;

					if (count % 5 == 0) {
						mNotification.updateProgressbar(count);
						mNotification.showNotification(mNotificationMgr);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case 1:

			for (Contacter contact : mcontacts) {
				if (!mNotification.mIsRunning) {
					return;
				}
				PimskyController.updateOrganizationName(mContext, mValue,
						contact, true);
				count++;
				if (count % 5 == 0) {
					mNotification.updateProgressbar(count);
					mNotification.showNotification(mNotificationMgr);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 6:

			for (Contacter contact : mcontacts) {
				if (!mNotification.mIsRunning) {
					return;
				}
				// Same call as case 1 but with the flag set to false.
				PimskyController.updateOrganizationName(mContext, mValue,
						contact, false);
				count++;
				if (count % 5 == 0) {
					mNotification.updateProgressbar(count);
					mNotification.showNotification(mNotificationMgr);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			break;
		case 2:
			for (Contacter contact : mcontacts) {
				if (!mNotification.mIsRunning) {
					return;
				}
				PimskyController.updateWorkCity(mContext, mValue, contact);
				count++;
				if (count % 5 == 0) {
					mNotification.updateProgressbar(count);
					mNotification.showNotification(mNotificationMgr);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			break;
		case 3:
			try {
				// Values outside 1 to 9 cancel the notification and return without broadcasting. A
				// non-numeric value is caught below, cancels, and then still falls through to the
				// final progress update and the broadcast.
				int level = Integer.valueOf(mValue);
				if (!(level < 1 || level > 9)) {
					for (Contacter contact : mcontacts) {
						if (!mNotification.mIsRunning) {
							return;
						}
						PimskyController.updateLevel(mContext, mValue, contact);
						count++;
						if (count % 5 == 0) {
							mNotification.updateProgressbar(count);
							mNotification.showNotification(mNotificationMgr);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				} else {
					mNotification.cancelNotification(mNotificationMgr);
					return;
				}
			} catch (NumberFormatException e) {
				mNotification.cancelNotification(mNotificationMgr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			for (Contacter contact : mcontacts) {
				if (!mNotification.mIsRunning) {
					return;
				}
				PimskyController.updateSchool(mContext, mValue, contact);
				count++;
				if (count % 5 == 0) {
					mNotification.updateProgressbar(count);
					mNotification.showNotification(mNotificationMgr);

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 5:
			for (Contacter contact : mcontacts) {
				if (!mNotification.mIsRunning) {
					return;
				}
				PimskyController.updateNativeSpace(mContext, mValue, contact);
				count++;
				if (count % 5 == 0) {
					mNotification.updateProgressbar(count);
					mNotification.showNotification(mNotificationMgr);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 12:
			// A non-numeric mValue throws out of the method before any contact changes.
			int favorite = Integer.valueOf(mValue);
			for(Contacter contact : mcontacts){
				if (!mNotification.mIsRunning) {
					return;
				}
				// The in-memory contact is updated along with storage, so lists that hold these
				// objects show the new state.
				contact.mStarred = favorite;
				PimskyController.updateContactFavorite(mContext, favorite, contact.mContactid);
				count++;
				if (count % 5 == 0) {
					mNotification.updateProgressbar(count);
					mNotification.showNotification(mNotificationMgr);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
		// Only reached when the switch finishes; a stop inside any loop returns early and skips
		// this final progress update, the cancel and the broadcast.
		mNotification.updateProgressbar(count);
		mNotification.showNotification(mNotificationMgr);
		mNotification.cancelNotification(mNotificationMgr);
		Intent intentReceiver = new Intent(
				"cn.miritix.app.pimsky.contacts.resort_element");
		mContext.sendBroadcast(intentReceiver);
	}

}
