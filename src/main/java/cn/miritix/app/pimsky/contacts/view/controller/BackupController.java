/*
 * Converts contacts, SMS, call logs, category groupings and app preferences to and from backup
 * files on external storage. A contact becomes one line of 57 positional fields separated by ",,".
 * getContactBackupStr writes those fields in a fixed order, and analysisBackupStr walks the same
 * order, handing each non-empty field and its 1-based position to fillContactByType, so the two
 * sides must stay aligned field for field. SMS, call log and category backups are read with an XML
 * pull parser that builds a bean at each start tag and keeps it at the matching end tag;
 * getXmlElementCount counts those elements. Preferences are written by writeToFile as one element
 * per entry and read back by writeSharedFile, and backupAppconfigInfo can also upload the saved
 * file in blocks.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactAddress;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * All members are static and the class keeps no fields besides the separator constant. The only
 * other thing its methods share is the "Pimsky/backup" directory under the storage root, which the
 * icon, configuration backup and recovery code all use.
 */
public class BackupController {
	//用于分离字段
	private static final String DIVISION = ",,";
	
	/**
	 * 将联系人的信息转换为字符串
	 * @param contact
	 * @return
	 */
	public static String getContactBackupStr(Context context,Contacter contact) {
		// Builds the line one field at a time, and each field adds exactly one separator except
		// field 57, the website. A value's position is therefore the number of separators before
		// it plus one. For example, mobile "138", an empty nickname and first name "Li" begin the
		// line as "138,,,,Li,,". Positions written by a bare sb.append(DIVISION) are placeholders
		// that fillContactByType ignores. Newlines are not escaped here; writeBackupContacts does
		// that after the line is built.
		StringBuffer sb = new StringBuffer();
		TypeMember tmphone = null;
		ContactOrganization org = null;
		ContactAddress ca = null;
	
		org = contact.getOrganization();
		ca = contact.getCompanyAddress();
		//获取特定的电话信息
		TypeMember wphone = contact.getPhoneByTypeName(context.getString(R.string.contact_company_phone));
		// When no phone carries the localized type name, the lookup falls back to a fixed numeric
		// id. The main line, the first home phone and the fax use the same fallback. The second
		// home phone has none, so its field is empty whenever the name is not found.
		if (wphone == null){
	   		wphone = contact.getPhoneById(3);
		}
			    	
		TypeMember wmphone = contact.getPhoneByTypeName(context.getString(R.string.contact_company_main_phone));
		if (wmphone == null){
			wmphone = contact.getPhoneById(10);
		}
			    	
		TypeMember hphone1 = contact.getPhoneByTypeName(context.getString(R.string.contact_homephone1));
		if (hphone1 == null){
			hphone1 = contact.getPhoneById(1);
		}
			    	
		TypeMember hphone2 = contact.getPhoneByTypeName(context.getString(R.string.contact_homephone2));
			    	
		TypeMember wfphone = contact.getPhoneByTypeName(context.getString(R.string.contact_company_fax));
		if (wfphone == null){
			wfphone = contact.getPhoneById(4);
		}
			    	  
		// Email and IM lookups pass a type name and a number to Contacter. A null result is
		// written as an empty field further down.
		TypeMember memail = contact.getEmail(context.getString(R.string.contact_myemail), -1);
			    	
		TypeMember oemail = contact.getEmail(context.getString(R.string.contact_otheremail), 3);
			    	
		TypeMember wemail = contact.getEmail(context.getString(R.string.contact_company_email), 2);
			    	
		TypeMember qqim = contact.getContactIM(context.getString(R.string.contact_imqq), 4);
		TypeMember msnim = contact.getContactIM(context.getString(R.string.contact_immsn), 1);
		
		//手机
		tmphone = contact.getMobilePhone();
		// Field 1. The mobile number is written only when the entry's typeid is not -1; otherwise
		// the position stays empty.
		if(tmphone.typeid != -1){
			appendString(sb,tmphone.typeContent);
		}else{
			sb.append(DIVISION);
		}
					   
		//昵称 Contacter.mNickname 
		appendString(sb, contact.mNickname);
		//姓名 Contacter.mFirstName+Contacter.mLastName 
		appendString(sb, contact.mFirstName);
			    	    
		appendString(sb, contact.mLastName);     
			    	    
		// Fields 2 to 4 above are nickname, first name and last name; this separator leaves field
		// 5 as an empty placeholder.
		sb.append(DIVISION);
		//组 ContactGroup.mName，多个组以&分隔
	    StringBuilder groupstr = null;
		// Field 6 joins, with "&", the names of groups whose mId is not -1; groups "Family" and
		// "Work" give "Family&Work". fillContactByType splits on "&" and looks each name up among
		// existing groups.
		int glength = contact.mGroups.size();
		for(int j = 0; j < glength; ++j){
		   	ContactGroup group = contact.mGroups.get(j);
		   	if(group.mId != -1){
			  if(groupstr == null){
				  groupstr = new StringBuilder();
				  groupstr.append(group.mName);
				}else{
			    groupstr.append("&").append(group.mName);
				}
			}
		}
		// Exactly one separator closes field 6 whether or not any name was collected, which keeps
		// the following positions aligned.
		if(groupstr != null){
		  sb.append(groupstr.toString()).append(DIVISION);
		}else{
		  sb.append(DIVISION);
		}

	    	    	    
		//单位 ContactOrganization.mName 
		if(org.mId !=-1){
			// Field 7 is written only when the organization's mId is not -1, and field 8 (city)
			// only when a company address exists.
			appendString(sb,org.mName);
		}else{
			sb.append(DIVISION);
		}
			    	    
		//地区 ContactAddress.mCity 
		if(ca != null){
			appendString(sb,ca.mCity);
		}else{
			sb.append(DIVISION);
		}
			   	    
		//Contacter.mLevel 
		sb.append(contact.mLevel);
		// Field 9 above is appended directly rather than through appendString, so it is never
		// empty and fillContactByType always parses it with Integer.valueOf.
		sb.append(DIVISION);

		//学校 Contacter.mSchool
		appendString(sb,contact.mSchool);
			    	    
		//籍贯 Contacter.mNativespace
		appendString(sb,contact.mNativespace);
			    	    
		//办公电话 TypeMember 
		if(wphone != null){
			appendString(sb,wphone.typeContent);
		}else{
			sb.append(DIVISION);
		}
			    	    
		// Placeholder field 13; fields 10 to 12 above are school, native place and office phone.
		sb.append(DIVISION);

	   	//公司总机 TypeMember 
		if(wmphone != null){
			appendString(sb,wmphone.typeContent);
		}else{
			sb.append(DIVISION);
		}
			    	    
		//住宅电话 TypeMember 
		if(hphone1 != null){
			appendString(sb,hphone1.typeContent);
		}else{
			sb.append(DIVISION);
		}
			  	    
		//住宅电话二 TypeMember 
		if(hphone2 != null){
			appendString(sb,hphone2.typeContent);
		}else{
			sb.append(DIVISION);
		}
			    	    
		// Placeholder field 17, after the main line (14) and the two home phones (15 and 16).
		sb.append(DIVISION);
			    	    
		//纪念日 Contacter.mAnniversary 
		appendString(sb,contact.mAnniversary);
			    	    
		// Placeholders 19 and 20 follow the anniversary in field 18.
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		//生日 Contacter.mBirthday
		appendString(sb,contact.mBirthday);

		//备注 Contacter.mNote 
		appendString(sb,contact.mNote);
			    	    
		// Fields 21 and 22 above are birthday and note; this and the next two separators are
		// placeholders 23 to 25.
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		//街道 ContactAddress.mStreet 
		if(ca != null){
			appendString(sb,ca.mStreet);
		}else{
			sb.append(DIVISION);	
		}
			    	    
		//公司传真 TypeMember 
		if(wfphone != null){
			appendString(sb,wfphone.typeContent);	
		}else{
			sb.append(DIVISION);
		}
			    	    
		// Street (26) and fax (27) are followed by placeholders 28 to 30.
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		//部门 ContactOrganization.mDepartment
		if(org.mId != -1){
			// Field 31, the department, uses the same mId test as field 7; the three emails that
			// follow fill fields 32 to 34.
			appendString(sb,org.mDepartment);	
		}else{
			sb.append(DIVISION);
		}
			    	    
		//我e-mail
		if(memail != null){
			appendString(sb,memail.typeContent);
		}else{
			sb.append(DIVISION);
		}
			    	    
		//其他e-mail
		if(oemail != null){
			appendString(sb,oemail.typeContent);
		}else{
			sb.append(DIVISION);	
		}

		//公司e-mail
		if(wemail != null){
			appendString(sb,wemail.typeContent);
		}else{
			sb.append(DIVISION);
		}
			    	    
		// These seven separators are placeholders 35 to 41.
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
			    	    
		//im qq
		if(qqim != null){
			appendString(sb,qqim.typeContent);
		}else{
			sb.append(DIVISION);
		}

		//im msn
		if(msnim != null){
			appendString(sb,msnim.typeContent);
		}else{
			sb.append(DIVISION);
		}
					   
		// Placeholder 44, after the two IM accounts in fields 42 and 43.
		sb.append(DIVISION);
			    	    
		//职务 ContactOrganization.mPosition  
		if(org.mId != -1){
		    appendString(sb,org.mPosition);
		}else{
			sb.append(DIVISION);
		}
			    	     
		// Field 45 above is the position; placeholders 46 to 51 follow.
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);
					    
		sb.append(DIVISION);

		sb.append(DIVISION);
					    
		sb.append(DIVISION);

		sb.append(DIVISION);	
			    	    
		//来往次数
		sb.append(contact.mContactTimes);
		// Field 52 above is written directly, like field 9, and is parsed back as an integer;
		// placeholders 53 to 56 follow.
		sb.append(DIVISION);
			    	    
		sb.append(DIVISION);

		sb.append(DIVISION);

		sb.append(DIVISION);

		sb.append(DIVISION);

		//主页
		if(!Tools.strIsEmpty(contact.mWebsite)){
			sb.append(contact.mWebsite);
		}
					    
		// Field 57 has no trailing separator, so a line with an empty website ends with the
		// separator of field 56. The parser then stops with index 56 and never reaches case 57.
		return sb.toString();
	}
	
	/**
	 * Always adds exactly one separator, with the text before it only when the text is non-empty.
	 * A null or empty value therefore still occupies one position.
	 */
	public static void appendString(StringBuffer sbf,String keystr){
		if(!Tools.strIsEmpty(keystr)){	
			sbf.append(keystr);
		}
		sbf.append(DIVISION);
	}
	
	 /**
	 * @方法描述：将string转化换成联系人的实体对象
	 */
	public static Contacter analysisBackupStr(Context context,String backupstr){
		// Reverses the "@#@" substitution that writeBackupContacts made, restoring multi-line
		// values such as notes before the fields are split.
		backupstr = backupstr.replaceAll("@#@", "\n");
	    Contacter contact = new Contacter();
		   
	    String tmp = "";
	    int tmplength = 0;
	    int start = 0;
	    int nextDiv = -1;
	    int index = 0;
	    int length = backupstr.length();
	    
        // Each pass consumes one field and advances start past it and its separator. Trace for
        // "138,,,,Li": nextDiv 3 gives "138" as field 1 and start becomes 5. At 5 the separator
        // starts immediately, so field 2 is empty and start becomes 7. No separator remains after
        // that, so "Li" becomes field 3 and start reaches the length.
        while(start < length){
            nextDiv = backupstr.indexOf(DIVISION, start);	
            // A separator at the current position means an empty field; only the separator is
            // skipped, but index still advances below.
            if(start == nextDiv){
          	  start = start + DIVISION.length();
            }else if(nextDiv == -1){
      		  // Without a separator after it, the field runs to the end of the string. This is how
      		  // field 57 is read.
      		  tmp = backupstr.substring(start);
      		  tmplength = tmp.length();
      		  start = start + tmplength;
            }else{
          	  tmp = backupstr.substring(start, nextDiv);
      		  tmplength = tmp.length();
      		  start = start + tmplength + DIVISION.length();       	  
            }
           
            // The index counts every field, empty ones included, so it always equals the position
            // written by getContactBackupStr.
            ++index;
            if(!Tools.strIsEmpty(tmp)){
              fillContactByType(context,contact,index,tmp);
            }
           // The reset is needed because the empty-field branch does not assign tmp. Without it
           // the previous field's text would be filled again under the new index.
           tmp = "";
        }
        
        return contact;
	}
	
	/**
	 * 根据一联系人站位获取内容 填写至其中对应的栏位中	
	 * @param contact
	 * @param index
	 * @param fillContent
	 */
	public static void fillContactByType(Context context,Contacter contact,int index,String fillContent){
		// The index is the 1-based position from getContactBackupStr. Placeholder positions and
		// any others not listed reach the default case and are ignored. Phones and emails are
		// tagged with localized type names, so the Context must supply the same strings used when
		// the backup was written. Cases 9 and 52 use Integer.valueOf, which throws
		// NumberFormatException for non-numeric text; that exception reaches the caller of
		// analysisBackupStr.
		ContactOrganization org = null;
		ContactAddress ca = null;	
		
		switch(index){
			   case 1: //手机 TypeMember
				   // The third constructor argument is 0 for every restored phone and email and -1
				   // for the two IM entries.
				   TypeMember mobilePhoneBean = new TypeMember(context.getString(R.string.contact_phone),fillContent, 0);
				   contact.addPhone(mobilePhoneBean);
				   break;
			   case 2:   //昵称 Contacter.mNickname 
					contact.mNickname = fillContent;
					break;
			   case 3:  //姓 Contacter.mFirstName 
				   	contact.mFirstName = fillContent;
				   break;
			   case 4: //名 Contacter.mLastName 
				    contact.mLastName = fillContent;
				    break;
			   case 6: //组 通过名称找到组，然后填充在里面
				    // Only groups that already exist are attached; for "Family&Old", where only
				    // "Family" exists, one group is added.
				    String[] vals = fillContent.split("&");
				    ContactGroup cgroup = null;
				    int vallength = vals.length;
				    for(int j = 0; j < vallength; ++j){
				    	cgroup = ContactsAction.getContactGroupByName(context, vals[j]);
				    	if(cgroup != null){
				    		contact.addGroup(cgroup);
				    	}
				    }
				   break;
			   case 7: //单位 ContactOrganization.mName 
				   // Field 7 is read before fields 31 and 45, so those cases add to this
				   // organization. When field 7 was empty, they create the organization
				   // themselves.
				   org = new ContactOrganization();
				   org.mTypeid = 0;
				   org.mTypeName = context.getString(R.string.contact_company);
				   org.mName = fillContent;
				   contact.mOrganization = org;
				   break;
			   case 8: //地区 ContactAddress.mCity
				   // Replaces any existing company address. This works because field 8 is handled
				   // before field 26, which adds the street to whatever address is already there.
				   ca = new ContactAddress();
				   ca.mTypeid = 0;
				   ca.mTypeName = context.getString(R.string.contact_company_address);
				   ca.mCity = fillContent;
				   contact.mCompanyAddress = ca;
				   break;
			   case 9: 
				   contact.mLevel = Integer.valueOf(fillContent);
				   break;
			   case 10:  //学校 Contacter.mSchool 
					contact.mSchool = fillContent;
					break;
			   case 11: //籍贯 Contacter.mNativespace 
				    contact.mNativespace = fillContent;
				    break;
			   case 12: //单位电话  TypeMember 
				    TypeMember officePhoneBean = new TypeMember(context.getString(R.string.contact_company_phone),fillContent, 0);
				    contact.addPhone(officePhoneBean);
				   break;
			   case 14://公司总机 TypeMember
				   TypeMember companyTelephoneBean = new TypeMember(context.getString(R.string.contact_company_main_phone),fillContent, 0);
				   contact.addPhone(companyTelephoneBean);
				   break;
			   case 15://家庭（住宅）电话（一） TypeMember 
				   TypeMember homePhoneBean1 = new TypeMember(context.getString(R.string.contact_homephone1),fillContent, 0);
				   contact.addPhone(homePhoneBean1);
				   break;
			   case 16://家庭（住宅）电话（二） TypeMember 
				   TypeMember homePhoneBean2 = new TypeMember(context.getString(R.string.contact_homephone2),fillContent, 0);
				   contact.addPhone(homePhoneBean2);
				   break;	
			   case 18://纪念日  Contacter.mAnniversary 
				   contact.mAnniversary = fillContent;
				   break;
			   case 21://生日 Contacter.mBirthday 
				   contact.mBirthday = fillContent;
				   break;
			   case 22://备注  Contacter.mNote 
				   contact.mNote = fillContent;
				   break;
			   case 26://街道 ContactAddress.mStreet
				   // Creates the address when field 8 was empty, so the street still has an object
				   // to go into.
				   if(contact.mCompanyAddress == null){
					   contact.mCompanyAddress = new ContactAddress();
					   contact.mCompanyAddress.mTypeid = 0;
					   contact.mCompanyAddress.mTypeName = context.getString(R.string.contact_company_address);
				   }
				   contact.mCompanyAddress.mStreet = fillContent;
				   break;
			   case 27://公司传真 TypeMember 
				   TypeMember officePhonebean = new TypeMember(context.getString(R.string.contact_company_fax),fillContent, 0);
				   contact.addPhone(officePhonebean);
				   break;
			   case 31://部门 ContactOrganization.mDepartment
				   if(contact.mOrganization == null){
					   contact.mOrganization = new ContactOrganization();
					   contact.mOrganization.mTypeid = 0;
					   contact.mOrganization.mTypeName = context.getString(R.string.contact_company);
				   }
				   contact.mOrganization.mDepartment = fillContent;
				   break;
			   case 32://我e-mail
				   TypeMember privateEmailBean = new TypeMember(context.getString(R.string.contact_myemail),fillContent, 0);
				   contact.addEmail(privateEmailBean);
				   break;
			   case 33://其他e-mail
				   TypeMember otherEmailBean = new TypeMember(context.getString(R.string.contact_otheremail),fillContent, 0);
				   contact.addEmail(otherEmailBean);
				   break;
			   case 34://公司e-mail
				   TypeMember companyEmailBean = new TypeMember(context.getString(R.string.contact_company_email),fillContent, 0);
				   contact.addEmail(companyEmailBean);
				   break;
			   case 42://im qq
				   TypeMember qqImBean = new TypeMember(context.getString(R.string.contact_imqq),fillContent, -1);
				   contact.addIM(qqImBean);
				   break;
			   case 43://im msn
				   TypeMember msnImBean = new TypeMember(context.getString(R.string.contact_immsn),fillContent, -1);
				   contact.addIM(msnImBean);
				   break;
			   case 45://职务 ContactOrganization.mPosition
				   if(contact.mOrganization == null){
					   contact.mOrganization = new ContactOrganization();
					   contact.mOrganization.mTypeid = 0;
					   contact.mOrganization.mTypeName = context.getString(R.string.contact_company);
				   }
				   contact.mOrganization.mPosition = fillContent;
				   break;
			   case 52://来往次数
				   contact.mContactTimes  = Integer.valueOf(fillContent);
				   break;
			   case 57://网页
				   contact.mWebsite = fillContent;
				   break;
			   default:
				   break;
			}
	}
	

	/**
	 * 将联系人的信息转到文件中
	 * @param fillList
	 * @param fileName
	 * @param encoding
	 * @return
	 */
	public static boolean writeBackupContacts(Context context,ArrayList<Contacter> fillList,String fileName,String encoding    ) {
		      // Writes one line per contact in list order and returns false for a null list, an
		      // empty file name, an unknown encoding name or any exception thrown while writing.
		      if (fillList == null) {
			          return false;
		      }
		      if (TextUtils.isEmpty(fileName)) {
		          return false;
		      }
		      
		      FileOutputStream os = null;
		      OutputStreamWriter osw = null;
		      BufferedWriter bw = null; 
		      try {    
		          // The second argument, false, truncates any existing file rather than appending
		          // to it.
		          os = new FileOutputStream(fileName,false);
		          osw = new OutputStreamWriter(os,encoding );
		          bw = new BufferedWriter(osw);
		          
		          Contacter contact = null;
		          int length = fillList.size();
		          for(int i = 0; i < length; ++i){
		              contact = fillList.get(i);
		              String filestr = getContactBackupStr(context,contact);
		              // Newlines inside values become "@#@", so each contact stays on exactly one
		              // line. A note "a\nb" is stored as "a@#@b"; this is why
		              // getBackupContactsLines can count lines to count contacts.
		              filestr = filestr.replaceAll("\n", "@#@");
		              bw.write(filestr);
		              bw.newLine();
		          }
		      } catch (Exception e) { 
				  e.printStackTrace();
				  // The finally block still runs after this return, so the streams are closed on
				  // failure too.
				  return false;
		      } finally {
		          // Each close has its own try, so a failure closing the buffered writer does not
		          // skip closing the inner writer or the file stream.
		          if(bw != null){
		        	  try{
				          bw.close();
		        	  }catch(IOException ioex){
		        		  ioex.printStackTrace();
		        	  }
		          }
		          if(osw != null){
		        	  try{
				          osw.close();
		        	  }catch(IOException ioex){
		        		  ioex.printStackTrace();
		        	  }
		          }
		          if(os != null){
		        	  try{
			              os.close();
		        	  }catch(IOException ioex){
		        		  ioex.printStackTrace();
		        	  }
		          }
		    }
		      return true;
	}

	/**
	 * Returns one SMSBean per SMS element, in document order. It returns null for a null stream or
	 * for any parse or number error, and an empty list when the document has no SMS elements.
	 * Attributes other than the listed names are ignored. The method closes the stream it is given
	 * once parsing has begun.
	 */
	public static ArrayList<SMSBean> analysisSMSFromXml(InputStream smsStream,String encoding){
		if(smsStream == null){
			return null;
		}
	    ArrayList<SMSBean> smsList = null;
	    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
	    SMSBean sms  = null;
	    try {
	           parser.setInput(smsStream, encoding);  //设置输入流 并指明编码方式
	           
	           int eventType = parser.getEventType(); 
	           while (eventType != XmlPullParser.END_DOCUMENT) {
	        	   switch (eventType) {
	        	        case XmlPullParser.START_DOCUMENT:
	    				     // The list is created only here, at START_DOCUMENT, which
	    				     // getEventType reports right after setInput.
	    				     smsList = new ArrayList<SMSBean>();
	        	        	 break;
	        	        case XmlPullParser.START_TAG:
	        	        	String startTag = parser.getName();
	        	        	// Any attribute with an empty value is skipped, so the bean keeps that
	        	        	// field's default.
	        	        	if("SMS".equals(startTag)){
		        	        	sms = new SMSBean();
		        	            int attrCount = parser.getAttributeCount();
		        	            String attrName = "" ;
		        	            //循环处理当前标签的属性
		        	            for(int i = 0; i < attrCount; ++i){
		        	            	attrName = parser.getAttributeName(i);
		        	            	String value = parser.getAttributeValue(i);
		        	            	if("address".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            			sms.address = value;	
		        	            		}
		        	            	}else if("subject".equals(attrName)){
			                    		if(!Tools.strIsEmpty(value)){
			                    			sms.subject = value;
                                        }
		        	            	}else if("body".equals(attrName)){
			                    		if(!Tools.strIsEmpty(value)){
			                    			// The body text is converted to bytes through
			                    			// ClientCommonUtils and then decoded with the platform
			                    			// default charset.
			                    			byte[] tmpbytes = ClientCommonUtils.convertStr2Bytes(value,"",0);
			                    			sms.body = new String(tmpbytes);
			                    		}
		        	            	}else if("service_center".equals(attrName)){
			                    		if(!Tools.strIsEmpty(value)){
			                    			sms.service_center = value;
                                        }
			                    	}else if("person".equals(attrName)){
			                    		if(!Tools.strIsEmpty(value)){
			                    		   sms.person = value;
			                    		}
		        	            	}else if("date".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            		  // Numeric attributes are parsed with valueOf; a
		        	            		  // non-numeric value throws and the catch below discards
		        	            		  // the whole list.
		        	            		  sms.date = Long.valueOf(value);
		        	            		}
	        	            		}else if("protocol".equals(attrName)){
	        	            			if(!Tools.strIsEmpty(value)){
	        	            			   sms.protocol = Integer.valueOf(value);
	        	            			}
		        	            	}else if("read".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            		   sms.read = Integer.valueOf(value);
		        	            		}
	        	            		}else if("status".equals(attrName)){
	        	            			if(!Tools.strIsEmpty(value)){
	        	            			   sms.status = Integer.valueOf(value);
	        	            			}
		        	            	}else if("type".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            		  sms.type = Integer.valueOf(value);
		        	            		}
	        	            		}else if("reply_path_present".equals(attrName)){
	        	            			if(!Tools.strIsEmpty(value)){
	        	            			  sms.reply_path_present = Integer.valueOf(value);
	        	            			}
		        	            	}else if("locked".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            		  sms.locked = Integer.valueOf(value);
		        	            		}
	        	            		}
		        	            }	        
	        	        	}
	        	            break;
	        	            
	        	        case XmlPullParser.END_TAG:
	        	            String endTag = parser.getName();    //调用getName方法返回当前标签名
	      			        if("SMS".equals(endTag)){
		        	        	// The null check keeps an SMS end tag that has no open bean from
		        	        	// adding anything; clearing the bean makes each element start
		        	        	// fresh.
		        	        	if(sms != null && smsList != null){
		        	        		smsList.add(sms);
		        	        		sms = null;
		        	        	}
	        	            }
	        	            break;
	        	        } 
	        	   eventType = parser.next();
        } 
     }catch (Exception e) {
	         // A failure returns null rather than the elements parsed so far, so callers cannot
	         // tell how far parsing got.
	         smsList = null;
     }finally{
    	 if(smsStream != null){
    		try {
				smsStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			    
		 }
    }
    return smsList;
}
	
	
	/**
	 * @方法描述：解析分类信息
	 */
	public static ArrayList<CategoryInfo> analysisCategoryFromXml(InputStream smsStream,String encoding,Context context){
		// Builds CategoryInfo objects from CATEGORY elements, each holding GroupCategoryInfo
		// entries from nested GROUPS elements. As a side effect it decodes group icons into the
		// AppData singleton. Null and error handling match analysisSMSFromXml: null on any
		// exception, and the stream is closed at the end.
		if(smsStream == null){
			return null;
		}
	    ArrayList<CategoryInfo> categorylist = null;
	    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
	    CategoryInfo categoryinfo  = null;
	    GroupCategoryInfo gcinfo = null;
	    // Icons are put into this shared map while parsing, so they stay there even when a later
	    // error makes the method return null.
	    AppData appData = AppData.getInstance();
	    try {
	           parser.setInput(smsStream, encoding);  //设置输入流 并指明编码方式
	           int eventType = parser.getEventType(); 
	           while (eventType != XmlPullParser.END_DOCUMENT) {
	        	   switch (eventType) {
	        	        case XmlPullParser.START_DOCUMENT:
	        	        	categorylist = new ArrayList<CategoryInfo>();
	        	        	break;
	        	        case XmlPullParser.START_TAG:
	        	        	String startTag = parser.getName();
                            if("CATEGORY".equals(startTag)){
                            	categoryinfo = new CategoryInfo(context);
		        	            int attrCount = parser.getAttributeCount();
		        	            String attrName = "" ;
		        	            //循环处理当前标签的属性
		        	            for(int i = 0; i < attrCount; ++i){
		        	            	attrName = parser.getAttributeName(i);
		        	            	String value = parser.getAttributeValue(i);
		        	            	if("name".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            			categoryinfo.name = value;
                                        }
		        	            	}else if("sort_index".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            			categoryinfo.sort_index = Integer.valueOf(value);
		        	            		}
	        	            		}
		        	            }	        
	        	            }else if("GROUPS".equals(startTag)){
	        	            	// A new entry is started for every GROUPS tag; it is attached to
	        	            	// the open category only at its end tag.
	        	            	gcinfo = new GroupCategoryInfo();
			        	        int atCount = parser.getAttributeCount();
			        	         //循环处理当前标签的属性
			        	        for(int j = 0; j < atCount; ++j){
			        	            String na = parser.getAttributeName(j);
			        	            String va = parser.getAttributeValue(j);
			        	            if("group_name".equals(na)){
			        	            	if(!Tools.strIsEmpty(va)){
			        	            		ContactGroup con = ContactsAction.getContactGroupByName(context,va);
			        	            		if(con != null){
			        	            			// The stored id comes from an existing group with
			        	            			// this name; an unknown name leaves the id at its
			        	            			// default.
			        	            			gcinfo.setGroupid(Long.valueOf(con.getmId()));
			        	            		}
			        	            	}
			        	            }else if("categoryId".equals(na)){
			        	            	if(!Tools.strIsEmpty(va)){
			        	            		gcinfo.setCategoryId(Integer.valueOf(va));
			        	            	}
			        	            }else if("contactCount".equals(na)){
		        	            		if(!Tools.strIsEmpty(va)){
		        	            			gcinfo.setContactCount(Integer.valueOf(va));
		        	            		}
	        	            		}else if("group_icon".equals(na)){
	        	            			if(!Tools.strIsEmpty(va)){
	        	            				// The icon is keyed by gcinfo.groupid as it stands at
	        	            				// this moment, so a group_name attribute must come
	        	            				// earlier in the same element for the icon to land
	        	            				// under the resolved id. Each icon is written to the
	        	            				// same fixed file and decoded at once, so the file
	        	            				// holds only the latest icon.
	        	            				changeStringToPicFile(va);
	        	            				appData.mGroupIcons.put(gcinfo.groupid, BitmapFactory.decodeFile("sdcard/Pimsky/backup/b.jpg"));
		        	            	    }
	        	            		}
			        	        }
	        	        	}
	        	            break;
	        	            
	        	        case XmlPullParser.END_TAG:
	        	            String endTag = parser.getName();    //调用getName方法返回当前标签名
	      			        if("CATEGORY".equals(endTag)){
		        	        	if(categoryinfo != null && categorylist != null){
		        	        		categorylist.add(categoryinfo);
		        	        		categoryinfo = null;
		        	        	}
	        	            }else if("GROUPS".equals(endTag)){
	        	            	// A GROUPS element that ends while no category is open is dropped.
	        	            	if(gcinfo != null && categoryinfo != null){
	        	            		 categoryinfo.groups.add(gcinfo);
	        	            		 gcinfo = null;
	        	            	}
	        	            }
	        	            break;	       
	        	        }
	        	   eventType = parser.next();
        } 
     }catch (Exception e) {
	         categorylist = null;
     }finally{
    	 if(smsStream != null){
    		try {
				smsStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			    
		 }
    }
    return categorylist;
}
	
	
	/**
	 * Replaces the fixed file "sdcard/Pimsky/backup/b.jpg" with the bytes that ClientCommonUtils
	 * derives from the string. analysisCategoryFromXml decodes this file straight after each call.
	 */
	private static void changeStringToPicFile(String pic){
		FileOutputStream fos = null;
		try {
			File file = new File("sdcard/Pimsky/backup");
    		File f = new File("sdcard/Pimsky/backup/b.jpg");
			// mkdir creates only the last directory level, so "sdcard/Pimsky" must already exist
			// for the file to be created.
			if(!file.exists()){
				file.mkdir();
			}
		    if(f.exists()){
			    f.delete();
			}
		    f.createNewFile();
			
		    String fileName = "sdcard/Pimsky/backup/b.jpg";	
			fos = new FileOutputStream(fileName);	
			byte[] data =ClientCommonUtils.convertStr2Bytes(pic,"",0);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller decodes whatever file is present,
			// possibly a deleted or partly written one.
			e.printStackTrace();
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch(Exception ex){
					
				}
			}
		}
	}
	
	
	/**
	 * 获取通话记录
	 * @方法描述：
	 * @param smsStream
	 * @param encoding
	 * @return
	 */
	public static ArrayList<CallLogBean> analysisCallLogFromXml(InputStream smsStream,String encoding){
		// Same parsing pattern as analysisSMSFromXml, applied to CALLLOG elements and CallLogBean
		// fields: empty attributes are skipped, any exception returns null, and the given stream
		// is closed.
		if(smsStream == null){
			return null;
		}
	    ArrayList<CallLogBean> calllogList = null;
	    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
	    CallLogBean calllog  = null;
	    try {
	           parser.setInput(smsStream, encoding);  //设置输入流 并指明编码方式
	           int eventType = parser.getEventType(); 
	           while (eventType != XmlPullParser.END_DOCUMENT) {
	        	   switch (eventType) {
	        	        case XmlPullParser.START_DOCUMENT:
	        	        	calllogList = new ArrayList<CallLogBean>();
	        	        	break;
	        	        case XmlPullParser.START_TAG:
	        	        	String startTag = parser.getName();
                            if("CALLLOG".equals(startTag)){
                            	// Any bean still open from an unclosed CALLLOG element is replaced
                            	// here and never added.
                            	calllog = new CallLogBean();
		        	            int attrCount = parser.getAttributeCount();
		        	            String attrName = "" ;
		        	            //循环处理当前标签的属性
		        	            for(int i = 0; i < attrCount; ++i){
		        	            	attrName = parser.getAttributeName(i);
		        	            	String value = parser.getAttributeValue(i);
		        	            	if("number".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            			calllog.mNumber = value;
                                        }
	        	            		}else if("date".equals(attrName)){
	        	            			if(!Tools.strIsEmpty(value)){
	        	            				calllog.mDate = Long.valueOf(value);
	        	            			}
		        	            	}else if("duration".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
	        	            				calllog.mDuration = Long.valueOf(value);
		        	            		}
	        	            		}else if("type".equals(attrName)){
	        	            			if(!Tools.strIsEmpty(value)){
	        	            				calllog.mType = Integer.valueOf(value);
	        	            			}
		        	            	}else if("new".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            			calllog.mNew = Integer.valueOf(value);
		        	            		}
	        	            		}else if("name".equals(attrName)){
	        	            			if(!Tools.strIsEmpty(value)){
	        	            				calllog.mName = value;
	        	            			}
		        	            	}else if("phonetype".equals(attrName)){
		        	            		if(!Tools.strIsEmpty(value)){
		        	            			calllog.mPhoneType = Integer.valueOf(value);
		        	            		}
	        	            		}else if("typename".equals(attrName)){
	        	            			if(!Tools.strIsEmpty(value)){
	        	            				calllog.mTypeName = value;
	        	            			}
		        	            	}
		        	            }	        
	        	        	}
	        	            break;
	        	        case XmlPullParser.END_TAG:
	        	            String endTag = parser.getName();    //调用getName方法返回当前标签名
	      			        if("CALLLOG".equals(endTag)){
		        	        	if(calllog != null && calllogList != null){
		        	        		calllogList.add(calllog);
		        	        		calllog = null;
		        	        	}
	        	            }
	        	            break;	        	            
	        	        } 
	        	   eventType = parser.next();
        } 
     }catch (Exception e) {
	         calllogList = null;
     }finally{
    	 if(smsStream != null){
    		try {
				smsStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			    
		 }
    }
    return calllogList;
}
	
	
	/**
	 * @方法描述：返回备份的联系人的行数
	 * @param encoding
	 * @return
	 * int
	 */
	public static int getBackupContactsLines(String fileName,String encoding){
		  // Counts the lines of a contact backup, which equals the number of contacts because
		  // writeBackupContacts keeps each contact on one line.
		  InputStreamReader isr = null;
		  FileInputStream is = null;
	      BufferedReader br = null; 
	      int size = 0;
	      try {    
	          is = new FileInputStream(fileName);
	          isr = new InputStreamReader(is,encoding);
	          br = new BufferedReader(isr);
	          String temp = br.readLine();
	          while(temp != null){
	        	  ++size;
	        	  temp = br.readLine();
	          }
	      } catch (Exception e) { 
			  // On error the count reached so far is returned; it is 0 when the file cannot be
			  // opened.
			  e.printStackTrace();
	      } finally {
	    	  try{
			          if(br != null){
				          br.close();
			          }
			         if(isr != null){
				          isr.close();
			          }
			         if(is != null){
			             is.close();
			         }
	    	}catch(Exception ex){
				    			
	    }
	  }
	      return size;
	}
	
	
	/**
	 * Counts start tags named elementName anywhere in the file, nested ones included. It opens and
	 * closes the file itself, and on a parse error returns the count reached so far.
	 */
	public static int getXmlElementCount(String fileName,String encoding,String elementName){
		InputStream smsStream = null;
		int count = 0;
	    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
	    try {
	    	smsStream = new FileInputStream(fileName);
	        parser.setInput(smsStream, encoding);  //设置输入流 并指明编码方式          
	        int eventType = parser.getEventType(); 
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	switch (eventType) {
	        	  case XmlPullParser.START_DOCUMENT:
	        	    break;
	        	  case XmlPullParser.START_TAG:
	        		String startTag = parser.getName();
	        	    // elementName must not be null; a null name throws here and the method returns
	        	    // 0.
	        	    if(elementName.equals(startTag)){
                      ++count;
	        	    }
	                break;
	              } 
	        	   eventType = parser.next();
                } 
             
           }catch (Exception e) {
        	   e.printStackTrace();
             }finally{
    	         if(smsStream != null){
    		         try {
				          smsStream.close();
			          } catch (Exception e) {
			          }			    
		         }
             }
           return count;
	}
	
	/**
	 * @方法描述：返回备份的短信的行数
	 * @param encoding
	 * @return
	 * int
	 */
	public static int getBackupMmsLines(String fileName,String encoding){
		// Counts SMS elements, the same element name that analysisSMSFromXml turns into beans.
		return getXmlElementCount(fileName,encoding,"SMS");
	}
	
	
	/**
	 * 返回备份的通话记录
	 * @方法描述：
	 * @param fileName
	 * @param encoding
	 * @return
	 * int
	 */
	public static int getBackupCalllogsLines(String fileName,String encoding){
		// Counts CALLLOG elements, the same element name that analysisCallLogFromXml turns into
		// beans.
		return getXmlElementCount(fileName,encoding,"CALLLOG");
	}
	
	
	/**
	 * （应用配置信息）将SharedPreferences的getAll（）所得的所有信息以xml形式写入输出流
	 */
	public static void writeToFile(OutputStream outstream,Map<String,?> maps)
    {
		// Writes the map as a "map" root holding one empty element per entry. Each element is
		// named after the value's simple class name and carries key and value attributes. The
		// stream is neither flushed beyond the serializer's own endDocument nor closed; the caller
		// owns it. Errors are printed and leave the document unfinished.
		try{
            Set<String> key = maps.keySet();
            // 创建一个xmlSerializer对象，用于把准备好的东西写到xml文件中
            XmlSerializer serializer = Xml.newSerializer();
            // UTF-8 here must match the fixed UTF-8 that writeSharedFile uses when reading the
            // file back.
            serializer.setOutput(outstream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "map");
            Iterator<String> it = key.iterator();
            while (it.hasNext()) {
            	String keyStr = (String) it.next();
            	Object value = maps.get(keyStr);
            	//得到这个Map里面value的类名
            	String classtype = value.getClass().toString();
            	//从后向前查找最后一个点
            	int index = classtype.lastIndexOf(".");
            	// Class.toString gives "class java.lang.Integer"; everything after the last dot,
            	// "Integer", becomes the tag name that writeSharedFile passes back as the type.
            	if(index != -1){
            		//如果找到字符的，先取出这一段，留下classname
            		classtype = classtype.substring(index +1);
	                // 以值的类名作为标签名
	                serializer.startTag(null, classtype);
	                // 添加两个属性
	                serializer.attribute(null, "key", keyStr);
	                // The key is written before the value because writeSharedFile reads the
	                // attributes by position, 0 then 1.
	                serializer.attribute(null, "value", value.toString());
	                serializer.endTag(null, classtype);
            	}
            }
            serializer.endTag(null, "map");
            serializer.endDocument();
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }
	
	
	/**
	 * @方法描述：应用配置信息开始备份
	 * @param xmlfileName
	 */
	public static Message backupAppconfigInfo(Context context,String xmlfileName,boolean isupload){
    	// Saves the "config" preferences as XML under Pimsky/backup on external storage. It
    	// returns null when there is no storage root, when opening or writing the file fails, or
    	// when isupload is false. Only an upload run returns a Message: what is 34, obj is the
    	// text from getUploadResult, and arg1 is the last upload return code.
    	String sdcardRoot = Tools.getSdcardRoot();
    	if(sdcardRoot != null){
    		Tools.createFile("Pimsky/backup", xmlfileName);
    		String filename = sdcardRoot + "/Pimsky/backup/" + xmlfileName;
    		SharedPreferences   shared  = context.getSharedPreferences("config",Context.MODE_PRIVATE); 
    		Map<String, ?> alluser=shared.getAll(); 
    		File savefile=new File(filename); 
    		FileOutputStream outstream = null;
    		try {    			
                //写入到sdcard中
    			outstream = new FileOutputStream(savefile); 
                writeToFile(outstream, alluser);
    		}catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}

    		try{
    			// The file is flushed and closed before readFileForBuffers reads it for the
    			// upload.
    			if( outstream != null){
    				outstream.flush();
                    outstream.close(); 
                    outstream = null;
    			}
    			Message msg = null;
    			
    			if(isupload){
    				// The helper splits the file into block strings; their count decides below
    				// whether a start request is needed.
    				String paramStrs[] = ClientCommonUtils.readFileForBuffers(filename, 64,",");
    				int blockCount = paramStrs.length;
    				String isContinueUpload = "0";
    				int size = ClientCommonUtils.fileUploadSize(paramStrs,",");
    				Log.i("Test","blockCount:" + blockCount);
    				msg = new Message();
    				long uploadTimes = System.currentTimeMillis();
    				int ret_code = 0;
    				msg.what = 34;
    				//只有一块时直接上传，否则先请求上传并取得要上传的块号
    				if(blockCount == 1){
    					// With a single block the start request is skipped: the code is set to 1
    					// so the loop runs, and the continue flag is "1".
    					ret_code = 1;
    					isContinueUpload = "1";
    				}else{
    					// With several blocks, "0" is sent first as the block text; the returned
    					// code drives the loop below.
    					ret_code = UserController.uploadBlockFile("0",size,uploadTimes,isContinueUpload,5,0,false);
    				}
    		    	// The loop ends when the code is 0 or -6 and breaks on any other negative code
    		    	// except -10. A positive code is passed to getWaitUpDownloadFileBytesStr to
    		    	// choose the text for the next call.
    		    	while(ret_code != 0 && -6 != ret_code){
    		    		if(-10 == ret_code){
    		    			// A -10 result is turned into 0 before the block text is chosen, so
    		    			// the next call goes ahead with that value.
    		    			ret_code = 0;
    		    		}
    		    		String str = null;
    		    		if(blockCount == 1){
    		    			str = paramStrs[0];
    		    		}else{
    		    			str = ClientCommonUtils.getWaitUpDownloadFileBytesStr(paramStrs,64,ret_code);
    		    		}
    		    		
    		    		ret_code = UserController.uploadBlockFile(str,size,uploadTimes,isContinueUpload,5,0,false); 
    		    		if(ret_code < 0 && ret_code != -10){
    		    			break;
    		    		}
    		    	} 
    		    	
    		    	// The second element of the returned info, parsed as a long, is stored under
    		    	// "upload_backup_config_times" when present.
    		    	String[] uploadInfo = UserController.getUploadAppConfigInfo( AppData.getInstance().user);
    		    	if(uploadInfo != null && uploadInfo .length >= 2){ 
    		    		long uploadtimes = -1;
    		    		if(!Tools.strIsEmpty(uploadInfo[1])){
    		    			uploadtimes = Long.valueOf(uploadInfo[1]);
    		    		}
    		    		if(uploadtimes != -1){
    		    			AppConfig.getInstance().writeBackupLong(context, "upload_backup_config_times", uploadtimes);
    		    		}
    		    	}
    		    	
    		    	// The final code, whether success or failure, is turned into display text with
    		    	// a fixed label.
    		    	String upload_result = UserController.getUploadResult(ret_code,"应用配置信息");
    		    	msg.obj = upload_result;
    		    	msg.arg1 = ret_code;
    		    	//短暂休息
					Thread.sleep(1000L);
    			}
                
    			if(msg != null){
    				return msg;
    			}
			}catch(Exception ex){
				ex.printStackTrace();
			}			
    	}else{
    		Log.i("Test", "sdcard can't support");
    	}
    	
    	return null;
    }
	
	
	/**
	 * Reads XML from writeToFile and writes every entry into the preferences named sharedfileName
	 * through AppConfig. Exceptions propagate to the caller, and because the editor is committed
	 * only after the whole document is read, a failure part way through stores nothing.
	 */
	public static void writeSharedFile(Context context,InputStream instream,String sharedfileName) throws Exception{
	    	XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
	        parser.setInput(instream, "UTF-8");  //设置输入流 并指明编码方式          
	        int eventType = parser.getEventType(); 
	        String type = null;
	        SharedPreferences sp = context.getSharedPreferences(sharedfileName, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();  
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	switch (eventType) {
	        	  case XmlPullParser.START_DOCUMENT:
	        	    break;
	        	  case XmlPullParser.START_TAG:
	        		 String key = null;
	        		 String value = null;
	                 type = parser.getName();
	                 int attrCount = parser.getAttributeCount();
	                 // The root "map" tag has no attributes and is skipped by this check. For
	                 // entry tags, attribute 0 is taken as the key and attribute 1 as the value,
	                 // matching the order writeToFile uses.
	                 if(attrCount >= 2){
	                    key = parser.getAttributeValue(0);
	        	        value = parser.getAttributeValue(1);
	                    AppConfig.getInstance().writeToSharedFile(type, key, value, editor);
	                 }
	        	    break;
	        	 }	        	 
	        	 eventType = parser.next();
            } 
	        // A single commit at the end applies all entries together.
	        editor.commit();  
	    }
	 
	
	
	 /**
	  * Restores preferences from a file under Pimsky/backup. A null or empty name, a missing
	  * storage root or a missing file makes the method return without doing anything, and parse
	  * errors are swallowed silently.
	  */
	 public static void recoverSharedFile(Context context,String fileName){
	    	if(fileName == null || "".equals(fileName)){
	    		return;
	    	}
	    	String sdcardRoot = Tools.getSdcardRoot();
	    	if(sdcardRoot == null){
	    		return;
	    	}
	    	
	    	String filename = sdcardRoot + "/Pimsky/backup/" + fileName;
			File file = new File(filename);
			if(file.exists()){
				FileInputStream inputstream = null;
				try {
					inputstream = new FileInputStream(file);
					// The preferences name is the file name cut at its last ".xml". "config.xml"
					// restores into "config", the set that backupAppconfigInfo reads, while
					// "a.xml.bak" would become "a".
					int suffix_index = fileName.lastIndexOf(".xml");
			        if(suffix_index != -1){
		                fileName = fileName.substring(0, suffix_index);
		            }
					// writeSharedFile reads the stream but does not close it, so the finally block
					// below closes it.
					writeSharedFile(context, inputstream, fileName);
				} catch (Exception e) {
				}finally{
					if(inputstream != null){
						try {
							inputstream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} 
	}

}
