/*
 * Loads device contacts from the Android contacts provider into Contacter objects and reads a
 * single contact by id. fillContactsList queries only contacts whose id is above
 * appData.mMaxContactid, then walks them in ascending id while moving one shared position through
 * a Data cursor, read in pages of 2000 and also ordered by contact id, so each data row is matched
 * to its contact in one forward pass. Matched contacts get extension data and are added to the
 * list, and the highest id seen is saved so the next call only picks up newer contacts. Progress
 * goes to the Handler: message 0 with the expected total, then message 1 every 200 contacts.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;

import java.util.ArrayList;

public class ContactsHelperForAPI5 extends ContactsHepler {

	@Override
	public String getSortKey() {
		// No sort key column is given for this provider version.
		return null;
	}

	@Override
	public void fillContactsList(Context context, Handler mHandle,ArrayList<Contacter> contacts_list) {
		
		DatabaseHelper dbHelper=DatabaseHelper.getInstance(context);
		synchronized(dbHelper.object){
		Cursor mCursorData = null;
		Cursor mCursorContacts = null;
		Cursor mCursorExtendData = null;
		int expDataPosition = 0;
		int startPosition = 0;
		// A page that comes back with PAGESIZE rows may have more after it; a shorter page is
		// treated as the last.
		final int PAGESIZE = 2000;
		int updateCount = 0;
		boolean bHasData = false;
		int dataPage = 0;		
		String DATA_ORDER_BY_TEXT = "contact_id asc limit %d offset %d"; 
		//Data
	    String[] data_projection = 
	    	{  Data._ID,
	    	   Data.RAW_CONTACT_ID,
	    	   Data.CONTACT_ID,
	    	   Data.MIMETYPE,
	    	   Data.DATA1, 
	    	   Data.DATA2, 
	    	   Data.DATA3,
	    	   Data.DATA4,
	    	   Data.DATA5, 
	    	   Data.DATA6, 
	    	   Data.DATA7,
	    	   Data.DATA8,
	    	   Data.DATA9,
	    	   Data.DATA10
	    	};
		// Excludes email, note, website, IM, photo, relation and event rows and keeps only
		// contacts newer than the saved maximum id.
		StringBuffer dataSelectionBuffer = new StringBuffer();
			dataSelectionBuffer.append(Data.MIMETYPE).append(" not in (")
			.append("'").append(Email.CONTENT_ITEM_TYPE).append("',")
			.append("'").append(Note.CONTENT_ITEM_TYPE).append("',")
			.append("'").append(Website.CONTENT_ITEM_TYPE).append("',")
			.append("'").append(Im.CONTENT_ITEM_TYPE).append("',")
			.append("'").append(Photo.CONTENT_ITEM_TYPE).append("',")
			.append("'").append(Relation.CONTENT_ITEM_TYPE).append("',")
			.append("'").append(Event.CONTENT_ITEM_TYPE)
			.append("')");
			dataSelectionBuffer.append(" and ").append(Data.CONTACT_ID)
			.append(" > ")
			.append(appData.mMaxContactid);
			
		String contactSelection = Contacts._ID + " > " + appData.mMaxContactid;
		String [] ContactsProjection = new String[]{Contacts._ID,Contacts.LAST_TIME_CONTACTED,Contacts.DISPLAY_NAME,Contacts.STARRED};
		String ORDER_BY_TEXT = Contacts._ID + " asc";

		
		try {
			mCursorContacts = context.getContentResolver().query(Contacts.CONTENT_URI,
					ContactsProjection, contactSelection ,null,ORDER_BY_TEXT);

			if (mCursorContacts != null) {
				int mContactsCount = mCursorContacts.getCount();

				// Returning here still runs finally, which closes the contact cursor.
				if (0 == mContactsCount)
					return;
				
				// Groups are filled before any contact is built.
				DBHelper.fillGroups(context);//初始化分组
				mCursorExtendData = getContactsExpData(context);
				boolean bHasExpData = mCursorExtendData != null && mCursorExtendData.getCount() > 0;
				if(mHandle != null)
				{
					Message msg1 = mHandle.obtainMessage(0);
					// Expected total is the new contacts plus those already in the list.
					msg1.arg1 = mContactsCount  + contacts_list.size();
					msg1.sendToTarget();
				}

				// First page; later pages pass dataPage * PAGESIZE, so page 2 starts at offset
				// 4000.
				mCursorData = getDataCursor(context,data_projection, dataSelectionBuffer.toString() ,DATA_ORDER_BY_TEXT, PAGESIZE, dataPage);
				
				bHasData = mCursorData != null && mCursorData.getCount() != 0;
				
				while (mCursorContacts.moveToNext()) {
					Contacter contactInfo = new Contacter();
					contactInfo.mContactid = mCursorContacts.getLong(0);
					contactInfo.mLastTimeContact = mCursorContacts.getLong(1);
					contactInfo.mDisplayName = mCursorContacts.getString(2);
					contactInfo.mStarred = mCursorContacts.getInt(3);
					contactInfo.mId = -1;

					if (bHasData) {
						
						// The position ran past a full page, so the next page is loaded and
						// scanning restarts at 0.
						if(startPosition >= mCursorData.getCount() && mCursorData.getCount() >= PAGESIZE)
						{
							dataPage++;
							mCursorData.close();
							Log.i("Test", "changeData");
							mCursorData = getDataCursor(context,data_projection,dataSelectionBuffer.toString(),DATA_ORDER_BY_TEXT,PAGESIZE,dataPage * PAGESIZE);
							bHasData = mCursorData != null && mCursorData.getCount() != 0;
							startPosition = 0;
						}
						
						if (bHasData) {
							
							
								mCursorData.moveToPosition(startPosition);
								
								long cur_contact_id = mCursorData.getLong(2);
								
								// Scans forward for this contact's first data row; if none is
								// found, the position is restored so rows of later contacts are
								// not skipped.
								if ((contactInfo.mContactid != cur_contact_id)) {
									boolean bNextData = false;
									int tmpPosition = startPosition;
									do {
										startPosition++;
										bNextData = mCursorData.moveToPosition(startPosition);
										if (!bNextData)
											break;
										cur_contact_id = mCursorData.getLong(2);
										if (contactInfo.mContactid == cur_contact_id) {
											bNextData = true;
											break;
														}
									} while (bNextData);
									
									if(!bNextData)
									{
										startPosition = tmpPosition;
										mCursorData.moveToPosition(startPosition);
									}
								}
								
								boolean bHasRecord = (contactInfo.mContactid == cur_contact_id);

								// Still no match: moves forward until a row with this contact id
								// is found or the cursor ends.
								if (!bHasRecord) {
									boolean bNextData = true;
									do {
										startPosition++;
										bNextData = mCursorData.moveToPosition(startPosition);
										if (!bNextData)
											break;
										cur_contact_id = mCursorData.getLong(2);

									} while (contactInfo.mContactid != cur_contact_id);
								}

								
								if (contactInfo.mContactid == cur_contact_id) {

									// Column 1 is the raw contact id; setting mId marks the
									// contact as having data.
									contactInfo.mId = mCursorData.getLong(1);// 原始id
									// Hands each consecutive row of this contact to handleContact
									// by mimetype, loading the next page when a full page is used
									// up.
									do {
										if(contactInfo.mContactid == mCursorData.getLong(2))
										{
											startPosition++;
											
											String minitype = mCursorData.getString(3);
											handleContact(context,minitype, mCursorData,contactInfo);
											
											if(startPosition >= mCursorData.getCount() && mCursorData.getCount() >= PAGESIZE)
											{
												dataPage++;
												mCursorData.close();
												Log.i("Test", "changeData1");
												mCursorData = getDataCursor(context,data_projection,dataSelectionBuffer.toString(),DATA_ORDER_BY_TEXT,PAGESIZE,dataPage * PAGESIZE);
												bHasData = mCursorData != null && mCursorData.getCount() != 0;
												startPosition = 0;
											}
											if(!bHasData || !mCursorData.moveToPosition(startPosition))
											{
												break;
											}
											
										}
										else
										{
											// A row of another contact ends this contact;
											// startPosition stays on it for the next contact.
											if(startPosition >= mCursorData.getCount() && mCursorData.getCount() >= PAGESIZE)
											{
												dataPage++;
												mCursorData.close();
												Log.i("Test", "changeData1");
												mCursorData = getDataCursor(context,data_projection,dataSelectionBuffer.toString(),DATA_ORDER_BY_TEXT,PAGESIZE,dataPage * PAGESIZE);
												bHasData = mCursorData != null && mCursorData.getCount() != 0;
												startPosition = 0;
											}
											break;
										}
										
									} while (true);
								}
						}
					}// has data

					// 原始id等于-1表示无效数据
					boolean success = contactInfo.mId != -1;

					// Contacts with no matched data row keep mId -1 and are not added.
					if (success) {
						if (bHasExpData)
							expDataPosition = this.fillExpData(mCursorExtendData,contactInfo, expDataPosition);
						
						contacts_list.add(contactInfo);
						
						// Raising the saved maximum makes the next call skip contacts already
						// loaded.
						if(appData.mMaxContactid < contactInfo.mContactid)
						{
							appData.mMaxContactid = contactInfo.mContactid;
						}
					}

					updateCount++;
					
					// Counts every contact walked, including dropped ones; the 400 ms pause
					// happens once per 200.
					if(mHandle != null && updateCount == 200)
					{
						updateCount = 0;
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = contacts_list.size();
						mHandle.sendMessage(msg);
						try {
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}// if(mCursorContacts != null)
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			
			if(mCursorData != null)
				mCursorData.close();
			
			if (mCursorExtendData != null)
				mCursorExtendData.close();
			
			if (mCursorContacts != null)
				mCursorContacts.close();
		}
		}
	}

	@Override
	public Contacter getContactByContactID(Context context, long mContactid) {
		// 原始联系人id
		long rawId = getRawIdByContactId(context, mContactid);

		Uri uri = Contacts.CONTENT_URI;

		String[] projiection = new String[] { Contacts.TIMES_CONTACTED,Contacts.STARRED, Contacts.DISPLAY_NAME, Contacts.LAST_TIME_CONTACTED};

		final String selection = Contacts._ID + " = " + mContactid;

		Cursor c_contacts = context.getContentResolver().query(uri, projiection,selection, null, null);

		try {
			if (c_contacts != null) {
				
				// Returning null here still closes the cursor in finally.
				if (c_contacts.getCount() == 0)
		 		   return null;
				// 读取联系人信息
				Contacter contactInfo = getContactManInfo(context,rawId,mContactid);
				
				if (contactInfo != null) {

					c_contacts.moveToFirst();
					contactInfo.mStarred = c_contacts.getInt(1);
					contactInfo.mId = rawId;//原始id
					contactInfo.mContactid = mContactid;
					contactInfo.mDisplayName = c_contacts.getString(2);
					contactInfo.mLastTimeContact = c_contacts.getLong(3);
					c_contacts.close();
					// Contact times are looked up by display name, not by id.
					contactInfo.mContactTimes = getContactTimesByName(context,contactInfo.mDisplayName);
				}

				return contactInfo;
			}
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
		finally{
			
			if(c_contacts != null)
				c_contacts.close();
		}
		
		// Reached when the query returned no cursor or an exception was caught.
		return null;
	}

}
