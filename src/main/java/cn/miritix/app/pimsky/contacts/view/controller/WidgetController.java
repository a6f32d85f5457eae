package cn.miritix.app.pimsky.contacts.view.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.WidgetAction;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.biz.bo.WidgetItem;
import cn.miritix.app.pimsky.contacts.view.activity.ContactPhoneActivity;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WidgetController {
	public WidgetController() {
	}

	public static WidgetItem[] getCommonContacts(Context mContext, int size, int from) {
		return WidgetAction.getCommonContacts(mContext, size, from);
	}

	public static WidgetItem[] getWidgetFavorite(Context context, boolean image_flag, int defaultPerFetchContactsCount, int from) {
		return WidgetAction.getWidgetFavorite(context, image_flag, defaultPerFetchContactsCount, from);
	}
	
	public static RemoteViews getWidgetView4x4(Context context, String action, WidgetItem[] favoites){
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x4_layout); 
		
		Intent moreIntent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, moreIntent, 0);
		views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
		if(favoites == null){
			return views ;
		}
		
		// view ids are looked up by name, e.g. "layout_1" .. "layout_16"
		String id_pattern ="%s_%s" ;
		String layout_subfix = "layout";
		String txt_name = "txt";
		String img_head = "img";
		String number_unread = "number";
		
		Field [] fields = R.id.class.getDeclaredFields();
		
		for (int i = 0; i < 16; i++) {
			int layout_id =-1,txt_id=-1,img_id=-1,msgnumber_id=-1;
			try {
				for(Field m:fields){				
					if(String.format(id_pattern, layout_subfix,i+1).equals(m.getName())){
						layout_id =m.getInt(R.id.class);
					}else if (String.format(id_pattern, txt_name,i+1).equals(m.getName())){
						txt_id = m.getInt(R.id.class);
					}else if(String.format(id_pattern, img_head,i+1).equals(m.getName())){
						img_id = m.getInt(R.id.class);
					}else if(String.format(id_pattern, number_unread,i+1).equals(m.getName())){
						msgnumber_id = m.getInt(R.id.class);
					}
				}
				if(layout_id!=-1&&txt_id!=-1&&img_id!=-1&&msgnumber_id!=-1){
					if(favoites[i]==null){
						views.setViewVisibility(layout_id, View.INVISIBLE);
					}else{
						views.setViewVisibility(layout_id, View.VISIBLE);
						setViewData(context, views, favoites[i], txt_id, layout_id, img_id, msgnumber_id);
					}
				}else{
					views.setViewVisibility(layout_id, View.INVISIBLE);
				}
			} catch (Exception e) {
				return views ;
			}
			
		}
		return views ;
	}
	
	public static RemoteViews getWidgetView(Context context, String action, WidgetItem[] favoites) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout); 
		Intent moreIntent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, moreIntent, 0);
		views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
		if(favoites == null){
			return views ;
		}
		if(null!=favoites[0]){
			views.setViewVisibility(R.id.layout_one, View.VISIBLE);
			setViewData(context, views, favoites[0], R.id.txt_one, R.id.layout_one, R.id.img_one,R.id.number_one);
		}else{
			views.setViewVisibility(R.id.layout_one, View.GONE);
		}
		
		if(null!=favoites[1]){
			views.setViewVisibility(R.id.layout_two, View.VISIBLE);
			setViewData(context, views, favoites[1], R.id.txt_two, R.id.layout_two, R.id.img_two,R.id.number_two);
		}else{
			views.setViewVisibility(R.id.layout_two, View.GONE);
		}
		if(null!=favoites[2]){
			views.setViewVisibility(R.id.layout_three, View.VISIBLE);
			setViewData(context, views, favoites[2], R.id.txt_three, R.id.layout_three, R.id.img_three,R.id.number_three);
		}else{
			views.setViewVisibility(R.id.layout_three, View.GONE);
		}
		if(null!=favoites[3]){
			views.setViewVisibility(R.id.layout_four, View.VISIBLE);
			setViewData(context, views, favoites[3], R.id.txt_four, R.id.layout_four, R.id.img_four,R.id.number_four);
		}else{
			views.setViewVisibility(R.id.layout_four, View.GONE);
		}
		return views ; 
	}
	private static void setViewData(Context context, RemoteViews views, WidgetItem favorites,int txt_resid,int layout_resid,int img_resid,int numresid){
		views.setViewVisibility(layout_resid, View.VISIBLE);
		views.setTextViewText(txt_resid, favorites.name);
		if(favorites.photos!=null){
			views.setImageViewBitmap(img_resid, favorites.photos);
		}else{
			views.setImageViewResource(img_resid, R.drawable.test_picture);
		}
		
		if(favorites.unreadCount<=0){
			ArrayList<TypeMember> phones = PimskyController.getContactPhones(context, favorites.contactID);
			String pn = "";
			if(null!=phones){
				int phone_size = phones.size();
				if(phone_size>1){
					pn = phones.get(0).typeContent;
					if(pn.equals("")){
						// fall back to the last mobile-type number
						String type = "";
						for (TypeMember typeMember : phones) {
							type = typeMember.typeName;
							if(type.equals("手机")||type.equals("工作手机")||type.equals("其他手机")){
								pn = typeMember.typeContent;
							}
						}
					}
				}else if(phone_size>0){
					pn = phones.get(0).typeContent;
				}
				Intent callLog = new Intent(Intent.ACTION_CALL, Uri.parse(new StringBuilder(
						"tel:").append(pn).toString()));
				
				PendingIntent callpendingIntent = PendingIntent.getActivity(context, 0, callLog, 0);
				views.setOnClickPendingIntent(txt_resid, callpendingIntent);
				views.setViewVisibility(numresid, View.INVISIBLE);
				Intent callphone = new Intent("cn.android.pimsky.widget.showconatctphone", Uri.parse(
						ContactsContract.Contacts.CONTENT_URI
						+ "/" + favorites.contactID));
				callphone.setClass(context, ContactPhoneActivity.class);
				callphone.putExtra("contactid", favorites.contactID);
				callphone.putExtra("displayname", favorites.name);
				callphone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				callpendingIntent = PendingIntent.getActivity(context, 0,
						callphone, 0);
				views.setOnClickPendingIntent(img_resid, callpendingIntent);
			}
		}
	}

	public static String[] getWidgetItemMenu(Context context,
			ArrayList<TypeMember> phones) {
		String[] item = null;
		if (phones != null && phones.size() > 0) {
			int len = phones.size();
			ArrayList<String> menuItem = new ArrayList<String>();
			boolean hasPhone = false;
			String content = null;
			for (int i = 0; i < len; i++) {
				content = phones.get(i).typeContent;
				if (!TextUtils.isEmpty(content)) {
					menuItem.add(context.getString(R.string.menu_call_phone,
							phones.get(i).typeName, content));
					
					if (context.getString(R.string.phone_contacts).equals(phones.get(i).typeName) || phones.get(i).typeid == 2) {
						hasPhone = true;
					}
				}
			}
			
			if (hasPhone) {
				menuItem.add(context.getString(R.string.menu_send_message));
				menuItem.add(context.getString(R.string.menu_send_contact));
				menuItem.add(context.getString(R.string.menu_send_master));
			}

			menuItem.add(context.getString(R.string.app_view_contact));
			menuItem.add(context.getString(R.string.menu_edit_contact));
				
			item = new String[menuItem.size()];
			for(int i=0;i<item.length;i++){
				item[i] = menuItem.get(i);
			}
		}
		return item;
	}
	
	/**
	 * 设置收藏联系人未读信息数目
	 * @param context
	 * @param result
	 * @param favoites
	 */
	public static void setWidgetItemData(Context context, String[] result, WidgetItem[] favoites){
		
		if(result == null || result.length ==0 || favoites == null || favoites.length == 0) return;
		
		int resultLength = result.length;
		int favoritesLength = favoites.length;
		int favoritesPhonesLength = 0;
		WidgetItem widgetItem = null;
		TypeMember favoritesPhone = null;
		
		for (int len = 0; len < favoritesLength; len++) {
			
			widgetItem = favoites[len];
			if(widgetItem == null || widgetItem.phones == null) continue;
			
			favoritesPhonesLength = widgetItem.phones.size();
			
			for (int i = 0; i < favoritesPhonesLength; i++) {
				favoritesPhone = widgetItem.phones.get(i);
				for (int j = 0; j < resultLength; j++) {
					if (result[j].equals(favoritesPhone.typeContent)){
						widgetItem.unreadCount = widgetItem.unreadCount + 1;
					}
				}
			}
			
		}
	}
}
