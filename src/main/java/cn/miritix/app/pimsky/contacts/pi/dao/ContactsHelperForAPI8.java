/*
 * Reads contacts from the platform contacts provider into Contacter objects, either one contact by
 * its aggregate id or every contact newer than the highest id already loaded. The single lookup
 * builds the contact through getContactManInfo from the raw contact id, then overlays the
 * aggregate row's star flag, name, last-contact time, photo id and sort key. The bulk load walks
 * the aggregate contacts and the data table side by side, both in ascending contact id, paging the
 * data table in blocks of 2000 rows and reporting progress to an optional Handler. Both paths use
 * the shared appData, whose mMaxContactid marks where the next bulk load resumes.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;

import java.util.ArrayList;

/**
 * 联系人接口实现类
 * @see cn.miritix.app.pimsky.contacts.pi.dao.ContactsHepler
 *
 */
public class ContactsHelperForAPI8 extends ContactsHepler {
    
    private static final String TAG = "ContactAccessorAPI8";

    /**
     * Returns null when no aggregate row has this id or any step throws; a null cursor also yields
     * null because contact is never assigned. mId is overwritten with the raw contact id found
     * first, while mContactid keeps the aggregate id passed in.
     */
    @Override
    public Contacter getContactByContactID(Context aContext, long aContacterId) {
        long raw_contact_id = getRawIdByContactId(aContext, aContacterId);

        Uri theTmpConUri = Contacts.CONTENT_URI;
        String[] theTmpProjection =
        { Contacts.TIMES_CONTACTED, Contacts.STARRED, Contacts.DISPLAY_NAME, Contacts.LAST_TIME_CONTACTED, Contacts.SORT_KEY_ALTERNATIVE, Contacts.PHOTO_ID };
        // The id is a long, so it is concatenated into the selection directly and no selection
        // arguments are needed.
        String selection = Contacts._ID + " = " + aContacterId;
        Contacter contact = null;
        Cursor c_contacts = aContext.getContentResolver().query(theTmpConUri, theTmpProjection, selection, null, null);

        if (c_contacts != null)
        {
            try {
                // The early return still runs the finally block, so the cursor is closed on this
                // path too.
                if (c_contacts.getCount() == 0)
                {
                    return null;
                }
                contact = getContactManInfo(aContext, raw_contact_id, aContacterId);
                if (contact != null)
                {
                    // _ID is unique, so only the first row is read; column indexes follow
                    // theTmpProjection, and index 0 is never read.
                    c_contacts.moveToFirst();
                    contact.mStarred = c_contacts.getInt(1);
                    contact.mId = raw_contact_id;
                    contact.mContactid = aContacterId;
                    contact.mDisplayName = c_contacts.getString(2);
                    contact.mLastTimeContact = c_contacts.getLong(3);
                    contact.photoID = c_contacts.getString(5);
                    // When present, the alternative sort key is uppercased before it is handed to setPinYin.
                    String sortKeyAlt = c_contacts.getString(4);
                    if (sortKeyAlt != null) appData.setPinYin(contact, sortKeyAlt.toUpperCase());
                    // The cursor is released before the count lookup; the finally block closes it
                    // again inside its own try, which ignores any error.
                    c_contacts.close();
                    // 向系统数据库中查询出合并前的联系人操作次数
                    contact.mContactTimes = getContactTimesByName(aContext, contact.mDisplayName);
                }
            } catch (Exception exception) {
                // The partly filled contact is discarded and the caller only sees null.
                Log.e(TAG, "getContactByContactID() API8888===> " + exception.toString());
                return null;
            }finally {
                if (c_contacts != null) {
                    try {
                        c_contacts.close();
                    }catch(Exception ex) {
                    }
                }
            }
        }
        return contact;
    }
    
    /**
     * Appends every contact whose aggregate id is above appData.mMaxContactid, and raises
     * mMaxContactid to the largest id added, so a repeated call only picks up newer contacts. The
     * lock on dbHelper.object is held for the whole load, including the progress sleeps.
     * Exceptions are printed and swallowed, leaving any contacts already appended in the list.
     */
    @Override
    public void fillContactsList(Context aContext, Handler mHandle, ArrayList<Contacter> contacts_list) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(aContext);
        synchronized (dbHelper.object)
        {
            int offset = 0;
            // Page size of the data table; the page-switch checks below compare against it to tell
            // a full page from the last one.
            int limit = 2000;
            int dataCount = 0;
            boolean hasData = false;

            String[] data_projection =
            { ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3, ContactsContract.Data.DATA4, ContactsContract.Data.DATA5, ContactsContract.Data.DATA6,
                    ContactsContract.Data.DATA7, ContactsContract.Data.DATA8, ContactsContract.Data.DATA9 };

            // The paging clause travels in the sort order as a format string whose two slots take
            // the row count and the start offset; the ascending contact id order is what lets the
            // merge below move only forward.
            String dataOrderBy = ContactsContract.Data.CONTACT_ID + " asc limit %d offset %d";

            StringBuffer dataSelectionBuffer = new StringBuffer();

            // Rows of these seven kinds are excluded in the query, so handleContact never receives
            // them.
            dataSelectionBuffer.append(ContactsContract.Data.MIMETYPE).append(" not in ('").append(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).append("','").append(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE).append("','").append(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE).append("','").append(Im.CONTENT_ITEM_TYPE).append("','").append(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE).append("','").append(ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE).append("','").append(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE).append("')");
            // Both selections read mMaxContactid here, before the loop raises it, so they cover
            // the same range of ids.
            dataSelectionBuffer.append(" and ").append(ContactsContract.Data.CONTACT_ID).append(" > ").append(appData.mMaxContactid);

            String contactSelection = Contacts._ID + " > " + appData.mMaxContactid;
            String[] ContactsProjection = { Contacts._ID, ContactsContract.Contacts.SORT_KEY_ALTERNATIVE, Contacts.LAST_TIME_CONTACTED, Contacts.DISPLAY_NAME, Contacts.STARRED, Contacts.PHOTO_ID };
            String contactOrderBy = Contacts._ID + " asc";
            int expDataPosition = 0;
            Cursor mCursorData = null;
            Cursor mCursorContacts = null;
            Cursor mCursorExtendData = null;

            try {
                // The group data is copied before any contact is read.
                DBHelper.fillGroups(aContext); // 向本地数据库中添加一份系统的用户组数据
                                               // 获取系统的联系人
                mCursorContacts =
                        aContext.getContentResolver().query(Contacts.CONTENT_URI, ContactsProjection, contactSelection, null, contactOrderBy);
                if (mCursorContacts != null)
                {
                    int contactCount = mCursorContacts.getCount();
                    if (contactCount > 0)
                    {
                        int updateCount = 0;
                        int position = 0;
                        boolean hasExpData = false;

                        mCursorExtendData = getContactsExpData(aContext);

                        if (mCursorExtendData != null)
                        {
                            if (mCursorExtendData.getCount() > 0)
                            {
                                hasExpData = true;
                            }
                        }

                        if (mHandle != null)
                        {
                            Message countMsg = mHandle.obtainMessage(0);
                            // The total shown includes contacts already in the list: 300 new
                            // contacts with 1200 already loaded sends arg1 = 1500.
                            contactCount += contacts_list.size(); // 更新进度窗内的数字，
                            // 加上本地库已经获取的联系人的数目
                            countMsg.arg1 = contactCount;
                            countMsg.sendToTarget();
                        }

                        // The first page starts at offset 0; hasData stays false when it is empty,
                        // so no data rows are merged.
                        mCursorData = getDataCursor(aContext, data_projection, dataSelectionBuffer.toString(), dataOrderBy, limit, offset); // 初始化DATA表数据

                        if (mCursorData != null)
                        {
                            dataCount = mCursorData.getCount();
                            if (dataCount != 0) hasData = true; // 确保data有数据，
                            // 提高效率
                        }
                        while (mCursorContacts.moveToNext() == true)
                        {
                            Contacter contact = new Contacter();
                            contact.mContactid = mCursorContacts.getLong(0);
                            contact.mLastTimeContact = mCursorContacts.getLong(2);
                            contact.mDisplayName = mCursorContacts.getString(3);
                            contact.mStarred = mCursorContacts.getInt(4);
                            contact.photoID = mCursorContacts.getString(5);
                            contact.mSortKeyAlt = mCursorContacts.getString(1);
                            // position is the index, within the current page, of the next data row
                            // not yet consumed.
                            if (hasData == true) // 如果data表中有数据就进行数据填充
                            {
                                // A new page is fetched only when position has run past the end
                                // and the page was full. Example: after rows 0 to 1999 of a
                                // 2000-row page, position is 2000, offset becomes 2000 and
                                // position resets to 0.
                                if (position >= dataCount && dataCount >= limit)
                                {
                                    /**
                                     * 数据多要分页取的情况，重新初始化Cursor
                                     */
                                    offset += limit;
                                    mCursorData.close();
                                    Log.i("Test", "changeData");
                                    mCursorData = getDataCursor(aContext, data_projection, dataSelectionBuffer.toString(), dataOrderBy, limit, offset); // 初始化DATA表数据

                                    if (mCursorData != null)
                                    {
                                        dataCount = mCursorData.getCount();
                                        if (dataCount != 0)
                                            hasData = true;
                                        else
                                            hasData = false;
                                    }
                                    else
                                    {
                                        hasData = false;
                                    }
                                    position = 0;
                                }
                                if (hasData)
                                {
                                    mCursorData.moveToPosition(position); // 读下一条数据
                                    long cur_contact_id = mCursorData.getLong(2);
                                    // The row under position belongs to another contact, for
                                    // example contact 4 while the current contact is 6; the scan
                                    // below moves forward looking for a row of contact 6, skipping
                                    // the rows of 4.
                                    if (contact.mContactid != cur_contact_id) // 此人无数据
                                    {
                                        boolean _hasCur = false;
                                        boolean tmpValue = false;
                                        int tmpPos = position;
                                        while ((tmpValue = mCursorData.moveToPosition(++position)) == true)
                                        {
                                            cur_contact_id = mCursorData.getLong(2);
                                            if (contact.mContactid == cur_contact_id)  // 同一ID的联系人数据的标志
                                            {
                                                _hasCur = true;  // 告诉 后面的程序进行数据更新
                                                break;
                                            }
                                        }
                                        if (_hasCur == false)  //一旦确定是这个联系人没有数据，跳出
                                        {
                                            // No row was found, so position is restored and the
                                            // rows stay available for later contacts.
                                            position = tmpPos;
                                            mCursorData.moveToPosition(position);
                                        }
                                    }
                                    if (contact.mContactid == cur_contact_id)   //开始填数据
                                    {
                                        // mId comes from the first matching row's raw contact id;
                                        // later rows of the same contact do not change it.
                                        contact.mId = mCursorData.getLong(1);
                                        do
                                        {
                                            cur_contact_id = mCursorData.getLong(2);
                                            if (contact.mContactid == cur_contact_id)
                                            {
                                                // position is advanced before the page check, so it
                                                // always points past the row just handed to
                                                // handleContact.
                                                position++;
                                                String minitype = mCursorData.getString(3);
                                                handleContact(aContext, minitype, mCursorData, contact);  // 统一填数据
                                                // The same page switch runs inside the run, so a
                                                // contact whose rows straddle two pages, say
                                                // positions 1998 and 1999 plus row 0 of the next
                                                // page, gets all of them merged.
                                                if (position >= dataCount && dataCount >= limit)
                                                {
                                                    offset += limit;
                                                    mCursorData.close();
                                                    mCursorData = getDataCursor(aContext, data_projection, dataSelectionBuffer.toString(), dataOrderBy, limit, offset); // 初始化DATA表数据

                                                    if (mCursorData != null)
                                                    {
                                                        dataCount = mCursorData.getCount();
                                                        if (dataCount != 0)
                                                            hasData = true;
                                                        else
                                                            hasData = false;
                                                    }
                                                    else
                                                    {
                                                        hasData = false;
                                                    }
                                                    position = 0;
                                                }
                                            }
                                            else
                                            {
                                                // A row of another contact ends this contact's run
                                                // and is left under position for the next contact.
                                                break;
                                            }
                                        } while (
                                                (hasData) && (mCursorData.moveToPosition(position)) == true);
                                    }
                                }
                            }

                            // fillExpData receives and returns a running position, so the extended
                            // cursor is walked once across all contacts rather than rescanned for
                            // each.
                            if (contact.mId != -1 && true == hasExpData) {
                                expDataPosition = fillExpData(mCursorExtendData, contact, expDataPosition);
                            }

                            // mId is assigned only from a matching data row; a contact whose mId
                            // is -1 is neither added nor allowed to raise mMaxContactid.
                            if (contact.mId != -1)
                            {
                                contacts_list.add(contact);
                                if (appData.mMaxContactid < contact.mContactid)
                                {
                                    appData.mMaxContactid = contact.mContactid;
                                }
                            }
                            updateCount++;
                            if (mHandle != null)
                            {
                                // updateCount counts every contact read, including skipped ones,
                                // so after each 200 a message with what 1 carries the list size,
                                // then the thread sleeps 400 ms while still holding the lock.
                                if (updateCount == 200)  // 控制频率在200条联系人数据读完后，发一次更新消息进度窗
                                {
                                    updateCount = 0;
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.arg1 = contacts_list.size();

                                    mHandle.sendMessage(msg);
                                    try
                                    {
                                        Thread.sleep(400);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            } finally {
                // Each cursor may still be open if an exception interrupted the load; closing
                // errors are ignored.
                try {
                    if (mCursorData != null) {
                        mCursorData.close();
                    }
                    if (mCursorContacts != null) {
                        mCursorContacts.close();
                    }
                    if (mCursorExtendData != null) {
                        mCursorExtendData.close();
                    }
                }catch(Exception ex) {
                }
            }
        }
    }

    /**
     * Returns the column name of the alternative sort key, the same column both queries in this
     * class read.
     */
    @Override
    public String getSortKey() {
        return ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;
    }
}
