/*
 * Static layer over the blacklist, whitelist, filter-word and intercepted-message tables, plus the
 * sync of server-side lists into them. Each call builds a fresh table object from the given
 * Context, optionally shapes an SQL selection string, and delegates to it. The three getService*
 * methods download a ']'-separated, ';'-delimited response and read a result code from the first
 * record long enough to hold one. They clear the earlier server rows only once a record is
 * accepted, then insert the new ones. Negative codes are forwarded to the main screen's handler
 * through sendErrorMsgToMain. Rows with is_service=0 are local; rows with 1 come from the server.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.BlackListTable;
import cn.miritix.app.pimsky.contacts.pi.dao.InterceptDataTable;
import cn.miritix.app.pimsky.contacts.pi.dao.WhitelistTable;
import cn.miritix.app.pimsky.contacts.pi.dao.WordsTable;
import cn.miritix.app.pimsky.contacts.pi.sao.InterceptWebService;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InterceptService {

	public static List<BlacklistInfo> getBlacklists(Context context, int is_service){
		BlackListTable bt = new BlackListTable(context);
		String where = null;
		// Maps the filter flag to a selection: 0 keeps local rows, 1 keeps server rows, and -1 or
		// any other value leaves the selection null, which is passed on unchanged.
		switch(is_service){
		case 0:
			where = "is_service=0";
			break;
		case 1:
			where = "is_service=1";
			break;
		case -1:
			break;
		}
		return bt.getBlacklists(where);
	}
	
	public static List<BlacklistInfo> getSmsBlacklists(Context context){
		BlackListTable bt = new BlackListTable(context);
		return bt.getSmsBlacklists();
	}
	
	public static List<BlacklistInfo> getCallBlacklists(Context context){
		BlackListTable bt = new BlackListTable(context);
		return bt.getCallBlacklists();
	}
	
	public static long addBlacklist(Context context, BlacklistInfo bi) {
		BlackListTable bt = new BlackListTable(context);
		return bt.addBlacklist(bi);
	}
	
	public static int deleteBlacklist(Context context, long id){
		BlackListTable bt = new BlackListTable(context);
		return bt.deleteBlacklist(id);
	}
	
	public static int deleteBlacklistByNumber(Context context, String number) {
		BlackListTable bt = new BlackListTable(context);
		return bt.deleteBlacklistByNumber(number);
	}
	
	public static int deleteServiceBlacklist(Context context) {
		BlackListTable bt = new BlackListTable(context);
		return bt.deleteServiceBlacklist();
	}
	
	public static int updateBlacklist(Context context, long id, BlacklistInfo bi){
		BlackListTable bt = new BlackListTable(context);
		return bt.updateBlacklist(id, bi);
	}
	
	public static int updateBlacklistEnable(Context context, boolean isSmsEnable, int is_service){
		BlackListTable bt = new BlackListTable(context);
		return bt.updateBlacklistEnable(isSmsEnable, is_service);
	}
	
	public static int checkBlacklistByNumber(Context context, String number, String field, int flag, boolean isLocal) {
		BlackListTable bt = new BlackListTable(context);
		// The selection is built by plain concatenation, e.g. field "f", flag 1 and isLocal true
		// give "f=1 AND is_service=0"; the number goes to the table separately.
		String selection = field + "=" + flag;
		if(isLocal) {
			selection += " AND is_service=0";
		}else{
			selection += " AND is_service=1";
		}
		return bt.checkBlacklistByNumber(number, selection);
	}
	
	public static int checkBlacklistByNumberLike(Context context, String number, String field, int flag, boolean isLocal) {
		BlackListTable bt = new BlackListTable(context);
		// Builds the same selection as checkBlacklistByNumber and hands it to the table's
		// like-variant lookup instead.
		String selection = field + "=" + flag;
		if(isLocal) {
			selection += " AND is_service=0";
		}else{
			selection += " AND is_service=1";
		}
		return bt.checkBlacklistByNumberLike(number, selection);
	}
	
	public static List<WhitelistInfo> getWhitelists(Context context, int is_service){
		WhitelistTable wt = new WhitelistTable(context);
		String where = null;
		// Same 0 / 1 / other mapping as getBlacklists.
		switch(is_service){
		case 0:
			where = "is_service=0";
			break;
		case 1:
			where = "is_service=1";
			break;
		case -1:
			break;
		}
		return wt.getWhitelists(where);
	}
	
	public static long addWhitelist(Context context, WhitelistInfo wi) {
		WhitelistTable wt = new WhitelistTable(context);
		return wt.addWhitelist(wi);
	}
	
	public static int deleteWhitelist(Context context, long id){
		WhitelistTable wt = new WhitelistTable(context);
		return wt.deleteWhitelist(id);
	}
	
	public static int deleteServiceWhitelists(Context context) {
		WhitelistTable wt = new WhitelistTable(context);
		String selection = "is_service=1";
		return wt.deleteAllWhitelist(selection);
	}
	
	public static int deleteAllWhitelists(Context context) {
		WhitelistTable wt = new WhitelistTable(context);
		// Unlike deleteServiceWhitelists, this passes null instead of the is_service=1 filter.
		return wt.deleteAllWhitelist(null);
	}
	
	public static int updateWhitelist(Context context, WhitelistInfo wi){
		WhitelistTable wt = new WhitelistTable(context);
		return wt.updateWhitelist(wi);
	}
	
	public static int updateWhitelistEnable(Context context, boolean isWhitelistEnable, boolean is_service) {
		WhitelistTable wt = new WhitelistTable(context);
		// The table takes the service flag as an int, so true becomes 1 and false 0.
		return wt.updateWhitelistEnable(isWhitelistEnable, is_service?1:0);
	}
	
	public static int checkInWhitelist(Context context, String number, String constraint){
		WhitelistTable wt = new WhitelistTable(context);
		return wt.checkNumberInWhitelist(number, constraint);
	}
	
	public static List<FilterWords> getFilterWords(Context context, int is_service){
		WordsTable wt = new WordsTable(context);
		String where = null;
		// Same 0 / 1 / other mapping as getBlacklists.
		switch(is_service){
		case 0:
			where = "is_service=0";
			break;
		case 1:
			where = "is_service=1";
			break;
		case -1:
			break;
		}
		return wt.getAllFilterWords(where);
	}
	
	public static List<FilterWords> getEnableFilterWords(Context context) {
		WordsTable wt = new WordsTable(context);
		// Filters only on is_enable=1, whatever the is_service value.
		return wt.getAllFilterWords("is_enable=1");
	}
	
	public static long addFilterWords(Context context, FilterWords fw){
		WordsTable wt = new WordsTable(context);
		return wt.addFilterWords(fw);
	}
	
	public static int deleteFilterWords(Context context, long keyid){
		WordsTable wt = new WordsTable(context);
		return wt.deleteFilterWords(keyid);
	}
	
	public static int deleteAllFilterWords(Context context) {
		WordsTable wt = new WordsTable(context);
		return wt.deleteAllFilterWords(null);
	}
	
	public static int deleteServiceWords(Context context) {
		WordsTable wt = new WordsTable(context);
		String selection = "is_service=1";
		return wt.deleteAllFilterWords(selection);
	}
	
	public static int updateFilterWords(Context context, FilterWords fw){
		WordsTable wt = new WordsTable(context);
		return wt.updateFilterWords(fw);
	}
	
	public static int updateFilterwordsEnable(Context context, boolean isSmsEnable, boolean is_service) {
		WordsTable wt = new WordsTable(context);
		return wt.updateFilterwordsEnable(isSmsEnable, is_service?1:0);
	}
	
	public static List<InterceptObjInfo> getInterceptDatas(Context context, int limit, int offset){
		InterceptDataTable idt = new InterceptDataTable(context);
		// Passes -1 as the first argument, then forwards offset and limit in that order.
		return idt.getInterceptDatas(-1, offset, limit);
	}
	
	public static List<InterceptObjInfo> getLocalInterceptDatas(Context context) {
		InterceptDataTable idt = new InterceptDataTable(context);
		// Local records only: anything not flagged is_from_service=1 and with sys_type 0, sorted
		// by address and then type, both descending.
		String where = "is_from_service!=1 AND sys_type=0";
		String orderBy = "address DESC,type DESC";
		return idt.getInterceptDatas(where, orderBy);
	}
	
	public static List<InterceptObjInfo> getInterceptDatas(Context context, String address) {
		InterceptDataTable idt = new InterceptDataTable(context);
		// Single quotes are doubled so the address stays inside the SQL literal, e.g. O'Neil
		// becomes 'O''Neil'. String.valueOf turns a null address into the text null.
		String where = "address='" + String.valueOf(address).replace("'", "''") + "' AND "
			+ "sys_type=0";
		return idt.getInterceptDatas(where, null);
	}

	public static long addInterceptData(Context context, InterceptObjInfo idi) {
		InterceptDataTable idt = new InterceptDataTable(context);
		return idt.addInterceptData(idi);
	}
	
	public static int deleteInterceptData(Context context, long id){
		InterceptDataTable idt = new InterceptDataTable(context);
		return idt.deleteInterceptData(id);
	}
	
	public static int deleteAllInterceptData(Context context){
		InterceptDataTable idt = new InterceptDataTable(context);
		return idt.deleteAllInterceptData(null);
	}
	
	public static int deleteInterceptDataByNumber(Context context, String number) {
		InterceptDataTable idt = new InterceptDataTable(context);
		// Same quoting as the address query, but with no sys_type filter, so every record from
		// that address is removed.
		String where = "address='" + String.valueOf(number).replace("'", "''") + "'";
		return idt.deleteAllInterceptData(where);
	}

	public static int[] getInterceptDataCount(Context context, long start) {
		int[] count;
		InterceptDataTable idt = new InterceptDataTable(context);
        // Builds a local-time day window from start. With start at 14:30:12, the bounds become
        // 00:00:00 and 23:59:59 of that same day, and the table counts records between them.
        Date start_date = new Date(start);
 		start_date.setHours(0);
 		start_date.setMinutes(0);
 		start_date.setSeconds(0);
 		Date end_date = new Date(start);
 		end_date.setHours(23);
 		end_date.setMinutes(59);
 		end_date.setSeconds(59);
 		count = idt.getInterceptDataCount(start_date.getTime(),end_date.getTime());
		return count;
	}
	
	public static int getNoReadCount(Context context, int type, int sys_type){
		InterceptDataTable idt = new InterceptDataTable(context);
		return idt.getNoReadCount(type, sys_type);
	}
	
	public static void setIsSeen(Context context){
		// No WHERE clause: every row in tb_intercept_data is marked seen.
		String sql ="UPDATE tb_intercept_data SET seen= 1";
		InterceptDataTable idt = new InterceptDataTable(context);
		idt.executeSql(sql);
	}
	
	public static InterceptObjInfo getInterceptData(Context context, long id) {
		InterceptDataTable idt = new InterceptDataTable(context);
		return idt.getInterceptData(id);
	}
	
	public static void sendErrorMsgToMain(int result){
		// Without a live main manager the code is dropped silently. Codes -100, -9, -4, -3, -2 and
		// -1 are copied into what; any other value leaves what at 0 and the message is still sent.
		if(MainActivity.mMgr!=null){
			Message msg = new Message();
			switch(result){
			case -100:
				msg.what = -100;
				break;
			case -9:
				msg.what = -9;
				break;
			case -4:
				msg.what = -4;
				break;
			case -3:
				msg.what = -3;
				break;
			case -2:
				msg.what = -2;
				break;
			case -1:
				msg.what = -1;
				break;
			default:
				break;
			}
			MainActivity.mMgr.mHander.sendMessage(msg);
		}
	}
	
	public static ArrayList<BlacklistInfo> getServiceBlacklists(User user, Context context){
		String result = InterceptWebService.downloadFilterUserList(user.name, user.token, "2", "2");
		Log.i("tracer",String.valueOf(result));
		// A null response returns null and leaves the stored rows untouched.
		if(result != null){
			String[] str = null;
			boolean isDeletePreData = false;
			// Records are separated by ']'; a response without one is treated as a single record.
			// String.split drops trailing empty pieces, so a closing ']' adds no record.
			if(result.indexOf("]")>-1){
				str = result.split("]");
			}else{
				str = new String[]{result};
			}
			ArrayList<BlacklistInfo> arrList = new ArrayList<BlacklistInfo>();
			BlackListTable bt = new BlackListTable(context);
			// -100 marks that the result code has not been read yet
			int errorType = -100;
			for(int i=0;i<str.length;i++){
				String[] itema = str[i].split(";");
				// The result code is the sixth field of the first record that has at least six
				// fields. Integer.valueOf throws NumberFormatException if that field is not
				// numeric.
				if(errorType == -100 && itema.length > 5){
					errorType = Integer.valueOf(itema[5]);
				}
				// With code 0, any record of at least four fields is stored. For example,
				// "a;b;c;d;0;0" stores c and d with is_Like_Matching 1, because field 4 is "0".
				// Both branches store the same way; the second only guards a missing fifth field.
				if(errorType==0&&itema.length>=5){
					// Earlier server rows are cleared once, just before the first accepted record,
					// so an error response or an empty list keeps the old ones.
					if(isDeletePreData == false){
						bt.deleteServiceBlacklist();
						isDeletePreData = true;
					}
					BlacklistInfo bi = new BlacklistInfo(-1L,itema[2],itema[3],1,1,1);
					bi.is_Like_Matching = "0".equals(itema[4])?1:0;
					long id = bt.addBlacklist(bi);
					bi.id = id;
					arrList.add(bi);
				}else if(errorType == 0&&itema.length>=4){
					if(isDeletePreData == false){
						bt.deleteServiceBlacklist();
						isDeletePreData = true;
					}
					BlacklistInfo bi = new BlacklistInfo(-1L,itema[2],itema[3],1,1,1);
					bi.is_Like_Matching = itema.length > 4 && "0".equals(itema[4])?1:0;
					long id = bt.addBlacklist(bi);
					bi.id = id;
					arrList.add(bi);
				}
			}
			// Also reached when no record had six fields, since the -100 marker is still negative;
			// the caller gets the list either way, possibly empty.
			if(errorType < 0){
				sendErrorMsgToMain(errorType);
			}
			return arrList;
		}
		return null;
	}
	
	public static ArrayList<WhitelistInfo> getServiceWhitelists(User user, Context context){
		String result = InterceptWebService.downloadFilterUserList(user.name, user.token, "0", "2");
		Log.i("tracer",String.valueOf(result));
		if(result != null){
			Log.i("Test", result);
			String[] str = null;
			boolean isDeletePreData = false;
			String where = "is_service=1";
			Log.i("Test", result);
			if(result.indexOf("]")>-1){
				str = result.split("]");
			}else{
				str = new String[]{result};
			}
			ArrayList<WhitelistInfo> arrList = new ArrayList<WhitelistInfo>();
			WhitelistTable wt = new WhitelistTable(context);
			// -100 marks that the result code has not been read yet
			int errorType = -100;
			for(int i=0;i<str.length;i++){
				String[] itema = str[i].split(";");
				if(errorType == -100 && itema.length > 5){
					errorType = Integer.valueOf(itema[5]);
				}
				// Parsed like getServiceBlacklists, but fields 3 and 2 are passed to WhitelistInfo
				// in that order and no like-matching flag is read.
				if(errorType==0&&itema.length>=5){
					// Earlier is_service=1 whitelist rows are removed just before the first
					// accepted record.
					if(isDeletePreData == false){
						wt.deleteAllWhitelist(where);
						isDeletePreData = true;
					}
					WhitelistInfo wi = new WhitelistInfo(-1L,itema[3],itema[2],1);
					long id = wt.addWhitelist(wi);
					wi.id = id;
					arrList.add(wi);
				}else if(errorType == 0&&itema.length>=4){
					if(isDeletePreData == false){
						wt.deleteAllWhitelist(where);
						isDeletePreData = true;
					}
					WhitelistInfo wi = new WhitelistInfo(-1L,itema[3],itema[2],1);
					long id = wt.addWhitelist(wi);
					wi.id = id;
					arrList.add(wi);
				}
			}
			if(errorType < 0){
				sendErrorMsgToMain(errorType);
			}
			return arrList;
		}
		return null;
	}
	
	public static ArrayList<FilterWords> getServiceFilterWords(User user, Context context){
		String result = InterceptWebService.downloadKeywordList(user.name, user.token, "2");
		Log.i("tracer",String.valueOf(result));
		if(result != null){
			Log.i("Test", result);
			String[] str = null;
			boolean isDeletePreData = false;
			String where = "is_service=1";
			if(result.indexOf("]")>-1){
				str = result.split("]");
			}else{
				str = new String[]{result};
			}
			ArrayList<FilterWords> arrList = new ArrayList<FilterWords>();
			WordsTable wt = new WordsTable(context);
			// -100 marks that the result code has not been read yet
			int errorType = -100;
			for(int i=0;i<str.length;i++){
				String[] itema = str[i].split(";");
				// Here the result code is the third field of the first record with at least three
				// fields.
				if(errorType == -100 && itema.length > 2){
					errorType = Integer.valueOf(itema[2]);
				}
				if(errorType==0&&itema.length>=3){
					// Once the code is 0, a record with three or more fields is stored only if its
					// own third field is "0". For example, "spam;x;0]ads;y;1" keeps just spam.
					if("0".equals(itema[2])){
						if(isDeletePreData == false){
							wt.deleteAllFilterWords(where);
							isDeletePreData = true;
						}
						FilterWords fi = new FilterWords(-1L,itema[0],1);
						long id = wt.addFilterWords(fi);
						fi.id = id;
						arrList.add(fi);
					}
				}else if(errorType == 0&&itema.length>=2){
					if(isDeletePreData == false){
						wt.deleteAllFilterWords(where);
						isDeletePreData = true;
					}
					FilterWords fi = new FilterWords(-1L,itema[0],1);
					long id = wt.addFilterWords(fi);
					fi.id = id;
					arrList.add(fi);
				}
			}
			if(errorType < 0){
				sendErrorMsgToMain(errorType);
			}
			return arrList;
		}
		return null;
	}
	
	public static int reportCallData(User user, String address, String body) {
		int errorType;
		// A null body sends type "2" to the service and any other body sends "1"; the service's
		// result code is returned unchanged.
		if(body == null){
			errorType = InterceptWebService.infoAgainst(user.name,user.token,address,body,"2");
		}else{
			errorType = InterceptWebService.infoAgainst(user.name,user.token,address,body,"1");
		}
		return errorType;
	}
}
