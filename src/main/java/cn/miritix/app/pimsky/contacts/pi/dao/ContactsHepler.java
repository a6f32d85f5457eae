/*
 * Reads, writes and caches phone contacts through the Android contacts, call log and SMS
 * providers, plus a local extension table reached through DatabaseHelper. getInstance picks an
 * SDK-specific subclass, which supplies list loading, single-contact loading and the sort key. The
 * shared code here turns provider rows into Contacter objects: fillContact, fillContactOtherData
 * and getContactManInfo all pass rows to handleContact, which reads columns by position, so every
 * Data projection they use must keep the same column order. Contact counts come from grouped
 * call-log and SMS queries merged by display name, and they feed the widget and common-contact
 * pages. Writes go through insertContact, insertContacterData and the update methods, which
 * rewrite provider rows and then the extension table, while AppData's contact list and photo cache
 * and a private number-to-name map act as shared caches.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ComparatorFactory;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactAddress;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactTimes;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.biz.bo.WidgetItem;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.utility.Tools;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 联系人信息访问类
 */
public abstract class ContactsHepler {

	private static final String TAG = "ContactAccessor";

	/**
	 * Single shared helper, created by the first getInstance call and then reused; which subclass
	 * it is depends on the SDK level seen at that moment.
	 */
	private static ContactsHepler mInstance = null;

	/**
	 * Lazily builds the helper: an SDK level below 8 gets ContactsHelperForAPI5, and 8 or above
	 * gets ContactsHelperForAPI8, so a device reporting 7 uses the first and one reporting 10 the
	 * second. Once created, the same object is returned without checking the level again.
	 */
	public static ContactsHepler getInstance() {
		if (mInstance != null) {
			return mInstance;
		} else {
			int deviceVer = Tools.getSdkVersion();
			Log.i("sdk", "用户版本:"+deviceVer);
			Log.i("sdk", "软件版本:8");
			if (deviceVer < 8) {
				mInstance = new ContactsHelperForAPI5();
			} else {
				mInstance = new ContactsHelperForAPI8();
			}
			return mInstance;
		}

	}

	/**
	 * Cache from a phone number, exactly as passed to getDisplayNameByNumber, to the display name
	 * found for it. Entries are only ever added, so a misses-free lookup stays cached for the
	 * lifetime of the helper even if the contact is renamed; numbers with no match are not stored
	 * and are looked up again each time.
	 */
	private HashMap<String, String> mNumberName = new HashMap<String, String>();


	/**
	 * Process-wide application state used here as a cache: its contact list (mContacts), its
	 * loading flag and its contact-id-to-bitmap photo map (userPhoto).
	 */
	protected AppData appData = AppData.getInstance();

	public abstract void fillContactsList(Context context, Handler mHandler,
			ArrayList<Contacter> list);

	public abstract Contacter getContactByContactID(Context context, long id);

	/**
	 * Column name used by getFavoriteId to sort starred contacts ascending; when the subclass
	 * returns null, the provider's default order is used.
	 */
	public abstract String getSortKey();

	/*******************************************************************************/
	public  Cursor getDataCursor(Context ctx, String[] projection,
			String selection, String orderBy, int pageSize, int page){
		// orderBy is a format pattern that must contain two placeholders, filled with pageSize
		// then page; e.g. a pattern "display_name limit %d offset %d" with 20 and 40 becomes
		// "display_name limit 20 offset 40". page is inserted as given, so the caller passes
		// whatever value the pattern expects there.
		String sql = String.format(orderBy, pageSize, page);
		
		Cursor mCursor = ctx.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, projection, selection, null,
				sql);
		
		// Leaves the cursor on its first row, so a caller can read row 0 immediately without
		// moving it first.
		mCursor.moveToPosition(0);
		return mCursor;
	}
	
	/**
	 * 填充除姓名、电话、地址、公司、头像、群组之外的字段
	 *
	 */
	public  void fillContactOtherData(Context ctx, Contacter contact) {
		// Column order here is the contract handleContact relies on: 0 _ID, 1 RAW_CONTACT_ID, 2
		// CONTACT_ID, 3 MIMETYPE, then DATA1 to DATA9 at positions 4 to 12. Adding or reordering
		// columns would shift every index handleContact reads.
		String[] projection = new String[] {
				ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
				ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
				ContactsContract.Data.DATA3, ContactsContract.Data.DATA4,
				ContactsContract.Data.DATA5, ContactsContract.Data.DATA6,
				ContactsContract.Data.DATA7, ContactsContract.Data.DATA8,
				ContactsContract.Data.DATA9 };

		// Selects every data row of the contact except phone, name, postal address, organization,
		// photo and group rows, which are loaded elsewhere; what remains is handled by
		// handleContact (emails, IMs, nickname, note, website, birthday).
		StringBuffer sb = new StringBuffer();
		sb.append(ContactsContract.Data.CONTACT_ID).append("=")
				.append(contact.mContactid).append(" and ");
		sb.append(ContactsContract.Data.MIMETYPE).append(" not in ('")
				.append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.append("','")
				.append(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.append("','")
				.append(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
				.append("','")
				.append(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
				.append("','")
				.append(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
				.append("','")
				.append(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE).append("')");

		Cursor mDataCursor = null;
		try {
			mDataCursor = ctx.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
				projection, sb.toString(), null, null);
			
			// Email and IM lists are emptied only when at least one row came back, because
			// handleContact appends to them; without the clear, calling this twice would duplicate
			// entries. With no rows, the previously filled lists are kept untouched.
			if (mDataCursor != null && mDataCursor.getCount() > 0) {
				// 清空已经填充email和IM的字段，后面重新填充
				contact.clearEmailList();
				contact.clearIMList();
				while (mDataCursor.moveToNext()) {

					String minitype = mDataCursor.getString(3);
					handleContact(ctx, minitype, mDataCursor, contact);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			if(mDataCursor != null){
				mDataCursor.close();
			}
		}

	}



	/**
	 * 根据联系人姓名,获取联系人通话及短信次数
	 * @param displayname
	 * @return
	 */
	public  int getContactTimesByName(Context ctx,String displayname) {
		// 选择全部
		String[] projection = new String[]{"name","COUNT( name ) as times"};
		// 在指定人的通话记录中查找
		String selection = "name=? ) GROUP BY ( name";
		// 倒序排列,取出第一个
		String orderby = "2 desc limit 1";
		Cursor mCursor = null;
		int times = getContactSmsTimesByName(ctx,displayname);
		// The selection closes the provider's surrounding parenthesis and opens a GROUP BY, so the
		// query becomes roughly WHERE (name=?) GROUP BY (name) and yields one row with the number
		// of calls under that name; the order clause sorts by that count and keeps one row. The
		// SMS count was read first, so if this query fails the method still returns the SMS total;
		// e.g. 5 messages and 3 calls give 8.
		try {
			// 查询通话记录
			mCursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					projection, selection, new String[] { displayname }, orderby);
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				times += mCursor.getInt(1);
				mCursor.close();
			}


		} catch (Exception ex) {
			Log.e(TAG, "getContactTimesById == > " + ex.toString());
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return times;

	}

	/**
	 * 根据联系人姓名,获取联系人短信次数
	 */
	public  int getContactSmsTimesByName(Context ctx,String displayname){
		// Collects every phone number stored under this display name, then counts messages per
		// number.
		Uri phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] phonesProjection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER};
		String phonesSelection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME	+ "=?";
		Cursor phonesCursor = null, smsCursor = null;

		Uri mSMS = Uri.parse("content://sms");
		String[] mSMSProjection = new String[] { "COUNT( address ) as date"};
		// Same GROUP BY trick as the call-log count: each distinct SMS address matching the
		// pattern yields one row holding its message count.
		String selection = "address like ? ) GROUP BY ( address";
		int  count =0;
		try {
			phonesCursor = ctx.getContentResolver().query(phones,
					phonesProjection, phonesSelection, new String[] { displayname }, null);

			if (phonesCursor != null && phonesCursor.getCount() > 0) {
				while (phonesCursor.moveToNext()) {
					String number = phonesCursor.getString(0);
					if(TextUtils.isEmpty(number))
						continue;
					// The pattern is "%" + number, a suffix match, so prefixed forms of a number
					// also count; e.g. for 13800001111 the addresses "+8613800001111" with 4
					// messages and "13800001111" with 2 give two grouped rows summed to 6. A
					// number stored twice on the contact is counted twice, and empty numbers are
					// skipped.
					smsCursor = ctx.getContentResolver().query(mSMS, mSMSProjection,
							selection, new String[] { "%"+number }, null);
					if (smsCursor != null && smsCursor.getCount() > 0) {
						int time = 0;
						while (smsCursor.moveToNext()) {
							time += smsCursor.getInt(0);
						}
						count +=time;
					}
					if (smsCursor != null)
						smsCursor.close();
				}
				phonesCursor.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "getContactSmsTimesByName == > " + ex.toString());
		} finally {
			try{
				if (smsCursor != null)
					smsCursor.close();

				if (phonesCursor != null)
					phonesCursor.close();
			}catch (Exception ex) {

			}
		}
		// Returns 0 when the name has no numbers, when nothing matches, or when a query throws,
		// since the exception is only logged.
		return count;
	}


	/**
	 * 根据姓名获取联系人最后短信时间
	 */
	public  Long getContactLastTime(Context ctx,String displayname){
		Uri phones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] phonesProjection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER};
		String phonesSelection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME	+ "=?";
		Cursor phonesCursor = null, smsCursor = null;

		Uri mSMS = Uri.parse("content://sms");
		String[] mSMSProjection = new String[] { "person" ,"date"};
		// The selection is completed in the query below, giving "address like ? ) and ( type = 6
		// or type = 1 or type = 2 ", which the provider's own outer parentheses close, so both the
		// address and the type conditions apply.
		String selection = "address like ? )";
		String sortOrder  = " date desc";
		Long lasttime = null;
		try {
			phonesCursor = ctx.getContentResolver().query(phones,
					phonesProjection, phonesSelection, new String[] { displayname }, null);

			if (phonesCursor != null && phonesCursor.getCount() > 0) {
				while (phonesCursor.moveToNext()) {
					String number = phonesCursor.getString(0);
					if(TextUtils.isEmpty(number))
						continue;
					// Rows come back newest first, so the first row of each number's cursor is
					// that number's latest message.
					smsCursor = ctx.getContentResolver().query(mSMS, mSMSProjection,
								selection+" and ( type = 6 or type = 1 or type = 2 "  , new String[] { "%"+number }, sortOrder);
					if (smsCursor != null && smsCursor.getCount() > 0) {
						smsCursor.moveToFirst();
						// Keeps the greatest timestamp across all numbers; java.sql.Date is used
						// only to compare the millisecond values, so 1000 then 2500 leaves 2500.
						// The result stays null when no number has a matching message or the
						// lookup fails.
						if(lasttime == null)
							lasttime = smsCursor.getLong(1);
						else{
							Date date = new Date(lasttime);
							if(date.compareTo(new Date(smsCursor.getLong(1))) < 0)
								lasttime = smsCursor.getLong(1);
						}
					}
					if (smsCursor != null)
						smsCursor.close();
				}
				phonesCursor.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "getContactSmsTimesByName == > " + ex.toString());
		} finally {
			try{
				if (smsCursor != null)
					smsCursor.close();

				if (phonesCursor != null)
					phonesCursor.close();
			}catch (Exception ex) {

			}
		}
		return lasttime;
	}



	/**
	 * Sorts counts from high to low: p1 with 9 and p2 with 4 give 4 - 9 = -5, so p1 comes first.
	 * Used by getWidgetFavorite to rank starred contacts.
	 */
	class TimesComparator implements Comparator<ContactTimes> {
		@Override
		public int compare(ContactTimes p1, ContactTimes p2) {
			return p2.mTimes - p1.mTimes;
		}

	}



	/**
	 * 获取短信中的人名和次数
	 * @param ctx
	 * @param beginTime
	 */
	public ArrayList<ContactTimes> getSmsContactTimes(Context ctx, long beginTime) {
		Uri smsURI = Uri.parse("content://sms");
		String[] projection = new String[] { "address","COUNT( address ) as times"};
		// 时间查询
		StringBuilder selection = new StringBuilder();
		// Only messages newer than beginTime and whose type is not 5 are counted, grouped per
		// address by the trick of closing the provider's parenthesis; the order " 2 desc " sorts
		// by the count column.
		selection.append("date").append(" > ").append(beginTime).append(" and ")
		.append("type != 5 ) GROUP BY ( address");

		 String orderBy = " 2 desc ";

		 Cursor mCursor = ctx.getContentResolver().query(smsURI, projection, selection.toString(), null, orderBy);
		 ArrayList<ContactTimes> list = null;
		 if(mCursor != null ){
			 try{
				 if(mCursor.getCount() > 0){
					 list = new ArrayList<ContactTimes>();
					 while(mCursor.moveToNext()){
						 String number = mCursor.getString(0);
						 // Each address is turned into a contact name through the cached lookup;
						 // addresses that match no contact are dropped.
						 String displayname = getDisplayNameByNumber(ctx, number);
						 if(!TextUtils.isEmpty(displayname)){
							 ContactTimes item = new ContactTimes(displayname, mCursor.getInt(1));
							 boolean uflag = false;
							 // Several addresses can belong to one contact, so their counts are
							 // merged by name; e.g. "+8613800001111" with 3 and "13800001111" with
							 // 2, both mapped to the same name, give one entry with 5. Merged
							 // totals are not re-sorted, so the list keeps the order in which
							 // names were first seen.
							 for(ContactTimes contacttimes : list){
								 if(contacttimes.mDisplayname.equals(displayname)){
									 contacttimes.mTimes += item.mTimes;
									 uflag = true;
									 break;
								 }
							 }
							 if(!uflag)
								 list.add(item);
						 }

					 }
				 }
			 }catch(Exception ex){
				 // Any failure while reading returns null, the same value as no cursor or no rows,
				 // so callers cannot tell an error from an empty result.
				 return null;
			 }finally{
				 try{
					 if(mCursor != null){
						 mCursor.close();
						 mCursor = null;
					 }
				 }catch (Exception ex) {

				 }
			 }

		 }



		 return list;
	}


	/**
	 *
	 * @param ctx
	 * @param beginTime 此为取值的开始时间戳，如果为-1，则获取全部时间的数据
	 * @return
	 */
	public  ArrayList<ContactTimes> getCalllogContactTimes(Context ctx,long beginTime){
		// 选择全部
		String[] projection = new String[]{"name","COUNT( name ) as times"};
		// 在指定时间点后填充
		StringBuilder selection = new StringBuilder();
		// Counts calls per cached name newer than beginTime; calls with an empty or null name are
		// excluded, since both fail the "!=''" test. Passing -1 makes "date > -1" match every
		// call.
		selection.append("date").append(" > ").append(beginTime).append(" and ").append("name").append("!='' ) GROUP BY ( ").append("name");
		// 倒序排列
		String orderby = " 2 desc";
		Uri calllogURI = CallLog.Calls.CONTENT_URI;
		Cursor mCursor = null;
		ArrayList<ContactTimes> list = null;
		try {
			// 查询通话记录
			mCursor = ctx.getContentResolver().query(calllogURI, projection, selection.toString(), null, orderby);
			if (mCursor != null && mCursor.getCount() > 0) {
				list = new ArrayList<ContactTimes>();
				while (mCursor.moveToNext()) {

					// Entries keep the provider's order, highest count first. The list is null
					// when no rows match or the query throws.
					ContactTimes item = new ContactTimes(mCursor.getString(0), mCursor.getInt(1));
					list.add(item);
				}
				mCursor.close();
			}

		} catch (Exception ex) {
			Log.e(TAG, "getCalllogContactTimes 111==> " + ex.toString());

		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return list;
	}


	/**
	 * 获取所有短信和通话记录中的人员次数
	 * @param ctx
	 * @param beginTime
	 * @return
	 */
	public ArrayList<ContactTimes> getContactTimes(Context ctx,long beginTime){
		ArrayList<ContactTimes> mContacts = null;
		// 获取短信次数列表
		ArrayList<ContactTimes> mSmsContacts = getSmsContactTimes(ctx,beginTime);
		// 获取全部通话次数列表
		ArrayList<ContactTimes> mCallLogContacts = getCalllogContactTimes(ctx,beginTime);
		// 两个人员列表均为空，说明没有需求的数据
		if(mSmsContacts == null && mCallLogContacts == null)
			return null;

		// From here on both lists are non-null, so the merge below runs even when only one source
		// had data.
		if(mSmsContacts == null)
			mSmsContacts = new ArrayList<ContactTimes>();

		if(mCallLogContacts == null)
			mCallLogContacts = new ArrayList<ContactTimes>();

		int smslen = mSmsContacts.size();
		int callloglen = mCallLogContacts.size();
		// 将短信中的人员累计到通话记录中的次数
		for (int i = 0; i < smslen; i++) {
			// 短信中的一条记录
			ContactTimes sms_ct = mSmsContacts.get(i);

			boolean uflag = false;
			// Merges each SMS entry into the call-log list by exact display name; e.g. call log
			// [Bob 4] and SMS [Bob 2, Ann 1] become [Bob 6, Ann 1]. The call-log list is changed
			// in place and gains the SMS objects themselves, and the result is not re-sorted.
			for (int j = 0; j < callloglen; j++) {
				// 通话记录中的一条记录
				ContactTimes calllog_ct = mCallLogContacts.get(j);
				// 如果找见两条记录的名字相同，则进行次数累加
				if (calllog_ct.mDisplayname.equals(sms_ct.mDisplayname)) {
					calllog_ct.mTimes += sms_ct.mTimes;
					uflag = true;
					break;
				}
			}
			// 如果没有找见两条记录的名字相同，则将短信中的一条记录到通话记录中
			if (!uflag) {
				// callloglen grows with the list so later SMS entries are also compared against
				// entries appended here.
				mCallLogContacts.add(sms_ct);
				callloglen++;
			}
		}

		// After merging, the call-log list is empty only if both inputs were empty, so this
		// returns an empty list in that case; null comes only from the early return when both
		// sources returned null.
		if (mCallLogContacts.size() != 0) {
			mContacts = mCallLogContacts;
		} else {
			mContacts = mSmsContacts;
		}

		return mContacts;
	}





	/**
	 * 获取所有的联系人中的电话最高次数
	 * @param ctx
	 * @return
	 */
	public  int getMaxContactsTimes(Context ctx) {
		int mTopTimes = 0;

		// beginTime -1 takes counts over the whole history, because every stored date is greater
		// than -1.
		ArrayList<ContactTimes> mContactTimes = getContactTimes(ctx, -1);

		if(mContactTimes == null || mContactTimes.size() == 0)
			return 0;

		// -1 is a starting value below any real count; it survives only if every merged count is
		// below 0, and is then reported as 0.
		mTopTimes = -1;
		for(ContactTimes item : mContactTimes){
			if (item.mTimes > mTopTimes) {
				mTopTimes = item.mTimes;
			}
		}

		if(mTopTimes == -1)
			mTopTimes = 0;

		return mTopTimes;
	}

	/**
	 * 根据电话号码获取联系人姓名
	 */
	public  String getDisplayNameByNumber(Context ctx,String number) {
		boolean value = false;
		// First tier: the number cache. Keys are the raw number as given, so "+8613800001111" and
		// "13800001111" are cached separately.
		String displayname = mNumberName.get(number);
		if (displayname != null) // 缓存中含有直接返回
			return displayname;

		int size = 0;
		if (appData.mContacts != null) {
			AppTool appTool = AppTool.getInstance();
			size = appData.mContacts.size();
			String tmpNumber = number;
			// Second tier: the number is normalized by AppTool and compared against each in-memory
			// contact's phones; the first matching contact wins and is cached under the original,
			// unnormalized number. This tier is skipped while AppData has no contact list.
			tmpNumber = appTool.getNumber(tmpNumber);
			for (int i = 0; i < size; i++) {
				Contacter contact = appData.mContacts.get(i);
				value = appTool.mathContactPhone(tmpNumber, contact);
				if (value) {
					displayname = contact.mDisplayName;
					mNumberName.put(number, displayname);
					break;
				}
			}
			if (displayname != null) {
				return displayname;
			}
		}

		// Last tier: the provider's phone lookup, which does its own number matching; the number
		// is URI-encoded so characters such as '+' or '#' survive in the path.
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor mCursor = null;
		try {
			mCursor = ctx.getContentResolver().query(uri, projection, null,
					null, null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				displayname = mCursor.getString(0);
				mNumberName.put(number, displayname);
				mCursor.close();
				return displayname;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		// Reached when no tier found a name or the lookup threw; nothing is cached, so the next
		// call for this number repeats all three tiers.
		return null;
	}

	/**
	 * 获取某个联系人的所有电话号码
	 * @param id
	 */
	public  ArrayList<TypeMember> getContactPhones(Context ctx,long id) {
		// A contact already held in AppData answers from memory: the returned list is that
		// contact's own mPhoneList field, so changes a caller makes to it are seen by the cached
		// contact.
		Contacter temp = appData.getContact(id);
		if(temp != null){
			return temp.mPhoneList;
		}else{
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			String[] projcetion = new String[] {
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.LABEL,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone._ID };

			String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
			+ "=" + id;
			ArrayList<TypeMember> list = null;
		
			Cursor mCursor = null;

			try {

				mCursor = ctx.getContentResolver().query(uri, projcetion, selection,
								null, null);
				
				// No matching rows yields null rather than an empty list; an exception while
				// reading also yields null.
				if (mCursor == null || mCursor.getCount() == 0)
					return null;
				list = new ArrayList<TypeMember>();

				while (mCursor.moveToNext()) {
					int type = mCursor.getInt(0);

					// Type 0 is a custom entry whose text sits in LABEL; any other type is
					// converted to the platform's localized label, with the undefine string as
					// fallback, e.g. a mobile type becomes the device's word for mobile.
					String typeName = type == 0 ? mCursor.getString(1)
							: Phone
							.getTypeLabel(ctx.getResources(), type,
									ctx.getString(R.string.undefine))
									.toString();
					String typeContent = mCursor.getString(2);

					TypeMember item = new TypeMember(typeName, typeContent,
							type);
					item._id = mCursor.getLong(3);
					list.add(item);
				}

			} catch (Exception ex) {
				return null;
			} finally {
				if(mCursor != null)
					mCursor.close();
			}
			return list;
		}

	}

	/**
	 * 根据联系人id查出联系人姓名
	 *
	 * @param contactid
	 * @return
	 */
	public  String getDisplayNameByContactId(Context ctx,long contactid) {

		Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };

		// Looks up the aggregated contact row by _id; null when no contact has that id or the
		// query fails.
		String selection = android.provider.ContactsContract.Contacts._ID + "="
				+ contactid;
		Cursor mCursor = null;
		String displayName = null;
		try {
			mCursor = ctx.getContentResolver().query(contactUri, projection,
					selection, null, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				displayName = mCursor.getString(0);
				mCursor.close();
				return displayName;
			}

		} catch (Exception ex) {
			Log.e(TAG, "getDisplayNameByContactId == > " + ex.toString());
		} finally {
			if (mCursor != null)
				mCursor.close();
		}

		return null;

	}

	/**
	 * 根据联系人ID 获取联系人昵称
	 *
	 * @param mContactid
	 * @return
	 */
	public  String getNameByContactId(Context ctx, long mContactid) {
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String[] projection = new String[] { Data.MIMETYPE, Data.DATA1 };
		// Despite the method name, this reads the nickname: it returns DATA1 of the first nickname
		// row for the contact, or null when there is none or the query throws.
		String selection = "(" + Data.MIMETYPE + " = '"
		+ Nickname.CONTENT_ITEM_TYPE + "') and (" + Data.CONTACT_ID
		+ "=" + mContactid + ")";

		String nickname = null;
		Cursor mCursor = null;
		try {
			//查询nickname 与Contactid的记录
			mCursor = ctx.getContentResolver().query(uri, projection, selection,
					null, null);
			
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					String miniType = mCursor.getString(0);

					if (Nickname.CONTENT_ITEM_TYPE.equals(miniType)) {
						nickname = mCursor.getString(1);
						break;
					}

				}
				mCursor.close();
			}
		} catch (Exception ex) {

		} finally {
			if(mCursor != null)
				mCursor.close();
		}
		return nickname;
	}

	/**
	 * 根据名称和电话号码获取联系人ID
	 *
	 * @param displayName
	 * @param phoneNumber
	 * @return long[0] 保存contact_id ， long[1]保存raw_id
	 */
	public  long[] getContactByNameAndNumber(Context ctx, String displayName,
			String phoneNumber) {
		Uri mPhones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] phonesProjection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ "=?";
		Cursor mPhonesCursor = null;
		try {
			mPhonesCursor = ctx.getContentResolver().query(
					mPhones, phonesProjection, selection, new String[] { displayName }, null);
			if (mPhonesCursor != null && mPhonesCursor.getCount() > 0) {
				// Both ids start at -1, so when numbers exist for the name but none matches
				// phoneNumber, the result is {-1, -1} rather than null; null means no phone row
				// for the name at all, or an exception.
				long[] id = new long[2];
				id[1] = -1;
				id[0] = -1;
				if (!TextUtils.isEmpty(phoneNumber)) {
					while (mPhonesCursor.moveToNext()) {
						String number = mPhonesCursor.getString(2);
						// Loose match, first hit wins: either string containing the other, or the
						// stored number containing phoneNumber without its first three characters;
						// e.g. "+8613800001111" minus "+86" is "13800001111", which matches a
						// stored "138 0000 1111" only if stored without spaces.
						if (phoneNumber.contains(number)
								|| number.contains(phoneNumber)
								|| number.contains(phoneNumber
										.substring(3))) {
							id[0] = mPhonesCursor.getLong(0);
							id[1] = mPhonesCursor.getLong(1);
							break;
						}
					}

				} else {
					// With no number to compare, the first phone row found under the name decides
					// both ids.
					mPhonesCursor.moveToFirst();
					id[0] = mPhonesCursor.getLong(0);
					id[1] = mPhonesCursor.getLong(1);
				}
				mPhonesCursor.close();
				return id;
			}
		} catch (Exception ex) {

		} finally {
			if (mPhonesCursor != null)
				mPhonesCursor.close();
		}
		return null;
	}

	/**
	 * 从数据游标的指定位置开始填充该联系人的信息
	 *
	 * @param dataCursor
	 * @param index
	 * @param contact
	 *            用于返回填充到联系人的相关信息
	 * @return 填充后的游标位置
	 */
	public  int fillContact(Context ctx, Cursor dataCursor, int index,
			Contacter contact) {

		// Walks a shared Data cursor that lists rows grouped by contact in the same order as the
		// contacts being filled. index is where this contact's rows should start; if that position
		// does not exist, index is returned unchanged.
		boolean ret = dataCursor.moveToPosition(index);
		
		if (ret) {
			// 记录已经填充的数据条数
			int ct = 0;
			try{
				long cur_contact_id = dataCursor.getLong(2);
				// Nothing is consumed when the row at index belongs to a different contact, so the
				// caller's position stays put for the next contact.
				if (contact.mContactid == cur_contact_id) {

					// 把raw_contact_id赋值给联系人的mId
					contact.mId = dataCursor.getLong(1);
	
					// Consumes consecutive rows carrying this contact id, handing each to
					// handleContact, and stops at the first row of another contact or the end of
					// the cursor; e.g. rows 10 to 13 for this contact with index 10 return 14, the
					// next contact's start. mId is taken only from the first row, so a contact
					// spread over several raw contacts keeps the first raw id. An exception stops
					// the walk but still advances index by the rows already handled.
					do {
						cur_contact_id = dataCursor.getLong(2);
						if (contact.mContactid == cur_contact_id) {
							ct++;
							// 获取mimetype
							String minitype = dataCursor.getString(3);
							// 根据不同的minitype，分别进行填充
							handleContact(ctx, minitype, dataCursor, contact);
						} else {
							break;
						}
					} while (dataCursor.moveToPosition(index + ct));
				}
			}catch (Exception ex) {

			}
			// The data cursor stays open; the caller owns it and closes it after the last contact.
			index = index + ct;
		}

		return index;

	}

	/**
	 * 通过数据库中的rawID获取通讯录中的contactID
	 * 
	 * @param ctx
	 * @param rawid
	 * @return
	 */
	public  long getContactIdByRawId(Context ctx, long rawid) {
		// Returns the aggregated contact id owning this raw contact, or -1 when the raw contact is
		// not found or reading fails.
		Uri uriRawContact = ContactsContract.RawContacts.CONTENT_URI;
		String selection1 = ContactsContract.RawContacts._ID + "=" + rawid;
		Cursor c_ContactId = ctx.getContentResolver().query(uriRawContact,
				new String[] { ContactsContract.RawContacts.CONTACT_ID },
				selection1, null, null);
		try {
			if (c_ContactId != null && c_ContactId.getCount() > 0) {
				c_ContactId.moveToFirst();
				long conid = c_ContactId.getLong(0);
				c_ContactId.close();
				return conid;
			}
		} catch (Exception ex) {
			Log.e(TAG, "getContactIdByRawId()----->" + ex.toString());
		} finally {
			if (c_ContactId != null)
				c_ContactId.close();
		}

		return -1;
	}

	/**
	 * 根据联系人id得到该联系人的RawID
	 *
	 * @param contactid
	 * @return
	 */
	public  long getRawIdByContactId(Context ctx, long contactid) {
		Uri uriRawContact = ContactsContract.RawContacts.CONTENT_URI;
		String[] projection1 = new String[] { ContactsContract.RawContacts._ID };

		String selection = ContactsContract.RawContacts.CONTACT_ID
		+ "=" + contactid;

		Cursor c_raw_contacts = ctx.getContentResolver().query(uriRawContact,
				projection1, selection, null, null);
		try {
			if (c_raw_contacts != null && c_raw_contacts.getCount() > 0) {
				// When several raw contacts belong to the contact, only the one the provider lists
				// first is returned; -1 means none found.
				c_raw_contacts.moveToFirst();
				long raw_id = c_raw_contacts.getLong(0);
				c_raw_contacts.close();
				return raw_id;
			}
		} catch (Exception ex) {
			Log.e(TAG, "getRawIdByContactId()----->" + ex.toString());
		} finally {
			if (c_raw_contacts != null)
				c_raw_contacts.close();
		}

		return -1;
	}



	/**
	 * Builds a fresh Contacter from every data row of one raw contact, then adds the local
	 * extension fields looked up by contact id. Returns null when the raw contact has no rows or
	 * anything throws.
	 */
	protected Contacter getContactManInfo(Context ctx, long raw_id,
			long contact_id) {
		Contacter contacter = null;
		Cursor cursorraw_contacts = null;
		// Must keep the same column order as the other Data projections, because handleContact
		// reads these columns by position.
		String[] projection2 = new String[] { ContactsContract.Data._ID,
				ContactsContract.Data.RAW_CONTACT_ID,
				ContactsContract.Data.CONTACT_ID,
				ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
				ContactsContract.Data.DATA2, ContactsContract.Data.DATA3,
				ContactsContract.Data.DATA4, ContactsContract.Data.DATA5,
				ContactsContract.Data.DATA6, ContactsContract.Data.DATA7,
				ContactsContract.Data.DATA8, ContactsContract.Data.DATA9, };
		try {
			Uri uri = ContactsContract.Data.CONTENT_URI;
			String selection = ContactsContract.Data.RAW_CONTACT_ID + "="
					+ raw_id;
			
			cursorraw_contacts = ctx.getContentResolver().query(uri, projection2, selection,
					null, null);

			
			if (cursorraw_contacts != null && cursorraw_contacts.getCount() > 0) {
				contacter = new Contacter();

				cursorraw_contacts.moveToFirst();

				do {
					String minitype = cursorraw_contacts.getString(3);
					Log.w("minitype", minitype);
					// 根据不同的minitype，分别进行填充
					handleContact(ctx, minitype, cursorraw_contacts, contacter);
				} while (cursorraw_contacts.moveToNext());

				cursorraw_contacts.close();
				// Runs only when data rows were found, so a missing raw contact never triggers the
				// extension lookup.
				getContactExpFieldById(ctx, contact_id, contacter);
			}
		} catch (Exception ex) {
			Log.e(TAG, "getContactManInfo----->" + ex.toString());
			ex.printStackTrace();
			return null;
		} finally {
			if (cursorraw_contacts != null)
				cursorraw_contacts.close();
		}
		return contacter;
	}

	/*******************************************************************************/

	protected  void handleContact(Context mContext, String minitype,
			Cursor cursor, Contacter contact) {

		// Dispatches on the row's mimetype; column positions assume the shared layout, _ID at 0,
		// MIMETYPE at 3 and DATA1 to DATA9 at 4 to 12. The name is written only while both parts
		// are empty, so the first name row seen wins; DATA2 and DATA3 give the given and family
		// names.
		if (StructuredName.CONTENT_ITEM_TYPE.equals(minitype)) {

			// 姓名为空时才填充
			if (TextUtils.isEmpty(contact.mFirstName)
					&& TextUtils.isEmpty(contact.mLastName)) {
				contact.mFirstName = cursor.getString(5);
				contact.mLastName = cursor.getString(6);
			}

		} else if (Phone.CONTENT_ITEM_TYPE.equals(minitype)) // 手机
		{
			long data_id = cursor.getLong(0);
			// data2
			int typeid = cursor.getInt(5);
			// 手机号码
			String typeContent = cursor.getString(4);

			// LABEL=data3
			String typeName = cursor.getString(6);

			// A non-zero type replaces the stored label with the localized type name, falling back
			// to a fixed string; type 0 keeps the custom text from DATA3.
			if (typeid != 0)
				typeName = Phone.getTypeLabel(mContext.getResources(), typeid,
						"未知").toString();

			TypeMember item = new TypeMember(typeName, typeContent, typeid);
			item._id = data_id;
			contact.addPhone(item);

		}

		else if (Email.CONTENT_ITEM_TYPE.equals(minitype)) // 邮件
		{
			long data_id = cursor.getLong(0);
			// data2
			int typeid = cursor.getInt(5);
			// email地址
			String typeContent = cursor.getString(4);

			// LABEL=data3
			String typeName = cursor.getString(6);

			if (typeid != 0)
				typeName = Email.getTypeLabel(mContext.getResources(), typeid,
						"未知").toString();

			TypeMember item = new TypeMember(typeName, typeContent, typeid);
			item._id = data_id;
			contact.addEmail(item);
		}

		else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(minitype)) // 地址
		{

			// Positions map to DATA9 postcode, DATA8 region, DATA7 city, DATA4 street, DATA2 type
			// and DATA3 label.
			long data_id = cursor.getLong(0);
			// 邮政编码
			String Postcode = cursor.getString(12);
			// 地区
			String Province = cursor.getString(11);
			// 城市
			String City = cursor.getString(10);
			// 街道
			String Street = cursor.getString(7);
			// DATA2
			int typeid = cursor.getInt(5);
			// LABEL
			String lable = cursor.getString(6);

			// Only a work address is kept, recognised by the work type or by a custom label equal
			// to the fixed string shown; other addresses are read and ignored. If several qualify,
			// the last row processed overwrites the earlier ones.
			if ("公司地址".equals(lable) || StructuredPostal.TYPE_WORK == typeid) // 公司地址
			{
				ContactAddress workAddress = new ContactAddress(typeid,
						Postcode, Province, City, Street);

				if (typeid != 0)
					workAddress.mTypeName = StructuredPostal.getTypeLabel(
							mContext.getResources(), typeid,
							"未知").toString();
				else
					workAddress.mTypeName = lable;

				workAddress._id = data_id;
				contact.mCompanyAddress = workAddress;
			}

		} else if (Nickname.CONTENT_ITEM_TYPE.equals(minitype)) // 昵称
		{
			String nickname = cursor.getString(4);
			contact.mNickname = nickname;

		}

		else if (Organization.CONTENT_ITEM_TYPE.equals(minitype)) // 公司信息
		{

			// DATA1 is the company, DATA4 the title, DATA3 the label, DATA2 the type, and
			// department is read from DATA6, the same column insertContact and the update methods
			// write it to.
			long data_id = cursor.getLong(0);
			// 公司
			String name = cursor.getString(4);
			// 职务
			String position = cursor.getString(7);
			// 类型标签
			String label = cursor.getString(6);

			String department = cursor.getString(9);

			int typeid = cursor.getInt(5);

			// As with addresses, only a work organization or one whose custom label equals the
			// fixed string is kept, and a later qualifying row replaces an earlier one.
			if ("公司".equals(label) || typeid == Organization.TYPE_WORK) {
				if (typeid != 0)
					label = Organization.getTypeLabel(mContext.getResources(),
							typeid, "未知")
							.toString();
				ContactOrganization organization = new ContactOrganization(
						data_id, name, label, position, typeid);

				// Empty or null position, company and department are stored as a single space
				// rather than left empty.
				if (organization.mPosition == null
						|| "".equals(organization.mPosition))
					organization.mPosition = " ";

				if (organization.mName == null || "".equals(organization.mName))
					organization.mName = " ";

				if (department == null || "".equals(department))
					department = " ";

				organization.mDepartment = department;

				contact.mOrganization = organization;
			}

		}

		else if (Note.CONTENT_ITEM_TYPE.equals(minitype)) // 备注
		{
			String note = cursor.getString(4);

			contact.mNote = note;
		} else if (Website.CONTENT_ITEM_TYPE.equals(minitype)) // 网站
		{
			String url = cursor.getString(4);
			contact.mWebsite = url;
		} else if (Im.CONTENT_ITEM_TYPE.equals(minitype)) // im信息
		{
			long data_id = cursor.getLong(0);
			// 名称
			String typeName;
			// 内容
			String typeContent = cursor.getString(4);
			// 获取协议 data5
			int typeid = cursor.getInt(8);

			// Protocol comes from DATA5; -1 marks a custom protocol whose name is in DATA6, which
			// is how insertContact writes it, while other values are turned into the platform's
			// protocol label.
			if (typeid == -1)
				typeName = cursor.getString(9);
			else
				typeName = Im.getProtocolLabel(mContext.getResources(), typeid,
						"未知").toString();

			TypeMember item = new TypeMember(typeName, typeContent, typeid);
			item._id = data_id;
			contact.addIM(item);

		}

		else if (Photo.CONTENT_ITEM_TYPE.equals(minitype)) {
		}

		else if (GroupMembership.CONTENT_ITEM_TYPE.equals(minitype)) {

			// DATA1 holds the group row id, resolved to a ContactGroup through DBHelper; an id of
			// -1 or an unknown group adds nothing.
			long groupId = cursor.getInt(4);
			if (groupId != -1) {
				ContactGroup srcGroup = DBHelper.getContactGroup(mContext,
						cursor.getInt(4));
				if (srcGroup != null) {
					contact.addGroup(srcGroup);
				}
			}

		}

		else if(Event.CONTENT_ITEM_TYPE.equals(minitype)){
			//DATA2是联系人事件的类型
			int dataType = cursor.getInt(5);
			// Of all event rows only a birthday is kept, with its DATA1 start-date text stored as
			// is.
			if(dataType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY){
				//如果事件是生日
				String birthday = cursor.getString(4);
				contact.mBirthday = birthday;
			}
		}

	}

	/**
	 * 获取联系人额外数据
	 *
	 * @param id
	 * @param contact
	 */
	protected  void getContactExpFieldById(Context context,long id, Contacter contact) {
		// Copies the local extension fields for the contact id into the given Contacter.
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);
		dbHelp.queryData(id, contact);

	}

	/**
	 * 获取联系人扩展数据库游标
	 *
	 * @return
	 */
	protected  Cursor getContactsExpData(Context ctx) {
		// Cursor over the whole local extension table, consumed in step by fillExpData; its caller
		// is responsible for closing it.
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(ctx);
		return dbHelp.getDataCursor();
	}

	/**
	 * 填充联系人另类数据
	 *
	 * @param dataCursor
	 * @param contact
	 * @param index
	 * @return
	 */
	protected  int fillExpData(Cursor dataCursor, Contacter contact, int index) {
		int curIndex;
		// Like fillContact, a parallel walk: the extension cursor must be in the same contact
		// order as the contacts, so only the row at index is checked against this contact.
		boolean ret = dataCursor.moveToPosition(index);
		boolean isFill = false;
		if (ret) {
			// Extension column layout: 1 school, 2 native place, 3 anniversary, 4 create date, 5
			// level, 6 birthday, 7 contact times, 8 contact id, 9 pinyin initials, 10 last contact
			// time.
			long contactId = dataCursor.getLong(8);
			if (contactId == contact.mContactid) {
				String school = dataCursor.getString(1);
				String nativespace = dataCursor.getString(2);
				String anniverary = dataCursor.getString(3);
				String createdate = dataCursor.getString(4);
				String birthday = dataCursor.getString(6);
				int level = dataCursor.getInt(5);
				int times = dataCursor.getInt(7);
				// 拼音首字母
				String pinyinstart = dataCursor.getString(9);
				// 上次联系时间
				Long lasttime = dataCursor.getLong(10);
				// Empty text fields become a single space; the birthday from this table overwrites
				// any birthday already set on the contact, including with a space when it is empty
				// here.
				if (TextUtils.isEmpty(school))
					school = " ";

				if (TextUtils.isEmpty(nativespace))
					nativespace = " ";

				if (TextUtils.isEmpty(anniverary))
					anniverary = " ";

				if (TextUtils.isEmpty(birthday))
					birthday = " ";

				if (school == null || "".equals(school))
					school = " ";

				if (nativespace == null || "".equals(nativespace))
					nativespace = " ";

				contact.mSchool = school;
				contact.mNativespace = nativespace;
				contact.mAnniversary = anniverary;
				contact.mCreateDate = createdate;
				contact.mLevel = level;
				contact.mContactTimes = times;
				contact.mLastTime = lasttime;
				contact.mBirthday = birthday;
				contact.mPinYinStart = pinyinstart;
				isFill = true;
				contact.hasExtraData = true;
			}
		}

		// Without a matching row the contact gets blank school and native place and index is not
		// advanced; with one, index moves past it. E.g. index 5 matching returns 6, not matching
		// returns 5.
		if (!isFill) {
			contact.mSchool = " ";
			contact.mNativespace = " ";
		} else {
			index++;
		}
		curIndex = index;
		return curIndex;

	}

	/**
	 * 获取微件的收藏联系人，按联系次数排序
	 * @param ctx
	 * @param pageSize
	 * @param page
	 * @return
	 */
	public WidgetItem[] getWidgetFavorite(Context ctx,boolean u,int pageSize,int page){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(ctx);
		// Holds DatabaseHelper's shared lock for the whole method, so this read does not run
		// concurrently with other code synchronizing on the same object; the database is closed in
		// the finally block before the lock is released.
		synchronized (dbHelp.object) {
			WidgetItem[] list = new WidgetItem[pageSize];
			SQLiteDatabase db = null;
			Cursor mFavoriteCursor = null;
			Cursor mContactTimes = null;
			try {
				db = dbHelp.mDBHelper.getReadableDatabase();

				String[] timesproject = new String[] { "contact_id",
						"contact_times" };
				String sort = "contact_id ASC";
				// Loads every contact id's stored contact count from the local "people" table into
				// a map, so each starred contact can look up its count without another query.
				mContactTimes = db.query("people", timesproject,
						null, null, null, null, sort);
				HashMap<Long, Integer> usecontact = new HashMap<Long, Integer>();
				boolean uflag = false;
				if (mContactTimes != null) {
					if (mContactTimes.getCount() > 0) {
						uflag = true;
						for (int j = 0; j < mContactTimes.getCount(); j++) {
							if (mContactTimes.moveToNext()) {
								long tmpContactid = mContactTimes.getLong(0);
								int tmpTimes = mContactTimes.getInt(1);

								 usecontact.put(tmpContactid, tmpTimes);
							}
						}
					}
				}

				// 排序类型
				String orderBy = Contacts._ID + " ASC";

				// Starred contacts only; contacts missing from the local table get a count of 0.
				mFavoriteCursor  = ctx.getContentResolver().query(Contacts.CONTENT_URI, new String[] {Contacts._ID,Contacts.PHOTO_ID,  Contacts.DISPLAY_NAME },
						Contacts.STARRED + "=1", null,
						orderBy);
				if (mFavoriteCursor != null) {
					int len = mFavoriteCursor.getCount();
					if (len > 0) {
						ContactTimes[] times = new ContactTimes[len];
						int index =0;
						while (mFavoriteCursor.moveToNext()) {
							if(index >= len){
								break;
							}
							long contactid = mFavoriteCursor.getLong(0);
							String displayname = mFavoriteCursor.getString(2);
							String photoID = mFavoriteCursor.getString(1);
							int ct = 0;
							if (uflag) {

								Integer value = usecontact.get(contactid);
								if (value != null)
									ct = value;
							}

							times[index] = new ContactTimes(
									displayname, ct);
							times[index].mContactId = contactid;
							times[index].photoID = photoID;
							index++;
						}


						// Ranks starred contacts by count, highest first, before paging.
						Arrays.sort(times, new TimesComparator());

						// Pages are 1-based: with 7 starred contacts and pageSize 3, page 3 starts
						// at 6 and fills one item, leaving slots 1 and 2 null; page 4 starts at 9,
						// past the end, so the array comes back all null. The array always has
						// pageSize slots.
						int startIndex =  (page-1)*pageSize;

						if(startIndex >= len){
							return list;
						}

						int dataIndex = 0;
						// Each item's photo comes from getPhotoByPhotoID, which may hit the
						// provider when the photo cache lacks it. Any exception is swallowed,
						// returning the array as filled so far.
						for(int i=startIndex;i<len;i++){
							ContactTimes mContactTimesItem = times[i];
							list[dataIndex] = new WidgetItem();
							list[dataIndex].name = mContactTimesItem.mDisplayname;
							list[dataIndex].contactID = mContactTimesItem.mContactId;
							Bitmap bp = getPhotoByPhotoID(ctx,mContactTimesItem.photoID,mContactTimesItem.mContactId);
							if(bp != null){
								list[dataIndex].photos = bp;
							}

							dataIndex++;
							if(dataIndex >= pageSize)
								break;

						}
					}
				}

			} catch (Exception ex) {

			} finally {
				if (mFavoriteCursor != null) {
					mFavoriteCursor.close();
				}
				if (mContactTimes != null) {
					mContactTimes.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return list;

	 }
	}

	/**
	 * 获取常用联系人
	 * @param ctx
	 * @param pageSize
	 * @param page
	 * @return
	 */
	public  WidgetItem[] getCommonContacts(Context ctx,int pageSize, int page){
		// Always returns an array of pageSize slots; unfilled slots are null, so callers must stop
		// or skip at the first null.
		WidgetItem[] list = new WidgetItem[pageSize];

		if(!appData.isLoading && appData.mContacts != null){
			// 直接拿全局变量的联系人
			ArrayList<Contacter> mContacts = appData.mContacts;

			Comparator<Contacter> comparator = ComparatorFactory.getComparator(AppConstants.TIMESCONTACT, 0);

			// Sorts the shared AppData contact list itself by contact count, so every other reader
			// of that list sees the new order afterwards.
			Collections.sort(mContacts, comparator);			
			
			int startIndex =  (page-1)*pageSize;
			
			int len = mContacts.size();
			if(startIndex >= len)
				return list;

			int index = 0;
			for(int i=startIndex;i<len;i++){

				Contacter mContacter = mContacts.get(i);
				// Returns as soon as a contact with a count of 0 or less is reached, so later
				// contacts in the sorted order never appear on the page.
				if(mContacter.mContactTimes <= 0)
					return list;

				list[index] = new WidgetItem();
				list[index].contactID = mContacter.mContactid;
				list[index].name = mContacter.mDisplayName;
				// 获取手机号码
				list[index].phones = mContacter.mPhoneList;

				// 获取通讯录头像
				if(mContacter.photoID != null && !"".equals(mContacter.photoID) ){
					list[index].photos = getPhotoByPhotoID(ctx, mContacter.photoID,list[index].contactID);
				}

				index++;

				if(index >= pageSize)
					break;

			}

			return list;

		}else{
			int startIndex = (page - 1) * pageSize;
			AppConfig appcfg = AppConfig.getInstance();
			appcfg.getIsFirstLoad(ctx);
			// When the in-memory list is unavailable or still loading, the source depends on the
			// first-load flag refreshed from AppConfig: first load reads call-log counts, later
			// loads read the local contact-times table.
			if(appcfg.mIsFirstLoad){
				// 选择全部
				String[] projection = new String[]{"name","COUNT( name ) as times"};
				String selection = "name!='' ) GROUP BY ( name";
				// 倒序排列
				String orderby = " 2 desc limit " + pageSize + " offset " + startIndex;
				Uri calllogURI = CallLog.Calls.CONTENT_URI;
				// Paging is done in SQL here, e.g. page 2 of 10 gives "limit 10 offset 10", so the
				// loop starts at the cursor's first row. This branch has no catch, so a failure
				// propagates to the caller after the finally blocks close the cursors.
				Cursor mCursor = ctx.getContentResolver().query(calllogURI, projection, selection, null, orderby);
				try {
				if (mCursor != null && mCursor.getCount() != 0) {
					int index = 0;
					while (mCursor.moveToNext()) {
						if(index >= pageSize)
							break;
						String displayname = mCursor.getString(0);

						// Resolves each call-log name to a contact by exact display name; names
						// with no contact are skipped without using a slot, so a page can hold
						// fewer than pageSize items.
						Cursor contact = ctx.getContentResolver().query(
								ContactsContract.Contacts.CONTENT_URI,
								new String[] {
										ContactsContract.Contacts._ID,
										ContactsContract.Contacts.PHOTO_ID ,"has_phone_number"},
										ContactsContract.Contacts.DISPLAY_NAME + "=?",
										new String[] { displayname }, null);

						try {
						if(contact.moveToFirst()){
							int hasphone = contact.getInt(2);
							list[index] = new WidgetItem();

							list[index].contactID = contact.getLong(0);
							list[index].name = displayname;

								String photoid = contact.getString(1);
								list[index].photos = getPhotoByPhotoID(ctx, photoid,list[index].contactID);

							if(hasphone == 1)
							{
								// 获取手机号码
								list[index].phones = getContactPhones(ctx, list[index].contactID);
							}
							contact.close();
							index++;
						}
						} finally {
							if (contact != null)
								contact.close();
						}

					}

					mCursor.close();
				}
				} finally {
					if (mCursor != null)
						mCursor.close();
				}

			}else{
				Cursor contacter = null;
				try{
					// Paging is delegated to the local table query; ids whose contact no longer
					// exists are skipped, and the has-phone flag decides whether phone numbers are
					// loaded.
					contacter =  getWidgetCommonContacter(ctx, pageSize, page);
					if(contacter != null && contacter.getCount() >0){
						int index = 0;

						while(contacter.moveToNext()){
							if(index >= pageSize)
								break;
							// 通讯录ID
							long contactid = contacter.getLong(0);
							// displayname,photoid,has_phone
							String [] datas = getNameByContactID(ctx,contactid);
							if(datas == null)
								continue;

							list[index] = new WidgetItem();
							list[index].name =  datas[0];
							list[index].contactID = contactid;

							if(datas[1] != null ){
								list[index].photos = getPhotoByPhotoID(ctx, datas[1], list[index].contactID);
							}
							if("1".equals(datas[2]))
							{
								// 获取手机号码
								list[index].phones = getContactPhones(ctx, contactid);
							}
							index++;
						}
					}
				}catch (Exception ex) {

				}finally{
					if(contacter != null)
						contacter.close();
				}

			}

		}


			return list;

	}


	/**
	 * Same grouped call-log query as the first-load branch of getCommonContacts, e.g. page 3 of 5
	 * gives "limit 5 offset 10"; the cursor is returned open and the caller must close it.
	 */
	public  Cursor getCommonCursor(Context ctx, int pageSize, int page){
		int startIndex = (page - 1) * pageSize;

		// 选择全部
		String[] projection = new String[]{"name","COUNT( name ) as times"};
		String selection = "name!='' ) GROUP BY ( name";
		// 倒序排列
		String orderby = " 2 desc limit " + pageSize + " offset " + startIndex;
		Uri calllogURI = CallLog.Calls.CONTENT_URI;
		Cursor mCursor = ctx.getContentResolver().query(calllogURI, projection, selection, null, orderby);
		return mCursor;

	}
	/**
	 * 通过数据库里面的状态调取常用联系人
	 */
	public  Cursor getWidgetCommonContacter(Context mContext, int pageSize,
			int page) {
		// Paging is handled by the local table query; the cursor's first column is read as the
		// contact id by getCommonContacts.
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(mContext);
		return dbHelp.queryContactsTimes(pageSize, page);
	}


	/**
	 * 获取联系人头像
	 *
	 * @param photoID
	 * @param contactid
	 * @return
	 */
	public  Bitmap getPhotoByPhotoID(Context ctx,String photoID,long contactid){
		// The cache is keyed by contact id. On a miss, the contact's current PHOTO_ID is re-read
		// and replaces the photoID argument, so the argument is used only when the contact row
		// cannot be read.
		Bitmap b = appData.userPhoto.get(contactid);
		if(b == null){
			// 通过photo_id 联系人表

			String selection1 = ContactsContract.Contacts._ID + " = " + contactid ;


			Cursor cur1 = ctx.getContentResolver().query(Contacts.CONTENT_URI,null,selection1,null,null);
			 try{
				 if(cur1.getCount() > 0 ){
					 cur1.moveToFirst();
					 photoID = cur1.getString(cur1.getColumnIndex(Contacts.PHOTO_ID));
					 cur1.close();
				 }
			 }catch(Exception ex){

			 }finally{
				 try{
					 if(cur1 != null){
						 cur1.close();
					 }
				 }catch(Exception ex){

				 }
			 }
			// 有了photo_id 再取photo
			if(photoID == null)
				return null;

			Uri uri = ContactsContract.Data.CONTENT_URI;
			// The photo's data row holds the image bytes in data15; they are decoded with
			// BitmapFactory.
			String selection = "_id=" + photoID;
			String[] projection = { "data15" };

			Cursor mCursor = null;

			try {
				mCursor = ctx.getContentResolver().query(uri, projection,
						selection, null, null);
				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					byte[] photo = mCursor.getBlob(0);
					mCursor.close();
					if (photo != null) {
						b = BitmapFactory
								.decodeByteArray(photo, 0, photo.length);
						// Only a successful decode is cached, so a contact without a photo is
						// looked up again on every call and the method returns null.
						if (b != null)
							appData.userPhoto.put(contactid, b);
					}
				}
			} catch (Exception ex) {

			} finally {
				try {
					if (mCursor != null){
						mCursor.close();
					}

					if(cur1 != null){
						cur1.close();
					}
				} catch (Exception ex) {

				}
			}
		}
		return b;

	}

	/**
	 * 根据联系人ID,获取联系人名字，头像，是否有电话
	 * @return
	 */
	public  String[] getNameByContactID(Context ctx,long contactid){
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String selection = "_id=" + contactid ;
		String projection[] = new String[]{Contacts.DISPLAY_NAME,Contacts.PHOTO_ID,"has_phone_number"};

		Cursor cursor = null;
		try{

			cursor = ctx.getContentResolver().query(uri, projection, selection, null, null);
			if(cursor  != null){
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					// Returns display name, photo id and has_phone_number as text; callers test
					// the third entry against "1". null when the id is unknown or the query fails.
					String[] data = new String[]{cursor.getString(0),cursor.getString(1),cursor.getString(2)};
					cursor.close();
					return data;
				}
			}


		}catch (Exception ex) {

		}finally{
			try{
				if(cursor != null)
					cursor.close();
			}catch (Exception ex) {

			}
		}
		return null;
	}


	/**
	 * 从通话记录获取常用联系人姓名
	 */
	public  ArrayList<String> getCommonName(Context ctx){
		// The limit is AppConfig's mOftenViewCount, e.g. 8 gives the eight names with most calls,
		// highest first, through the same GROUP BY trick as the other count queries.
		String sortOrder = " 2 desc limit " + AppConfig.getInstance().mOftenViewCount;
		String[] COMMON_PROJECTION = new String[]{"name","COUNT( name ) as times"};

		String COMMON_SELECTION = "name!='' ) GROUP BY ( name";
		Cursor mCursor = null;
		ArrayList<String> contacts = null;
		try {
			mCursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					COMMON_PROJECTION, COMMON_SELECTION, null, sortOrder);
			if (mCursor == null || mCursor.getCount() <= 0)
				return null;
			contacts = new ArrayList<String>();
			String name;
			while (mCursor.moveToNext()) {
				name = mCursor.getString(0);

				contacts.add(name);
			}
			mCursor.close();
		} catch (Exception ex) {
			Log.e(TAG, "getCommonName() ==> " + ex.toString());
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return contacts;
	}

	/**
	 * 获取所有收藏联系人的ID
	 *
	 * @return
	 */
	public  ArrayList<Long> getFavoriteId(Context ctx) {

		Cursor mCursor = null;
		String[] projection = new String[] { Contacts._ID ,Contacts.STARRED};
		String selection = Contacts.STARRED + " = 1";
		ArrayList<Long> favoriteID = null;
		try {
			// 查询数据库排列字段 list页面排列方式
			String sortOrder = null;
			// The sort key comes from the singleton returned by getInstance, and is used only when
			// not null; the result is null when no contact is starred or the query fails.
			String s = getInstance().getSortKey();

			if(s != null){
				sortOrder = s + " asc" ;
			}
			mCursor = ctx.getContentResolver().query(Contacts.CONTENT_URI,
					projection, selection, null, sortOrder);
			if (mCursor != null && mCursor.getCount() > 0) {
				favoriteID = new ArrayList<Long>();
				while (mCursor.moveToNext()) {
					long id = mCursor.getLong(0);
					favoriteID.add(id);
				}
				mCursor.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "getFavoriteId() ==> " + ex.toString());
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
		return favoriteID;
	}





	/**
	 * 获取所有通讯录
	 * @param ctx
	 * @return
	 */
	public ArrayList<SelectItemInfo> getPhoneContacts(Context ctx){
		ArrayList<SelectItemInfo> list = new ArrayList<SelectItemInfo>();

		Cursor ContactCursor =null,PhoneCursor = null;
		try{
			// Contacts are read in descending display-name order, and only those flagged as having
			// a phone number are expanded.
			ContactCursor =
				ctx.getContentResolver().query(

				ContactsContract.Contacts.CONTENT_URI,

				new String[] {
						// 通讯录ID
						ContactsContract.Contacts._ID ,
						// 联系人姓名
						ContactsContract.Contacts.DISPLAY_NAME,
						// 是否有电话号码
						ContactsContract.Contacts.HAS_PHONE_NUMBER },

						null,
						null,

						"display_name DESC");



			if (ContactCursor != null && ContactCursor.getCount() > 0) {
				long id = -1;
				String displayname = "";

				while (ContactCursor.moveToNext()) {
					id = ContactCursor.getLong(0);
					displayname =  ContactCursor.getString(1);
					int hasnumber = ContactCursor.getInt(2);

					// One item is added per phone number, so a contact with three numbers appears
					// three times with the same id and name.
					if (hasnumber == 1) {
						String number = "";
						PhoneCursor = ctx.getContentResolver()
						.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								new String[] {
										ContactsContract.CommonDataKinds.Phone.NUMBER },
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ "=" + id, null, null);

						if (PhoneCursor != null && PhoneCursor.getCount() > 0) {
							while (PhoneCursor.moveToNext()) {
								number = PhoneCursor.getString(0);
								SelectItemInfo item = new SelectItemInfo(id,displayname,number);
								list.add(item);
							}
							PhoneCursor.close();
						}
					}
				}
			}

		}catch (Exception ex) {

		}finally{
			try{
				if(ContactCursor != null)
				{
					ContactCursor.close();
				}

				if(PhoneCursor != null){
					PhoneCursor.close();
				}
			}catch(Exception ex){

			}
		}
		// Never null: an empty list means no contact with numbers, and an exception returns
		// whatever was collected before it.
		return list;

	}


	/**
	 * 获取通讯录里有电话号码的联系人总数
	 *
	 * @return
	 */
	public  int getContactsCount(Context ctx) {
		String projcetion[] = new String[] { ContactsContract.Contacts._ID };
		// Counts contacts whose has-phone flag is non-zero; 0 when the query returns no cursor or
		// fails.
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " != 0";

		Cursor mCursorContacts = null;
		try {
			mCursorContacts = ctx.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, projcetion,
					selection, null, null);
			if (mCursorContacts != null) {
				int count = mCursorContacts.getCount();
				mCursorContacts.close();
				return count;
			}
		} catch (Exception ex) {

		} finally {
			if (mCursorContacts != null)
				mCursorContacts.close();
		}

		return 0;
	}



	/**
	 * 给指定的联系人添加一条Contacter信息
	 *
	 * @param contact
	 */
	public  void insertContacterData(Context ctx, Contacter contact) {
		// Adds data rows for an existing raw contact, contact.mId, without touching the name row.
		// Each group of rows is inserted independently, so an exception midway leaves the earlier
		// rows in place.
		ContentResolver resolver = ctx.getContentResolver();
		ContentValues values = new ContentValues();

		// 电话
		if (contact.mPhoneList != null) {
			Iterator<TypeMember> iter = contact.getPhoneIterator();

			while (iter.hasNext()) {
				values.put(Phone.RAW_CONTACT_ID, contact.mId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				TypeMember type = iter.next();
				values.put(Phone.TYPE, type.typeid);
				values.put(Phone.NUMBER, type.typeContent);
				if (type.typeid == 0)
					values.put(Phone.LABEL, type.typeName);
				resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI,
						values);

				// The shared ContentValues is cleared after every insert so keys from one row,
				// such as a custom LABEL, do not carry over into the next.
				values.clear();
			}
		}

		// Email
		if (contact.mEmailList != null) {
			Iterator<TypeMember> iter = contact.getEmailIterator();

			while (iter.hasNext()) {
				TypeMember type = iter.next();
				values.put(Data.RAW_CONTACT_ID, contact.mId);
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);

				values.put(Email.TYPE, type.typeid);
				values.put(Email.DATA, type.typeContent);
				if (type.typeid == 0)
					values.put(Email.LABEL, type.typeName);

				resolver.insert(ContactsContract.Data.CONTENT_URI,
						values);
				values.clear();
			}

		}

		// 公司地址
		if (contact.mCompanyAddress != null) {
			ContactAddress workAddress = contact.mCompanyAddress;
			values.put(StructuredPostal.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

			values.put(StructuredPostal.STREET, workAddress.mStreet);
			values.put(StructuredPostal.CITY, workAddress.mCity);
			values.put(StructuredPostal.REGION, workAddress.mProvince);
			values.put(StructuredPostal.POSTCODE, workAddress.mPostcode);
			values.put(StructuredPostal.TYPE, workAddress.mTypeid);

			if (workAddress.mTypeid == 0)
				values.put(StructuredPostal.LABEL, workAddress.mTypeName);

			resolver.insert(
					android.provider.ContactsContract.Data.CONTENT_URI,
					values);
			values.clear();
		}

		// 昵称
		if (!Tools.strIsEmpty(contact.mNickname)) {

			values.put(Nickname.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
			values.put(Nickname.NAME, contact.mNickname);
			values.put(Nickname.TYPE, Nickname.TYPE_DEFAULT);
			resolver.insert(ContactsContract.Data.CONTENT_URI,
					values);

			values.clear();
		}

		// 公司信息
		if (contact.mOrganization != null && contact.mOrganization.mTypeid != -2) {
			// An organization with type -2 is never written. The department goes into data6, the
			// column handleContact reads it back from, and the office location is written here
			// too.
			values.put(Organization.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);

			values.put(Organization.COMPANY, contact.mOrganization.mName);
			values.put(Organization.OFFICE_LOCATION,
					contact.mOrganization.mAddress);
			values.put(Organization.TITLE, contact.mOrganization.mPosition);
			values.put(Organization.TYPE, contact.mOrganization.mTypeid);
			// 部门存放在data6
			values.put("data6",
					contact.mOrganization.mDepartment);

			values.put(Organization.LABEL, contact.mOrganization.mTypeName);

			resolver.insert(
					android.provider.ContactsContract.Data.CONTENT_URI,
					values);
			values.clear();
		}

		// IM
		if (contact.mIMList != null) {
			Iterator<TypeMember> iter = contact.getIMIterator();
			while (iter.hasNext()) {
				TypeMember myim = iter.next();

				values.put(Im.RAW_CONTACT_ID, contact.mId);
				values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				values.put(Im.DATA, myim.typeContent);
				values.put(Im.PROTOCOL, myim.typeid);
				values.put(Im.TYPE, Im.TYPE_OTHER);
				if (myim.typeid == -1)
					values.put(Im.CUSTOM_PROTOCOL, myim.typeName);

				resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI,
						values);

				values.clear();
			}

		}

		// 备注
		if (!Tools.strIsEmpty(contact.mNote)) {
			values.put(Note.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
			values.put(Note.NOTE, contact.mNote);
			resolver.insert(ContactsContract.Data.CONTENT_URI,
					values);

			values.clear();
		}

		// 网址home page
		if(!Tools.strIsEmpty(contact.mWebsite)){
			values.put(Website.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			values.put(Website.URL, contact.mWebsite);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();
		}

		// 群组关系
		int groupSize = contact.mGroups.size();
		// Every group in the list is inserted as a membership row, pointing at group.mId.
		for (int i = 0; i < groupSize; i++) {
			ContactGroup group = contact.mGroups.get(i);
			values.clear();
			values.put(GroupMembership.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			values.put(GroupMembership.GROUP_ROW_ID, group.mId);
			resolver.insert(ContactsContract.Data.CONTENT_URI,
					values);
		}
		
		//生日
		if(!Tools.strIsEmpty(contact.mBirthday)){
			values.clear();
			values.put(Event.RAW_CONTACT_ID, contact.mId);
			values.put(Event.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			values.put(Event.START_DATE, contact.mBirthday);
			resolver.insert(ContactsContract.Data.CONTENT_URI,values);
			values.clear();
		}

		/** 头像存放 **/

		if (appData.userPhoto.get(contact.mContactid) != null) {

			// With a cached bitmap, existing photo rows of this raw contact are deleted first,
			// then the new bytes are inserted, taken from mBytePhoto or else the cached bitmap
			// converted to bytes; the cache is then set from mBytePhoto. Without a cached bitmap,
			// mBytePhoto is inserted without a prior delete.
			String tmpMiniType = " and mimetype = 'vnd.android.cursor.item/photo'";
			String where = "raw_contact_id = " + contact.mId + tmpMiniType;

			// 删除联系人RawContactid下的该类型的列值
			ctx.getContentResolver().delete(Data.CONTENT_URI, where, null);

			values.put(Photo.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, contact.mBytePhoto != null ? contact.mBytePhoto
					: Tools.bitmap2Bytes(appData.userPhoto.get(contact.mContactid)));
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			appData.userPhoto.put(contact.mContactid,
					Tools.getBitmap(contact.mBytePhoto));
			values.clear();

		} else if (contact.mBytePhoto != null) {

			values.put(Photo.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, contact.mBytePhoto);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			appData.userPhoto.put(contact.mContactid,
					Tools.getBitmap(contact.mBytePhoto));
			values.clear();

		}

	}

	/**
	 * 删除联系人头像
	 *
	 * @param contactid
	 */
	public  void delContactIcon(Context mContext, long contactid) {

		String tmpminitype = " and mimetype = 'vnd.android.cursor.item/photo'";
		String where = "contact_id = " + contactid + tmpminitype;
		mContext.getContentResolver().delete(ContactsContract.Data.CONTENT_URI,
				where, null);
		// The cache entry is set to null, so the next getPhotoByPhotoID call reads from the
		// provider again and finds no photo.
		appData.userPhoto.put(contactid, null);

	}

	/**
	 * 更新联系人信息
	 *
	 *
	 * @param contact
	 */
	public  void updateContact(Context mContext, Contacter contact) {

		// Rewrites a contact in three steps whose order matters: delete every data row except the
		// name, update the name, then reinsert all data with insertContacterData. Reinserting
		// without the delete would duplicate phones, emails and the other rows.
		ContentResolver resolver = mContext.getContentResolver();
		// 姓名以外的其他数据
		Uri uri = ContactsContract.Data.CONTENT_URI;
		// 删除该联系人除姓名以外的所有数据
		String where = ContactsContract.Data.RAW_CONTACT_ID + "=" + contact.mId + " AND "
				+ ContactsContract.Data.MIMETYPE + "!='"
				+ StructuredName.CONTENT_ITEM_TYPE + "'";
		resolver.delete(uri, where, null);

		// 姓名
		ContentValues values = new ContentValues();
		where = ContactsContract.Data.RAW_CONTACT_ID + "=" + contact.mId + " AND "
				+ ContactsContract.Data.MIMETYPE + "='"
				+ StructuredName.CONTENT_ITEM_TYPE + "'";
		values.put(StructuredName.GIVEN_NAME, contact.mFirstName);
		values.put(StructuredName.FAMILY_NAME, contact.mLastName);
		// Only updates an existing name row; if the raw contact has none, no name is written.
		resolver.update(uri, values, where, null);

		// 添加该联系人所有数据
		insertContacterData(mContext, contact);
		// 更新联系人扩展信息
		updateExpContact(mContext, contact.mContactid, contact);

	}

	/**
	 * 更新联系人所属群组
	 *
	 * @param mContext
	 * @param contact
	 */
	public  void updateGroup(Context mContext, Contacter contact) {

		Uri uri = ContactsContract.Data.CONTENT_URI;
		// 删除该联系人的群组数据
				String where = ContactsContract.Data.MIMETYPE + "='"
				+ GroupMembership.CONTENT_ITEM_TYPE + "' AND "
				+ ContactsContract.Data.RAW_CONTACT_ID + "="
				+ contact.mId;
		// All memberships are removed first, so an empty group list leaves the contact in no
		// group.
		int effectRow = mContext.getContentResolver()
				.delete(uri, where, null);

		Log.i("Test", "effectRow:" + effectRow);

		int groupSize = contact.mGroups.size();
		// Groups that are null or have id -1 are skipped on reinsert.
		if (groupSize <= 0)
			return;
		ContentValues values = new ContentValues();

		for (int i = 0; i < groupSize; i++) {

			ContactGroup group = contact.mGroups.get(i);
			if (group == null || group.mId == -1)
				continue;

			values.put(GroupMembership.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
			values.put(GroupMembership.GROUP_ROW_ID, group.mId);

			mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
					values);

			values.clear();
		}

	}

	/**
	 * 更新公司或部门
	 *
	 * @param value
	 */
	public  void updateOrganizationName(Context mContext, String value,
			Contacter contact, boolean uflag) {

		ContentValues value1 = new ContentValues();
		// uflag true sets the company, false sets the department in data6. An existing
		// organization row, identified by mId 0 or above, is updated in place by its data id.
		if (contact.mOrganization != null && contact.mOrganization.mId >= 0) {
			if (uflag) {
				contact.mOrganization.mName = value;
				value1.put(Organization.COMPANY, contact.mOrganization.mName);
			} else {
				contact.mOrganization.mDepartment = value;
				value1.put("data6",
						contact.mOrganization.mDepartment);
			}

			mContext.getContentResolver().update(ContactsContract.Data.CONTENT_URI,
					value1, Organization._ID + " = " + contact.mOrganization.mId,
					null);
			value1.clear();
		} else {
			// Otherwise a new custom organization (type 0, labelled with the contact_company
			// string) is inserted and its new data id stored, replacing the contact's previous
			// organization object and any of its other fields.
			ContactOrganization newOrganization = new ContactOrganization(-1,
					"", mContext.getString(R.string.contact_company), " ", 0);
			if (uflag) {
				newOrganization.mName = value;
				value1.put(Organization.COMPANY, newOrganization.mName);
			} else {
				newOrganization.mDepartment = value;
				value1.put("data6",
						newOrganization.mDepartment);
			}

			value1.put(Organization.RAW_CONTACT_ID, contact.mId);
			value1.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);

			value1.put(Organization.TYPE, newOrganization.mTypeid);
			value1.put(Organization.LABEL, newOrganization.mTypeName);

			Uri newDataUri = mContext.getContentResolver()
					.insert(ContactsContract.Data.CONTENT_URI, value1);
			value1.clear();
			newOrganization.mId = ContentUris.parseId(newDataUri);
			contact.mOrganization = newOrganization;
		}

	}

	/**
	 * 更新昵称
	 *
	 * @param value
	 */
	public  void updataNickname(Context mContext, String value, Contacter contact) {

		ContentValues value1 = new ContentValues();
		String tmpminitype = " and mimetype = 'vnd.android.cursor.item/nickname'";
		// Deletes nickname rows across every raw contact of the aggregated contact, then inserts
		// one nickname under the raw contact mId, so at most one nickname remains.
		String where = "contact_id = " + contact.mContactid + tmpminitype;
		// 删除联系人Contactid下的该类型的列值
		contact.mNickname = value;
		mContext.getContentResolver().delete(Data.CONTENT_URI, where, null);
		value1.put(Nickname.RAW_CONTACT_ID, contact.mId);
		value1.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
		value1.put(Nickname.NAME, value);
		value1.put(Nickname.TYPE, Nickname.TYPE_DEFAULT);

		mContext.getContentResolver().insert(Data.CONTENT_URI, value1);
		value1.clear();

	}

	/**
	 * 更新当前所在城市
	 *
	 * @param value
	 */
	public  void updateWorkCity(Context mContext, String value,
			Contacter contact) {

		ContentValues value1 = new ContentValues();
		if (contact.mCompanyAddress != null && contact.mCompanyAddress._id >= 0) {
			contact.mCompanyAddress.mCity = value;

			value1.put(StructuredPostal.CITY, contact.mCompanyAddress.mCity);
			mContext.getContentResolver().update(Data.CONTENT_URI,
					value1, StructuredPostal._ID + " = " + contact.mCompanyAddress._id,
					null);
		} else {
			ContactAddress newAddr = null; 
			// A new custom work address (type 0, labelled with the contact_company_address string)
			// is inserted with only the city written to the provider; its other fields are spaces
			// in memory. Its new data id is kept so later calls update it in place.
			newAddr = new ContactAddress(0, " ", " ", value, " ");
			newAddr.mTypeName = mContext
					.getString(R.string.contact_company_address);

			value1.put(StructuredPostal.RAW_CONTACT_ID, contact.mId);
			value1.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			value1.put(StructuredPostal.TYPE, newAddr.mTypeid);
			value1.put(StructuredPostal.CITY, newAddr.mCity);

			value1.put(StructuredPostal.LABEL, newAddr.mTypeName);

			Uri uri = mContext.getContentResolver().insert(Data.CONTENT_URI,
					value1);
			newAddr._id = ContentUris.parseId(uri);
			contact.mCompanyAddress = newAddr;
		}

	}


	/**
	 * 更新等级
	 * @param ctx
	 * @param level
	 * @param contact
	 */
	public  void updateLevel(Context ctx, String level,Contacter contact){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(ctx);
		// The local table is written before the text is parsed, so a non-numeric level is stored
		// there, then Integer.valueOf throws and mLevel keeps its old value.
		dbHelp.updateData("level", level, contact.mContactid);
		contact.mLevel = Integer.valueOf(level);
	}

	/**
	 * 更新学校
	 * @param ctx
	 * @param value
	 * @param contact
	 */
	public  void updateSchool(Context ctx,String value,Contacter contact){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(ctx);
		// Local table first, then the in-memory contact.
		dbHelp.updateData("school", value, contact.mContactid);
		contact.mSchool = value;
	}

	/**
	 * 更新 原籍
	 * @param ctx
	 * @param value
	 * @param contact
	 */
	public  void updateNativeSpace(Context ctx,String value,Contacter contact){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(ctx);
		dbHelp.updateData("nativespace", value, contact.mContactid);
		contact.mNativespace = value;
	}

	/**
	 * 批量更新联系人资料
	 *
	 * @param contact
	 * @param changeFileds
	 *
	 */
	public  void batchUpdateContacts(Context mContext,
			Contacter contact, boolean changeFileds[]) {
		ContentResolver resolver = mContext.getContentResolver();
		// Flags are read by position: 0 website, 1 organization, 2 work address, 3 phones, 5
		// extension data; position 4 is not read, so the array needs at least six entries.
		String where = Data.RAW_CONTACT_ID + " = " + contact.mId;
		String tmpMiniType = null;
		ContentValues values = new ContentValues();

		// 电话
		if (changeFileds[3]) {

			if (contact.mPhoneList != null) {
				Iterator<TypeMember> iter = contact.getPhoneIterator();

				while (iter.hasNext()) {
					values.clear();
					TypeMember type = iter.next();

					values.put(Phone.TYPE, type.typeid);
					values.put(Phone.NUMBER, type.typeContent);
					if (type.typeid == 0)
						values.put(Phone.LABEL, type.typeName);

					// 已有的记录直接更新，否则将其插入
					if (type._id != -1) {
						// A phone with a data id is updated in place; phones removed from the list
						// are not deleted from the provider.
						resolver.update(ContactsContract.Data.CONTENT_URI, values,
								"_id = " + type._id, null);
						continue;
					}

					values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

					values.put(Phone.RAW_CONTACT_ID, contact.mId);

					Uri uri = resolver.insert(
							android.provider.ContactsContract.Data.CONTENT_URI, values);
					// The new data id is written back, so a second call updates this phone instead
					// of inserting it again.
					long _id = ContentUris.parseId(uri);
					type._id = _id;
				}
			}

		}

		// 公司地址
		if (changeFileds[2] && contact.mCompanyAddress != null) {

			values.clear();
			values.put(StructuredPostal.STREET,
					contact.mCompanyAddress.mStreet);
			values.put(StructuredPostal.CITY, contact.mCompanyAddress.mCity);
			values.put(StructuredPostal.REGION,
					contact.mCompanyAddress.mProvince);
			values.put(StructuredPostal.POSTCODE,
					contact.mCompanyAddress.mPostcode);

			// Updates street, city, region and postcode of an existing address; a new one is
			// inserted with its type and, for type 0, its custom label, and its data id is kept.
			if (contact.mCompanyAddress._id != -1) {
				resolver.update(ContactsContract.Data.CONTENT_URI, values,
						"_id = " + contact.mCompanyAddress._id, null);
				values.clear();
			} else {
				values.put(StructuredPostal.TYPE, contact.mCompanyAddress.mTypeid) ;
				if (contact.mCompanyAddress.mTypeid == 0) {
					values.put(StructuredPostal.LABEL,
							contact.mCompanyAddress.mTypeName);

				}
				values.put(StructuredPostal.RAW_CONTACT_ID, contact.mId);
				values.put(Data.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);
				Uri uri = resolver.insert(ContactsContract.Data.CONTENT_URI,
						values);
				long _id = ContentUris.parseId(uri);
				contact.mCompanyAddress._id = _id;
				values.clear();
			}

		}

		// 更新公司和部门 Organization
		if (changeFileds[1] && contact.mOrganization != null) {
			// An organization with type -2 is never written; mId 0 or above updates company and
			// department, while mId -1 inserts a full row and stores its new id.
			values.clear();

			// 修改公司
			if (contact.mOrganization.mId >= 0
					&& contact.mOrganization.mTypeid != -2) {
				values.put(Organization.COMPANY, contact.mOrganization.mName);

				values.put("data6",
						contact.mOrganization.mDepartment);

				resolver.update(ContactsContract.Data.CONTENT_URI, values,
						Organization._ID + " = " + contact.mOrganization.mId, null);
				values.clear();
			} else if (contact.mOrganization.mId == -1
					&& contact.mOrganization.mTypeid != -2) {

				values.put(Organization.RAW_CONTACT_ID, contact.mId);
				values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				values.put(Organization.COMPANY, contact.mOrganization.mName);
				values.put(Organization.TITLE, contact.mOrganization.mPosition);

				values.put(Organization.TYPE, contact.mOrganization.mTypeid) ;
				values.put("data6",
						contact.mOrganization.mDepartment);
				values.put(Organization.LABEL,
						contact.mOrganization.mTypeName);

				Uri uri = resolver.insert(
					ContactsContract.Data.CONTENT_URI,
					values);
				contact.mOrganization.mId = ContentUris.parseId(uri);
			}

		}

		// 更新网址
		if(changeFileds[0] && !Tools.strIsEmpty(contact.mWebsite)){
			// The website is replaced by deleting every website row of the raw contact and
			// inserting the new one; an empty website skips both, so the old row stays.
			tmpMiniType = " and mimetype = 'vnd.android.cursor.item/website'";
			resolver.delete(ContactsContract.Data.CONTENT_URI,
					where + tmpMiniType, null);

			values.clear();
			values.put(Website.RAW_CONTACT_ID, contact.mId);
			values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			values.put(Website.URL, contact.mWebsite);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();

		}

		// 更新联系人扩展数据
		if (changeFileds[5]) {
			updateExpContact(mContext, contact.mContactid, contact);
		}

	}

	/**
	 * 更新附加信息表
	 *
	 * @param ctx
	 * @param id
	 * @param contact
	 */
	public  void updateExpContact(Context ctx, long id, Contacter contact) {
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(ctx);
		// Hands the whole contact to the local table update; rows are matched there by data inside
		// the contact.
		dbHelp.updataData(contact);
	}

	/**
	 * 更新联系人收藏状态
	 *
	 * @param ctx
	 * @param starred
	 *            是否被收藏
	 * @param contactid
	 *            要修改状态的联系人
	 * @return
	 */
	public  int updateContactFavorite(Context ctx, int starred, long contactid) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		ContentValues values = new ContentValues(1);
		values.put(ContactsContract.Contacts.STARRED, starred);
		String where = "_id="+contactid;
		// Returns the number of contact rows changed: 1 when the id exists, 0 when it does not.
		int rows = ctx.getContentResolver().update( uri, values, where, null);
		return rows;
	}

	/**
	 * 添加联系人及该联系人信息
	 * @param ctx
	 * @param contact
	 */
	public  Uri insertContact(Context ctx, Contacter contact){

		ContentValues values = new ContentValues();
		ContentResolver resolver = ctx.getContentResolver();

		// Aggregation is suspended for the new raw contact, so the provider does not merge it into
		// another contact while its rows are added.
		values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_SUSPENDED); 
		Uri rawContactUri = resolver.insert(RawContacts.CONTENT_URI, values);
		long rawContactid = ContentUris.parseId(rawContactUri);
		values.clear();

		// The contact id of the new raw contact is looked up right away, to set the starred flag
		// and later to key the extension data.
		long contactId = getContactIdByRawId(ctx, rawContactid);
		values.put(Contacts.STARRED,contact.mStarred);
		String where = "_id="+contactId;
		resolver.update(Contacts.CONTENT_URI, values, where, null);
		values.clear();

		// StructuredName.CONTENT_ITEM_TYPE   姓名
		values.put(Data.RAW_CONTACT_ID, rawContactid);
		// The name row is always inserted, even when both name parts are null.
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.GIVEN_NAME, contact.mFirstName);
		values.put(StructuredName.FAMILY_NAME, contact.mLastName);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();

		// 电话
		// Phone.CONTENT_ITEM_TYPE   电话
		if (contact.mPhoneList != null) {
			Iterator<TypeMember> iter = contact.getPhoneIterator();

			while (iter.hasNext()) {
				values.put(Data.RAW_CONTACT_ID, rawContactid);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				TypeMember type = iter.next();
				values.put(Phone.TYPE, type.typeid);
				values.put(Phone.NUMBER, type.typeContent);
				if (type.typeid == 0)
					values.put(Phone.LABEL, type.typeName);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);

				values.clear();
			}
		}

		// Email
		// Email.CONTENT_ITEM_TYPE   email
		if (contact.mEmailList != null) {
			Iterator<TypeMember> iter = contact.getEmailIterator();

			while (iter.hasNext()) {
				TypeMember type = iter.next();

				values.put(Data.RAW_CONTACT_ID, rawContactid);
				values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);

				values.put(Email.TYPE, type.typeid);
				values.put(Email.DATA, type.typeContent);
				if (type.typeid == 0)
					values.put(Email.LABEL, type.typeName);

				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
				values.clear();
			}

		}

		// 公司地址  StructuredPostal.CONTENT_ITEM_TYPE  地址
		if (contact.mCompanyAddress != null) {
			ContactAddress workAddress = contact.mCompanyAddress;
			values.put(Data.RAW_CONTACT_ID, rawContactid);
			values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);

			values.put(StructuredPostal.STREET, workAddress.mStreet);
			values.put(StructuredPostal.CITY, workAddress.mCity);
			values.put(StructuredPostal.REGION, workAddress.mProvince);
			values.put(StructuredPostal.POSTCODE, workAddress.mPostcode);
			values.put(StructuredPostal.TYPE, workAddress.mTypeid);

			if (workAddress.mTypeid == 0)
				values.put(StructuredPostal.LABEL, workAddress.mTypeName);

			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();
		}

		// 昵称  Nickname.CONTENT_ITEM_TYPE
		if (!Tools.strIsEmpty(contact.mNickname)) {

			values.put(Data.RAW_CONTACT_ID, rawContactid);
			values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
			values.put(Nickname.NAME, contact.mNickname);
			values.put(Nickname.TYPE, Nickname.TYPE_DEFAULT);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);

			values.clear();
		}

		// 公司信息 Organization.CONTENT_ITEM_TYPE
		if (contact.mOrganization != null && contact.mOrganization.mTypeid != -2) {
			values.put(Data.RAW_CONTACT_ID, rawContactid);
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);

			values.put(Organization.COMPANY, contact.mOrganization.mName);
			values.put(Organization.TITLE, contact.mOrganization.mPosition);
			values.put(Organization.TYPE, contact.mOrganization.mTypeid);
			values.put("data6", contact.mOrganization.mDepartment);
			values.put(Organization.LABEL, contact.mOrganization.mTypeName);

			resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI,
					values);
			values.clear();
		}

		// IM
		// Im.CONTENT_ITEM_TYPE
		if (contact.mIMList != null) {
			Iterator<TypeMember> iter = contact.getIMIterator();
			while (iter.hasNext()) {
				TypeMember myim = iter.next();

				values.put(Data.RAW_CONTACT_ID, rawContactid);
				values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				values.put(Im.DATA, myim.typeContent);
				values.put(Im.PROTOCOL, myim.typeid);
				values.put(Im.TYPE, Im.TYPE_OTHER);
				if (myim.typeid == -1)
					values.put(Im.CUSTOM_PROTOCOL, myim.typeName);

				resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI,
						values);

				values.clear();
			}

		}

		// 备注
		if (!Tools.strIsEmpty(contact.mNote)) {
			values.put(Data.RAW_CONTACT_ID, rawContactid);
			values.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
			values.put(Note.NOTE, contact.mNote);
			resolver.insert(ContactsContract.Data.CONTENT_URI,
					values);

			values.clear();
		}

		// 网址home page
		if(!Tools.strIsEmpty(contact.mWebsite)){
			values.put(Data.RAW_CONTACT_ID, rawContactid);
			values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			values.put(Website.URL, contact.mWebsite);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);

			values.clear();
		}

		// 群组关系
		// GroupMembership.CONTENT_ITEM_TYPE
		int groupSize = contact.mGroups.size();
		if (groupSize > 0) {
			for (int i = 0; i < groupSize; i++) {
				values.clear();
				ContactGroup group = contact.mGroups.get(i);
				// Unlike insertContacterData, null groups and groups with id -1 are skipped here.
				if (group == null || group.mId == -1)
					continue;

				values.put(Data.RAW_CONTACT_ID, rawContactid);
				values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
				values.put(GroupMembership.GROUP_ROW_ID, group.mId);
				ctx.getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
						values);
			}
		}

		
		//生日
		if(!Tools.strIsEmpty(contact.mBirthday)){
			values.clear();
			values.put(Event.RAW_CONTACT_ID, rawContactid);
			values.put(Event.MIMETYPE, Event.CONTENT_ITEM_TYPE);
			values.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			values.put(Event.START_DATE, contact.mBirthday);
			resolver.insert(ContactsContract.Data.CONTENT_URI,values);
			values.clear();
		}
		// 添加头像
		if (contact.mBytePhoto != null) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactid);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, contact.mBytePhoto);
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			values.clear();
		}

		// The local extension data is stored under the aggregated contact id, while the returned
		// Uri identifies the raw contact.
		addExpContact(ctx, contactId, contact);
		return rawContactUri;

	}


	public void addExtraData(ContentResolver resolver, long rawContactID,
			Contacter contact) {

	}

	/**
	 * 添加联系人 附加信息
	 */
	public  void addExpContact(Context ctx, long id, Contacter contact) {
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(ctx);
		// Inserts the contact's extension fields into the local table under the given contact id.
		dbHelp.insertData(id, contact, true);
	}


	/**
	 * id is a raw contact id and contactid the aggregated id used by the local table.
	 */
	public  void deleteContact(Context ctx,long id,long contactid){
		try{
			// If the provider delete throws, the exception is logged and the local extension row
			// is not removed.
			ContentResolver resolver = ctx.getContentResolver();

			// 根据RAW_CONTACT_ID ,删除 ContactsContract.RawContacts 的记录，
			resolver.delete(RawContacts.CONTENT_URI,
					RawContacts._ID+"="+id,null);

			// 删除附加表里面对应的联系人
			deleteExContact(ctx, contactid);
		}catch (Exception ex) {
			Log.e(TAG, "deleteContact()------>"+ex.toString());
		}


	}


	/**
	 * Removes the contact's row from the local extension table by contact id.
	 */
	public  void deleteExContact(Context ctx,long id){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(ctx);
		dbHelp.deleteData(id);
	}
}
