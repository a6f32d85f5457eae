/*
 * Stand-in for the device's contacts store (authority "com.android.contacts", the
 * ContactsContract provider), for running the app under Robolectric, which has none: a query
 * there would return null. It keeps raw contacts, their data rows and the groups in SQLite and
 * answers from them.
 *
 * URIs: contacts, raw_contacts, data, groups (each also with /<id>), data/phones
 * (CommonDataKinds.Phone.CONTENT_URI) and phone_lookup/<number> (PhoneLookup.CONTENT_FILTER_URI).
 * Each raw contact is its own contact (contact_id = its _id); the contacts and data views join
 * in the contact's columns (display_name, sort keys, starred, photo_id, has_phone_number...) as
 * the device's views do. The display name and sort keys follow the data rows: the structured
 * name first (its display name made from the given and family names when not given, and those
 * split from the display name when only it is given), else a nickname, company, phone number or email. A Chinese name's sort key is its pinyin, each
 * syllable followed by its character ("ZHANG 张 SAN 三"), as on a Chinese device.
 */
package cn.miritix.stubs.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class ContactsStoreProvider extends StoreProvider {

	public static final String AUTHORITY = ContactsContract.AUTHORITY;

	private static final int CONTACTS = 0;
	private static final int CONTACTS_ID = 1;
	private static final int RAW_CONTACTS = 2;
	private static final int RAW_CONTACTS_ID = 3;
	private static final int DATA = 4;
	private static final int DATA_ID = 5;
	private static final int PHONES = 6;
	private static final int PHONE_LOOKUP = 7;
	private static final int GROUPS = 8;
	private static final int GROUPS_ID = 9;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
		sMatcher.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		sMatcher.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
		sMatcher.addURI(AUTHORITY, "data", DATA);
		sMatcher.addURI(AUTHORITY, "data/#", DATA_ID);
		sMatcher.addURI(AUTHORITY, "data/phones", PHONES);
		sMatcher.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		sMatcher.addURI(AUTHORITY, "groups", GROUPS);
		sMatcher.addURI(AUTHORITY, "groups/#", GROUPS_ID);
	}

	/** The device notifies the authority's URI, which reaches every observer under it. */
	private static final Uri[] CHANGED = { Contacts.CONTENT_URI, RawContacts.CONTENT_URI,
			Data.CONTENT_URI, Groups.CONTENT_URI };

	@Override
	protected String[] schema() {
		StringBuilder dataColumns = new StringBuilder();
		StringBuilder viewColumns = new StringBuilder();
		for (int i = 1; i <= 14; i++) {
			dataColumns.append(" data").append(i).append(" TEXT,");
			viewColumns.append(" d.data").append(i).append(" AS data").append(i).append(',');
		}
		String contactColumns = "r.display_name AS display_name,"
				+ " r.display_name_alt AS display_name_alt, r.sort_key AS sort_key,"
				+ " r.sort_key_alt AS sort_key_alt, r.starred AS starred,"
				+ " r.times_contacted AS times_contacted,"
				+ " r.last_time_contacted AS last_time_contacted,"
				+ " r.custom_ringtone AS custom_ringtone,"
				+ " r.send_to_voicemail AS send_to_voicemail, CAST(r._id AS TEXT) AS lookup,"
				+ " 1 AS in_visible_group,"
				+ " (SELECT p._id FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
				+ Photo.CONTENT_ITEM_TYPE + "' AND p.data15 IS NOT NULL"
				+ " ORDER BY p.is_super_primary DESC, p._id LIMIT 1) AS photo_id,"
				+ " EXISTS (SELECT 1 FROM data h WHERE h.raw_contact_id = r._id AND h.mimetype = '"
				+ Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number";
		return new String[] {
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " contact_id INTEGER, deleted INTEGER NOT NULL DEFAULT 0,"
						+ " starred INTEGER NOT NULL DEFAULT 0,"
						+ " times_contacted INTEGER NOT NULL DEFAULT 0, last_time_contacted INTEGER,"
						+ " aggregation_mode INTEGER NOT NULL DEFAULT 0, account_name TEXT,"
						+ " account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
						+ " dirty INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
						+ " send_to_voicemail INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
						+ " display_name_alt TEXT, sort_key TEXT, sort_key_alt TEXT)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
						+ " is_primary INTEGER NOT NULL DEFAULT 0,"
						+ " is_super_primary INTEGER NOT NULL DEFAULT 0,"
						+ " data_version INTEGER NOT NULL DEFAULT 0," + dataColumns + " data15 BLOB)",
				"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " notes TEXT, system_id TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
						+ " group_visible INTEGER NOT NULL DEFAULT 0, account_name TEXT,"
						+ " account_type TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
						+ " dirty INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1)",
				"CREATE VIEW view_contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id, "
						+ contactColumns + " FROM raw_contacts r WHERE r.deleted = 0",
				"CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
						+ " r.contact_id AS contact_id, d.mimetype AS mimetype,"
						+ " d.is_primary AS is_primary, d.is_super_primary AS is_super_primary,"
						+ " d.data_version AS data_version," + viewColumns + " d.data15 AS data15,"
						+ " r.account_name AS account_name, r.account_type AS account_type, "
						+ contactColumns + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
						+ " WHERE r.deleted = 0",
				"CREATE VIEW view_phone_lookup AS SELECT r.contact_id AS _id, " + contactColumns
						+ ", d.data1 AS number, d.data2 AS type, d.data3 AS label, d._id AS data_id"
						+ " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
						+ " WHERE r.deleted = 0 AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = sMatcher.match(uri);
		if (match == PHONE_LOOKUP) {
			return phoneLookup(uri, projection, selection, selectionArgs, sortOrder);
		}
		return select(uri, view(match, uri), where(match), whereArgs(match, uri), projection,
				selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values = initialValues == null ? new ContentValues()
				: new ContentValues(initialValues);
		Uri row;
		switch (sMatcher.match(uri)) {
		case RAW_CONTACTS: {
			values.remove(RawContacts.CONTACT_ID);
			long id = db().insert("raw_contacts", RawContacts.CONTACT_ID, values);
			ContentValues contact = new ContentValues();
			contact.put(RawContacts.CONTACT_ID, id);
			db().update("raw_contacts", contact, "_id = ?", new String[] { String.valueOf(id) });
			row = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
			break;
		}
		case DATA: {
			Long rawContactId = values.getAsLong(Data.RAW_CONTACT_ID);
			String mimetype = values.getAsString(Data.MIMETYPE);
			if (rawContactId == null || mimetype == null) {
				throw new IllegalArgumentException("raw_contact_id and mimetype are required");
			}
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)
					&& TextUtils.isEmpty(values.getAsString(StructuredName.DISPLAY_NAME))) {
				values.put(StructuredName.DISPLAY_NAME, joinName(values)[0]);
			} else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)
					&& join("", values.getAsString(StructuredName.GIVEN_NAME),
							values.getAsString(StructuredName.FAMILY_NAME)) == null) {
				splitName(values);
			}
			long id = db().insert("data", null, values);
			updateNames(rawContactId);
			row = ContentUris.withAppendedId(Data.CONTENT_URI, id);
			break;
		}
		case GROUPS:
			row = ContentUris.withAppendedId(Groups.CONTENT_URI,
					db().insert("groups", null, values));
			break;
		default:
			throw new UnsupportedOperationException("Cannot insert into URL: " + uri);
		}
		notifyChanged();
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = sMatcher.match(uri);
		ArrayList<Long> ids = ids(view(match, uri), where(match), whereArgs(match, uri),
				selection, selectionArgs);
		int count;
		switch (match) {
		case CONTACTS:
		case CONTACTS_ID:
		case RAW_CONTACTS:
		case RAW_CONTACTS_ID:
			// A contact's _id is its raw contact's _id.
			count = updateIds("raw_contacts", ids, values);
			break;
		case DATA:
		case DATA_ID:
		case PHONES:
			HashSet<Long> rawContactIds = rawContactIdsOf(ids);
			count = updateIds("data", ids, values);
			// A name changed by its parts gets its display name made again from them.
			if (!values.containsKey(StructuredName.DISPLAY_NAME)) {
				for (long id : ids) {
					remakeDisplayName(id);
				}
			}
			for (long rawContactId : rawContactIds) {
				updateNames(rawContactId);
			}
			break;
		case GROUPS:
		case GROUPS_ID:
			count = updateIds("groups", ids, values);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		if (count > 0) {
			notifyChanged();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = sMatcher.match(uri);
		ArrayList<Long> ids = ids(view(match, uri), where(match), whereArgs(match, uri),
				selection, selectionArgs);
		int count;
		switch (match) {
		case CONTACTS:
		case CONTACTS_ID:
		case RAW_CONTACTS:
		case RAW_CONTACTS_ID:
			// A contact goes with its raw contact and all its data rows.
			for (long id : ids) {
				db().delete("data", "raw_contact_id = ?", new String[] { String.valueOf(id) });
			}
			count = deleteIds("raw_contacts", ids);
			break;
		case DATA:
		case DATA_ID:
		case PHONES:
			HashSet<Long> rawContactIds = rawContactIdsOf(ids);
			count = deleteIds("data", ids);
			for (long rawContactId : rawContactIds) {
				updateNames(rawContactId);
			}
			break;
		case GROUPS:
		case GROUPS_ID:
			// A group goes with its members' membership rows.
			for (long id : ids) {
				db().delete("data", "mimetype = ? AND data1 = ?", new String[] {
						GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(id) });
			}
			count = deleteIds("groups", ids);
			break;
		default:
			throw new UnsupportedOperationException("Cannot delete URL: " + uri);
		}
		if (count > 0) {
			notifyChanged();
		}
		return count;
	}

	/**
	 * The phone rows whose number is the same as the one in the URI, compared as the device does
	 * (PhoneNumberUtils.compare, so "+86 138-0013-8000" is "13800138000"), one row each with the
	 * contact's columns and the number's.
	 */
	private Cursor phoneLookup(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String number = uri.getLastPathSegment();
		ArrayList<String> ids = new ArrayList<String>();
		Cursor c = db().rawQuery("SELECT data_id, number FROM view_phone_lookup", null);
		try {
			while (c.moveToNext()) {
				if (PhoneNumberUtils.compare(number, c.getString(1))) {
					ids.add(c.getString(0));
				}
			}
		} finally {
			c.close();
		}
		StringBuilder where = new StringBuilder("data_id IN (");
		for (int i = 0; i < ids.size(); i++) {
			where.append(i == 0 ? "?" : ", ?");
		}
		where.append(')');
		return select(uri, "view_phone_lookup", where.toString(), ids.toArray(new String[0]),
				projection, selection, selectionArgs, sortOrder);
	}

	private static String view(int match, Uri uri) {
		switch (match) {
		case CONTACTS:
		case CONTACTS_ID:
			return "view_contacts";
		case RAW_CONTACTS:
		case RAW_CONTACTS_ID:
			return "raw_contacts";
		case DATA:
		case DATA_ID:
		case PHONES:
			return "view_data";
		case GROUPS:
		case GROUPS_ID:
			return "groups";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private static String where(int match) {
		switch (match) {
		case CONTACTS_ID:
		case RAW_CONTACTS_ID:
		case DATA_ID:
		case GROUPS_ID:
			return "_id = ?";
		case PHONES:
			return "mimetype = ?";
		default:
			return null;
		}
	}

	private static String[] whereArgs(int match, Uri uri) {
		switch (match) {
		case CONTACTS_ID:
		case RAW_CONTACTS_ID:
		case DATA_ID:
		case GROUPS_ID:
			return new String[] { uri.getLastPathSegment() };
		case PHONES:
			return new String[] { Phone.CONTENT_ITEM_TYPE };
		default:
			return null;
		}
	}

	private void notifyChanged() {
		for (Uri uri : CHANGED) {
			notifyChange(uri);
		}
	}

	private HashSet<Long> rawContactIdsOf(ArrayList<Long> dataIds) {
		HashSet<Long> rawContactIds = new HashSet<Long>();
		for (long id : dataIds) {
			Cursor c = db().rawQuery("SELECT raw_contact_id FROM data WHERE _id = ?",
					new String[] { String.valueOf(id) });
			try {
				if (c.moveToFirst()) {
					rawContactIds.add(c.getLong(0));
				}
			} finally {
				c.close();
			}
		}
		return rawContactIds;
	}

	/** Makes a structured name row's display name (data1) again from its parts. */
	private void remakeDisplayName(long dataId) {
		ContentValues parts = new ContentValues();
		Cursor c = db().rawQuery("SELECT data4, data2, data5, data3, data6 FROM data"
				+ " WHERE _id = ? AND mimetype = ?", new String[] { String.valueOf(dataId),
				StructuredName.CONTENT_ITEM_TYPE });
		try {
			if (!c.moveToFirst()) {
				return;
			}
			parts.put(StructuredName.PREFIX, c.getString(0));
			parts.put(StructuredName.GIVEN_NAME, c.getString(1));
			parts.put(StructuredName.MIDDLE_NAME, c.getString(2));
			parts.put(StructuredName.FAMILY_NAME, c.getString(3));
			parts.put(StructuredName.SUFFIX, c.getString(4));
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(StructuredName.DISPLAY_NAME, joinName(parts)[0]);
		db().update("data", values, "_id = ?", new String[] { String.valueOf(dataId) });
	}

	/**
	 * Sets a raw contact's display names and sort keys from its data rows: the structured name,
	 * else the first nickname, company, phone number or email, in that order.
	 */
	private void updateNames(long rawContactId) {
		String[] sources = { StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE,
				Organization.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE };
		String[] names = null;
		int best = sources.length;
		Cursor c = db().rawQuery("SELECT mimetype, data1, data4, data2, data5, data3, data6"
				+ " FROM data WHERE raw_contact_id = ? ORDER BY _id",
				new String[] { String.valueOf(rawContactId) });
		try {
			while (c.moveToNext()) {
				int source = Arrays.asList(sources).indexOf(c.getString(0));
				if (source < 0 || source >= best || TextUtils.isEmpty(c.getString(1))) {
					continue;
				}
				best = source;
				names = new String[] { c.getString(1), c.getString(1) };
				if (source == 0) {
					ContentValues parts = new ContentValues();
					parts.put(StructuredName.PREFIX, c.getString(2));
					parts.put(StructuredName.GIVEN_NAME, c.getString(3));
					parts.put(StructuredName.MIDDLE_NAME, c.getString(4));
					parts.put(StructuredName.FAMILY_NAME, c.getString(5));
					parts.put(StructuredName.SUFFIX, c.getString(6));
					String alt = joinName(parts)[1];
					if (!TextUtils.isEmpty(alt)) {
						names[1] = alt;
					}
				}
			}
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(RawContacts.DISPLAY_NAME_PRIMARY, names == null ? null : names[0]);
		values.put(RawContacts.DISPLAY_NAME_ALTERNATIVE, names == null ? null : names[1]);
		values.put(RawContacts.SORT_KEY_PRIMARY, names == null ? null : sortKey(names[0]));
		values.put(RawContacts.SORT_KEY_ALTERNATIVE, names == null ? null : sortKey(names[1]));
		db().update("raw_contacts", values, "_id = ?",
				new String[] { String.valueOf(rawContactId) });
	}

	/**
	 * A name from its parts, given name first and family name first. A Chinese name is the
	 * family, middle and given names run together ("张" and "三" give "张三") both ways; any
	 * other is "prefix given middle family, suffix" and "family, given middle".
	 */
	private static String[] joinName(ContentValues parts) {
		String prefix = parts.getAsString(StructuredName.PREFIX);
		String given = parts.getAsString(StructuredName.GIVEN_NAME);
		String middle = parts.getAsString(StructuredName.MIDDLE_NAME);
		String family = parts.getAsString(StructuredName.FAMILY_NAME);
		String suffix = parts.getAsString(StructuredName.SUFFIX);
		if (hasHan(family) || hasHan(middle) || hasHan(given)) {
			String name = join("", family, middle, given);
			return new String[] { name, name };
		}
		String display = join(" ", prefix, given, middle, family);
		if (!TextUtils.isEmpty(suffix)) {
			display = display == null ? suffix : display + ", " + suffix;
		}
		String first = join(" ", given, middle);
		String alt = first != null && !TextUtils.isEmpty(family) ? family + ", " + first
				: display;
		return new String[] { display, alt };
	}

	/**
	 * Fills a name given by its display name alone with its parts, as the device's name splitter
	 * does: a Chinese name's first character is the family name and the rest the given name
	 * ("张三" gives 张 and 三); any other name's last word is the family name and the words
	 * before it the given name, a single word being the given name.
	 */
	private static void splitName(ContentValues values) {
		String name = values.getAsString(StructuredName.DISPLAY_NAME).trim();
		if (hasHan(name) && name.length() > 1) {
			values.put(StructuredName.FAMILY_NAME, name.substring(0, 1));
			values.put(StructuredName.GIVEN_NAME, name.substring(1));
			return;
		}
		int space = name.lastIndexOf(' ');
		if (space > 0) {
			values.put(StructuredName.FAMILY_NAME, name.substring(space + 1));
			values.put(StructuredName.GIVEN_NAME, name.substring(0, space).trim());
		} else {
			values.put(StructuredName.GIVEN_NAME, name);
		}
	}

	/** The non-empty parts joined with separator; null when there are none. */
	private static String join(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (TextUtils.isEmpty(part)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(part);
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	private static boolean hasHan(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (Character.UnicodeScript.of(s.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A name's sort key: a Chinese name's pinyin syllables in capitals, each followed by its
	 * character, with any other run of letters as one word ("李Tom" gives "LI 李 Tom"); any other
	 * name as it is.
	 */
	private static String sortKey(String name) {
		if (!hasHan(name)) {
			return name;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		ArrayList<String> words = new ArrayList<String>();
		StringBuilder other = new StringBuilder();
		for (char ch : name.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyins != null && pinyins.length > 0 || ch == ' ') {
				if (other.length() > 0) {
					words.add(other.toString());
					other.setLength(0);
				}
				if (ch != ' ') {
					words.add(pinyins[0] + " " + ch);
				}
			} else {
				other.append(ch);
			}
		}
		if (other.length() > 0) {
			words.add(other.toString());
		}
		return TextUtils.join(" ", words);
	}
}
