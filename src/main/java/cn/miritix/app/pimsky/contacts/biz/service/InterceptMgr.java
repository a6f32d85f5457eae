/*
 * Decides whether one incoming SMS or call is blocked, and records the outcome. The constructor
 * normalizes the sender number. dealwithIntercept then reads AppConfig and sends the event to the
 * normal or the sleep path. Both paths check local and then service whitelists, local and then
 * service blacklists, and, for SMS only, filter words in the body. Matches go through
 * mIntercept.intercept() and are stored via AppData.dealwithInterceptData. Some SMS outcomes send
 * a widget refresh broadcast. Mode 1 of mIntercept is treated as SMS and mode 2 as a call.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;
import android.content.Intent;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.biz.bo.IIntercept;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;

import java.util.List;

public class InterceptMgr {
	/**
	 * SMS timestamp from the constructor; only the sleep path uses it, when it writes the message
	 * out with CallLogService.insertSMS.
	 */
	long date;
	String body;
	/**
	 * Sender number with every "-" removed and any leading "+86" dropped.
	 */
	String number;
	AppConfig config;
	Context mContext;
	/**
	 * Supplies the event kind (1 SMS, 2 call) and the action that blocks it.
	 */
	public IIntercept mIntercept;
	
	public InterceptMgr(Context c,IIntercept intercept,String phonenumber,String sms_body,long sms_date){
		mContext = c;
		config = AppConfig.getInstance();
		
		// Dashes are stripped before the prefix check, so "+86-123-4567" becomes "+861234567" and
		// then "1234567"; a null phonenumber throws NullPointerException here.
		if(phonenumber.indexOf("-") != -1){
			phonenumber = phonenumber.replaceAll("-", "");
		}
		
		number = phonenumber.startsWith("+86") ? phonenumber.substring(3) : phonenumber;
		body = sms_body;
		date = sms_date;
		
		mIntercept = intercept;
	}
	
	public boolean dealwithIntercept(){
		boolean result = false;
		
		// is_open_intercept defaults to true, so filtering runs unless it was turned off.
		boolean isOpen = config.getAppConfigBoolean(mContext, "is_open_intercept", true);
		int type = mIntercept.getInterceptMode();
		if(isOpen){
			int mode = config.getAppConfigInt(mContext, "intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
			// If intercept_mode is neither normal nor sleep, no path runs and the result stays
			// false with no broadcast.
			if(mode == AppConstants.INTERCEPT_MODE_NORMAL){
				result = interceptNormal();
			}else if(mode == AppConstants.INTERCEPT_MODE_SLEEP){
				result = interceptSleep();
			}
		}else{
			// With filtering off, only an SMS triggers the widget refresh; calls pass silently.
			if(type == 1){
				sendUpdateWidgetBroadcast();
			}
		}
		
		return result;
	}
	
	/**
	 * 拦截常规模式
	 * @return
	 */
	public boolean interceptNormal(){
		boolean result = false;
		
		// If the intercept object reports interception as not allowed, nothing is checked, and
		// only an SMS sends the refresh broadcast.
		boolean allowDialing = mIntercept.isOpenIntercept(mContext);
		int type = mIntercept.getInterceptMode();
		if(allowDialing){
			/*如果在常用白名单中，则直接返回false，不拦截*/
			int count = 0;
			boolean whitelist_local_enable = config.getAppConfigBoolean(mContext, "enable_local_whitelist", true);
			if(whitelist_local_enable){
				String selection = "is_service=0";
				count = InterceptService.checkInWhitelist(mContext, number, selection);
			}
			// A local whitelist hit returns false at once, so blacklists and filter words are
			// never consulted.
			if(count > 0){
				if(type == 1){
					sendUpdateWidgetBroadcast();
				}
				return false;
			}
			
			// count is still 0 here whenever the local whitelist was skipped or missed, so only a
			// service hit exits.
			boolean whitelist_service_enable = config.getAppConfigBoolean(mContext, "enable_service_whitelist", true);
			if(whitelist_service_enable){
				String selection = "is_service=1";
				count = InterceptService.checkInWhitelist(mContext, number, selection);
			}
			if(count > 0){
				if(type == 1){
					sendUpdateWidgetBroadcast();
				}
				return false;
			}
			
			// Reset because count may still hold a whitelist value when the service whitelist was
			// disabled.
			count = 0;
			boolean bl_enableLocal = config.getAppConfigBoolean(mContext, "enable_local_blacklist", true);
			boolean bl_enableService = config.getAppConfigBoolean(mContext, "enable_service_blacklist", true);
			int dataType = 1;
			int is_from_service = 0;
			switch(type){
			case 1:
				dataType = 1;
				if(bl_enableLocal){
					count = InterceptService.checkBlacklistByNumber(mContext, number, "intercept_sms", 1, true);
					// A negative exact-match result falls back to a LIKE lookup; 0 is taken as a
					// definite miss with no fallback.
					if(count < 0)
						count = InterceptService.checkBlacklistByNumberLike(mContext, number, "intercept_sms", 1, true);
				}
				// The service blacklist is asked only when the local one found nothing, so a
				// number on both lists is recorded as local (is_from_service 0).
				if(count <= 0 && bl_enableService){
					count = InterceptService.checkBlacklistByNumber(mContext, number, "intercept_sms", 1, false);
					if(count < 0)
						count = InterceptService.checkBlacklistByNumberLike(mContext, number, "intercept_sms", 1, false);
					if(count > 0)
						is_from_service = 1;
				}
				break;
			case 2:
				dataType = 2;
				if(bl_enableLocal){
					count = InterceptService.checkBlacklistByNumber(mContext, number, "intercept_call", 1, true);
					if(count < 0)
						count = InterceptService.checkBlacklistByNumberLike(mContext, number, "intercept_call", 1, true);
				}
				if(count <= 0 && bl_enableService){
					count = InterceptService.checkBlacklistByNumber(mContext, number, "intercept_call", 1, false);
					if(count < 0)
						count = InterceptService.checkBlacklistByNumberLike(mContext, number, "intercept_call", 1, false);
					if(count > 0)
						is_from_service = 1;
				}
				break;
			default:break;
			}
			
			//判断是否在黑名单中
			if(count > 0){
				mIntercept.intercept();
				long coming_time = System.currentTimeMillis();
				AppData.getInstance().dealwithInterceptData(mContext, number, body, coming_time, dataType, 0,is_from_service);
				result = true;
			}else{
				// Only SMS bodies are scanned; a call not on any blacklist is let through with no
				// record and no broadcast.
				if(type == 1){//拦截类型是短信,则要进行关键字判断
					if(body != null){
						boolean isFilter = false;
						boolean fw_enableLocal = config.getAppConfigBoolean(mContext, "enable_local_filterwords", true);
						boolean fw_enableService = config.getAppConfigBoolean(mContext, "enable_service_filterwords", true);
						is_from_service = 0;
						if(fw_enableLocal){
							List<FilterWords> localwords = InterceptService.getFilterWords(mContext, 0);
							for(FilterWords fword : localwords){
								// Plain substring test per word; local words (list 0) are tried
								// before service words (list 1), and the first match wins.
								if(body.indexOf(fword.words) != -1){
									isFilter = true;
									break;
								}
							}
						}
						if(!isFilter && fw_enableService){
							List<FilterWords> serverwords = InterceptService.getFilterWords(mContext, 1);
							for(FilterWords fword : serverwords){
								if(body.indexOf(fword.words) != -1){
									isFilter = true;
									is_from_service = 1;
									break;
								}
							}
						}
						
						if(isFilter){
							mIntercept.intercept();
							long coming_time = System.currentTimeMillis();
							AppData.getInstance().dealwithInterceptData(mContext, number, body, coming_time,dataType, 0,is_from_service);
							result = true;
						}
					}
					// Any SMS that was not blocked, null body included, refreshes the widget.
					if(!result){
						sendUpdateWidgetBroadcast();
					}
				}
			}
		}else{
			if(type == 1){
				sendUpdateWidgetBroadcast();
			}
		}
		return result;
	}
	
	/**
	 * 拦截休眠模式
	 * @return
	 */
	public boolean interceptSleep(){
		// Sleep mode blocks every event that gets past the whitelist, and records even those that
		// match no rule.
		int type = mIntercept.getInterceptMode();
		/*如果在常用白名单中，则直接返回false，不拦截*/
		boolean allowWhitelist = config.getAppConfigBoolean(mContext, "allow_whitelist", false);
		if(allowWhitelist){
			int count = 0;
			boolean whitelist_local_enable = config.getAppConfigBoolean(mContext, "enable_local_whitelist", true);
			if(whitelist_local_enable){
				String selection = "is_service=0";
				count = InterceptService.checkInWhitelist(mContext, number, selection);
			}
			if(count > 0){
				if(type == 1){
					sendUpdateWidgetBroadcast();
				}
				return false;
			}
			
			boolean whitelist_service_enable = config.getAppConfigBoolean(mContext, "enable_service_whitelist", true);
			if(whitelist_service_enable){
				String selection = "is_service=1";
				count = InterceptService.checkInWhitelist(mContext, number, selection);
			}
			if(count > 0){
				if(type == 1){
					sendUpdateWidgetBroadcast();
				}
				return false;
			}
		}
		
		// Blocking happens before the blacklist and word checks, so those checks only decide how
		// the event is recorded.
		mIntercept.intercept();
		
		int count = 0;
		boolean bl_enableLocal = config.getAppConfigBoolean(mContext, "enable_local_blacklist", true);
		boolean bl_enableService = config.getAppConfigBoolean(mContext, "enable_service_blacklist", true);
		int dataType = 1;
		int is_from_service = 0;
		switch(type){
		case 1:
			dataType = 1;
			if(bl_enableLocal){
				count = InterceptService.checkBlacklistByNumber(mContext, number, "intercept_sms", 1, true);
				if(count < 0)
					count = InterceptService.checkBlacklistByNumberLike(mContext, number, "intercept_sms", 1, true);
			}
			if(count <= 0 && bl_enableService){
				count = InterceptService.checkBlacklistByNumber(mContext, number, "intercept_sms", 1, false);
				if(count < 0)
					count = InterceptService.checkBlacklistByNumberLike(mContext, number, "intercept_sms", 1, false);
				if(count > 0)
					is_from_service = 1;
			}
			break;
		case 2:
			dataType = 2;
			if(bl_enableLocal){
				count = InterceptService.checkBlacklistByNumber(mContext, number, "intercept_call", 1, true);
				if(count < 0)
					count = InterceptService.checkBlacklistByNumberLike(mContext, number, "intercept_call", 1, true);
			}
			if(count <= 0 && bl_enableService){
				count = InterceptService.checkBlacklistByNumber(mContext, number, "intercept_call", 1, false);
				if(count < 0)
					count = InterceptService.checkBlacklistByNumberLike(mContext, number, "intercept_call", 1, false);
				if(count > 0)
					is_from_service = 1;
			}
			break;
		default:break;
		}
		
		//判断是否在黑名单中
		boolean isAddData = false;
		// Matched events are recorded with flag 0; every unmatched event falls through to a record
		// with flag 1 and source 0.
		if(count > 0){
			long coming_time = System.currentTimeMillis();
			AppData.getInstance().dealwithInterceptData(mContext, number, body, coming_time, dataType, 0,is_from_service);
			isAddData = true;
		}else{
			if(type == 1){//拦截类型为短信，则还需进行关键字判断
				if(body != null){
					boolean isFilter = false;
					boolean fw_enableLocal = config.getAppConfigBoolean(mContext, "enable_local_filterwords", true);
					boolean fw_enableService = config.getAppConfigBoolean(mContext, "enable_service_filterwords", true);
					is_from_service = 0;
					if(fw_enableLocal){
						List<FilterWords> localwords = InterceptService.getFilterWords(mContext, 0);
						for(FilterWords fword : localwords){
							if(body.indexOf(fword.words) != -1){
								isFilter = true;
								break;
							}
						}
					}
					if(!isFilter && fw_enableService){
						List<FilterWords> serverwords = InterceptService.getFilterWords(mContext, 1);
						for(FilterWords fword : serverwords){
							if(body.indexOf(fword.words) != -1){
								isFilter = true;
								is_from_service = 1;
								break;
							}
						}
					}
					if(isFilter){
						long coming_time = System.currentTimeMillis();
						AppData.getInstance().dealwithInterceptData(mContext, number, body, coming_time,dataType, 0,is_from_service);
						isAddData = true;
					}else{
						long coming_time = System.currentTimeMillis();
						AppData.getInstance().dealwithInterceptData(mContext, number, body, coming_time,dataType, 1,0);
					}
				}else{
					long coming_time = System.currentTimeMillis();
					AppData.getInstance().dealwithInterceptData(mContext, number, body, coming_time,dataType, 1,0);
				}
			}else{
				long coming_time = System.currentTimeMillis();
				AppData.getInstance().dealwithInterceptData(mContext, number, body, coming_time,dataType, 1,0);
			}
		}
		
		// An SMS that matched no rule is written out through CallLogService.insertSMS with read
		// set to 1 and its original date; calls get no such write.
		if(!isAddData)
		{
			if(type == 1){
				SMSBean sms = new SMSBean();
				sms.address = number;
				sms.body = body;
				sms.date = date;
				sms.read = 1;
				sms.type = 1;
				CallLogService.insertSMS(mContext, sms);
			}
		}
		
		// Always true once past the whitelist, whatever the checks found.
		return true;
	}
	
	/**
	 * Sends the app's own refresh_widget action as a broadcast with no extras.
	 */
	private void sendUpdateWidgetBroadcast(){

		Intent updateWidget = new Intent("cn.miritix.app.pimsky.contact.refresh_widget");
		mContext.sendBroadcast(updateWidget);
	}
}
