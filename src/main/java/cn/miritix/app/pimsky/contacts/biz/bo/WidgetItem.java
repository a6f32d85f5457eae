/*
 * Data for one widget entry: contact id, name, photo, phone entries and an unread count starting
 * at 0.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Widget显示数据
 * 
 */
public class WidgetItem {
   public  Bitmap photos;
   public long contactID;
   public List<TypeMember> phones;	
   public String name;
   public int unreadCount=0;   
}
