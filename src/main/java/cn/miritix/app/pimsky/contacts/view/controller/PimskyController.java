/*
 * Static helpers that sit between the contact views and the data layer. Many methods simply
 * forward to ContactsAction, ContactsService, PhoneAction or CategoryAction. The rest build and
 * edit the flat TreeElement lists behind the contact tree views. initPhoneContacts and
 * fillSearchData turn Contacter lists into TreeElements, either flat through fillElements or
 * through the recursive sortTreeElements. That method walks AppConfig's mSortArray one key per
 * level, grouping by group, category or an IOrderBy, and adds contact leaves (type 9) at the
 * deepest level. Callers keep one list of every element built and one of the rows on screen;
 * flodElements moves children between them on expand and collapse.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.CheckBox;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.CategoryAction;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.action.PhoneAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ComparatorFactory;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactAddress;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.IOrderBy;
import cn.miritix.app.pimsky.contacts.biz.bo.OrderByFactory;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.biz.service.ContactsService;
import cn.miritix.app.pimsky.contacts.pi.dao.DBHelper;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.utility.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PimskyController {
	private static boolean flag = false;

	/**
	 * 获取常用联系人的名字
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getCommonName(Context context){
		return ContactsAction.getCommonName(context);
	}
	
	/**
	 * 获取收藏联系人的ID
	 * @param context
	 * @return
	 */
	public static ArrayList<Long> getFavoriteId(Context context){
		return ContactsAction.getFavoriteId(context);
	}
	/**
	 * 获得手机通讯录所有联系人
	 * @param context  上下文
	 * @param mhandler 通信器
	 */
	public static void fillContactsList(Context context,
			Handler mhandler) {
		// Creating an empty list on the shared AppData singleton first means checkContactsNull
		// reports false from here on, even before ContactsAction has added anything.
		if (AppData.getInstance().mContacts == null) {
			AppData.getInstance().mContacts = new ArrayList<Contacter>();
		}
		//填充手机通讯录顶级元素
		ContactsAction.fillContactsList(context,mhandler);
	}
	
	/**
	 * 初始化手机通讯录列表并且发消息给主线程通知初始化完毕
	 * @param mPhoneContacts
	 * @param keyid 通知主线程的标示
	 * @param mHandler
	 * @param phoneElements
	 * @param treeElementsCount
	 * @param phoneRoot
	 * @param comparator
	 */
	public static void initPhoneContacts(ArrayList<Contacter> mPhoneContacts,int keyid,
			Handler mHandler,ArrayList<TreeElement> phoneElements,
			ArrayList<TreeElement> treeElementsCount,TreeElement phoneRoot,
			Comparator<Contacter> comparator,Context context ){
		AppData appData = AppData.getInstance();
		// With contacts, the root is added collapsed to both lists, its count set to the number of
		// contacts, and the tree is built beneath it. With a null or empty list no elements are
		// added.
		if(mPhoneContacts != null && mPhoneContacts.size()>0){
			if(phoneRoot != null){
				phoneRoot.expanded = false;
				phoneRoot.count = mPhoneContacts.size();
				phoneElements.add(phoneRoot);
				treeElementsCount.add(phoneRoot);
			}
			// mIsSorting is raised on AppData only while the tree is built. This overload of
			// sortTreeElements catches its own exceptions, so the flag is lowered again even when
			// building fails.
			appData.mIsSorting = true;
			sortTreeElements(mPhoneContacts, phoneElements, treeElementsCount, phoneRoot,comparator,context);
			appData.mIsSorting = false;
			// A keyid of -1 or a null handler suppresses the notification in both branches.
			if(keyid != -1&&mHandler != null){
				Message msg = new Message();
				msg.what = keyid;
				mHandler.sendMessage(msg);
			}
		}else if(keyid != -1&&mHandler != null){
			Message msg = new Message();
			// An empty or null contact list sends code 4 whatever keyid was. For example, zero
			// contacts with keyid 3 sends what=4, not 3.
			msg.what = 4;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 清空手机通讯录列表
	 */
	public static void clearPhoneElements(){
		
	}
	
	/**
	 * 判断所有联系人是否为空
	 * @return 布尔
	 */
	public static boolean checkContactsNull(){
		return AppData.getInstance().mContacts == null;
	}
	
	/**
	 * 从所有联系人里查询依姓名
	 * @param name
	 * @return 联系人列表
	 */
	public static ArrayList<Contacter> getSearchResult(String name,ArrayList<Contacter> searchresult){
		return AppData.getInstance().getContacts(name,searchresult);
	}
	
	/**
	 * 填充搜索结果数据
	 * @param searchresult
	 * @param searchFlag
	 * @param timecomparator
	 * @param searchElements
	 * @param searchElementscount 
	 * @return 结果排序和填充到列表
	 */
	public static boolean fillSearchData(ArrayList<Contacter> searchresult,
			int searchFlag, Comparator<Contacter> timecomparator,
			ArrayList<TreeElement> searchElements,
			ArrayList<TreeElement> searchElementscount,Context context){
		TreeElement.resetID();
		boolean flag = false;
		//小于等于20个 元素不进行多级元素选择模式，否则进行多级选择模式
		if(searchFlag <= 20){
			fillElements(searchresult,timecomparator,searchElements,searchElementscount,false,false);
		}else{
			flag = true;
			AppData.getInstance().mIsSorting = true;
			sortTreeElements(searchresult, searchElements, searchElementscount, null,timecomparator,context);
			AppData.getInstance().mIsSorting = false;
		}
		return flag;
	}
	
	/**
	 * 填充默认联系人列表
	 * @param mPhoneContacts
	 * @param timecomparator
	 * @param searchElements
	 * @param searchelementsCount
	 * @param isSelect 是否为选择联系人 false
	 */
	public static void fillElements(
			ArrayList<Contacter> mPhoneContacts,
			Comparator<Contacter> timecomparator,
			ArrayList<TreeElement> searchElements,
			ArrayList<TreeElement> searchelementsCount,boolean isSelect,boolean start){
		// Null or empty input adds nothing. Otherwise each contact becomes a top-level leaf (type
		// 9, level 0, parent -1) appended to both lists, so every leaf is visible at once.
		if(mPhoneContacts != null && mPhoneContacts.size() !=0){
			//按给定的比较器对联系人排序
			if(timecomparator != null){
				// The sort is in place, so the caller's contact list is reordered as well.
				java.util.Collections.sort(mPhoneContacts,timecomparator);
			}
			Contacter contact = null;
			TreeElement mycontact = null;
			int length = mPhoneContacts.size();
			for(int i = 0;i < length ; i++){
				contact = mPhoneContacts.get(i);
				mycontact = new TreeElement();
				mycontact.title = contact.getName();
				mycontact.type = 9;
				mycontact.mhasChild = false;
				mycontact.mContactid = contact.mContactid;
				mycontact.level = 0;
				mycontact.parent = -1;
				mycontact.mhasParent = false;
				// A true start marks every leaf as starred; otherwise the star follows the
				// contact's mStarred being 1.
				mycontact.isStar = start?start:contact.mStarred==1;
				// isSelect can only set isCheck to true; when it is false the element keeps
				// TreeElement's default.
				if(isSelect){
					mycontact.isCheck = true;
				}
				searchElements.add(mycontact);
				searchelementsCount.add(mycontact);
			}
		}
	}
		
	/**
	 * 设置收藏标识根据联系人集合
	 * @param isStar 是否收藏
	 * @param searchElements
	 */
	public static void setElementStart(boolean isStar,ArrayList<TreeElement> searchElements){
		// Only contact leaves (type 9) change; group and category nodes keep their star value.
		for(TreeElement element:searchElements){
			if(element.type == 9){
				element.isStar = isStar;
			}
		}
	}
	
	/**
	 * 根据选择标示配置元素根据联系人集合
	 * @param select 选择标示
	 * @param searchElements
	 */
	public static void setElementsCheck(boolean select,ArrayList<TreeElement> searchElements){
		// Unlike setElementStart, this sets isCheck on every element, group and category nodes
		// included.
		for(TreeElement element:searchElements){
			element.isCheck = select;
		}
	}
	

	/**
	 * 根据联系人ID配置选择元素
	 * @param select 选择标示
	 * @param elements
	 * @param contactids
	 */
	public static void setElementsCheck(boolean select,ArrayList<TreeElement> elements,long[] contactids){
		// Each id is compared with every element, so the cost is ids times elements. Matching
		// contact leaves are marked checked and all others are left unchanged. A repeated id just
		// marks the same leaf again.
		int length = elements.size();
		int contactslength = contactids.length;
		TreeElement element = null;
		for(int i=0;i< contactslength;i++){
			for(int j = 0;j<length;j++){
				element = elements.get(j);
				if(element.type == 9){
					if(element.mContactid == contactids[i]){
						element.isCheck = true;
					}
				}
			}
		}
	}
	
	/**
	 * 获取根据联系人集合选定选中的集合
	 * @param flag 选定集合的类型
	 * @param searchElements
	 * @return
	 */
	public static ArrayList<TreeElement> getElements(boolean flag,
			ArrayList<TreeElement> searchElements){
		// Returns null, not an empty list, when searchElements is null or empty. Otherwise it
		// returns the contact leaves whose isCheck equals flag; for example, flag false gives the
		// unchecked contacts.
		ArrayList<TreeElement> selectcontacts = null;
		if(searchElements != null && searchElements.size() != 0){
			selectcontacts = new ArrayList<TreeElement>();
			for(TreeElement element :searchElements){
				if(element.isCheck == flag && element.type == 9){
					selectcontacts.add(element);
				}
			}
		}
		return selectcontacts;
	}
	
	/**
	 * 获取所有选中的元素集合
	 * @param searchElements
	 * @return
	 */
	public static ArrayList<TreeElement> getSelectElements(ArrayList<TreeElement> searchElements){
		// Gives an empty list when nothing is checked. Only checked contact leaves count, so a
		// checked group or category node is not included.
		ArrayList<TreeElement> selectcontacts = null;
		int searchcount = searchElements.size();
		selectcontacts = new ArrayList<TreeElement>();
		TreeElement element = null;
		for(int i=0;i< searchcount;i++){
			element = searchElements.get(i);
			if(element.isCheck){
				if(element.type == 9){
					selectcontacts.add(element);
				}
			}
		}
		return selectcontacts;
	}
	
	/**
	 * 排序联系人集合
	 * @param needSortArray
	 */
	public static void sortTreeElements(ArrayList<Contacter> needSortArray,
			ArrayList<TreeElement> treeElements,
			ArrayList<TreeElement> treeElementsCount,
			TreeElement fatherTreeElement,
			Comparator<Contacter> comparator,Context context) {
		// Starts the recursion at sort level 0 and runs to the end of AppConfig's mSortArray. Any
		// exception is printed and swallowed, so the caller keeps whatever elements were added
		// before it.
		try {
			sortTreeElements(needSortArray, treeElements, treeElementsCount, 0,
					AppConfig.getInstance().mSortArray.length, AppConfig.getInstance().mSortArray, fatherTreeElement,comparator,context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得根据组分组的联系人集合
	 * @param contactslist
	 * @return
	 */
	public static ArrayList<Map.Entry<ContactGroup, ArrayList<Contacter>>> getGroups(
			ArrayList<Contacter> contactslist) {	
		// Buckets the contacts under each group in DBHelper.mGroups. A contact goes into every
		// group its own mGroups matches. A contact with no groups goes only into the group whose
		// mId is -1. Groups left with no contacts are dropped.
		Map<ContactGroup, ArrayList<Contacter>> map = new HashMap<ContactGroup, ArrayList<Contacter>>();
		HashMap<Long, ContactGroup> mGroups = DBHelper.mGroups;
		for (Iterator<Map.Entry<Long, ContactGroup>> iterator = mGroups.entrySet()
				.iterator(); iterator.hasNext();) {
			ContactGroup currgroup = iterator.next().getValue();
			ArrayList<Contacter> list = new ArrayList<Contacter>();
			for (int i = 0, size = contactslist.size(); i < size; i++) {
				Contacter contact = contactslist.get(i);
				int groupsize = contact.mGroups.size();
				if (groupsize > 0) {
					for (int j = 0; j < groupsize; j++) {
						// Matching uses ContactGroup.equals. A contact whose mGroups holds the
						// same group twice is listed twice; the group branch of sortTreeElements
						// removes such repeats with a HashSet.
						if (contact.mGroups.get(j).equals(currgroup)) {
							list.add(contact);
						}
					}
				} else {
					if (currgroup.mId == -1) {
						list.add(contact);
					}
				}
			}
			if (list.size() > 0) {
				map.put(currgroup, list);
			}
		}
		// 排序map集合
		ArrayList<Map.Entry<ContactGroup, ArrayList<Contacter>>> mappinglist = new ArrayList<Map.Entry<ContactGroup, ArrayList<Contacter>>>(
				map.entrySet());
		// Entries are ordered by group name. When a key is null or either name is empty, compare
		// returns 0 and Collections.sort, being stable, keeps their relative order.
		Collections.sort(mappinglist,new Comparator<Map.Entry<ContactGroup, ArrayList<Contacter>>>() {
							public int compare(
									Map.Entry<ContactGroup, ArrayList<Contacter>> obj1,
									Map.Entry<ContactGroup, ArrayList<Contacter>> obj2) {
								ContactGroup name1 = obj1.getKey();
								ContactGroup name2 = obj2.getKey();
								if(name1 != null && name2 != null&&!TextUtils.isEmpty(name1.mName)&&!TextUtils.isEmpty(name2.mName)){
									return name1.mName.compareTo(name2.mName);
								}else{
									return 0;
								}
							}
						});
		int length = mappinglist.size();
		ArrayList<Map.Entry<ContactGroup, ArrayList<Contacter>>> removelist = new ArrayList<Map.Entry<ContactGroup, ArrayList<Contacter>>>();
		// Merges groups that share a name but have different mId into the first such entry in
		// sorted order. Each absorbed entry is collected in removelist, so it is
		// skipped as a merge target and then removed.
		for (int i = 0; i < length; i++) {
			Map.Entry<ContactGroup, ArrayList<Contacter>> entry = mappinglist
					.get(i);
			if(removelist.contains(entry)){
				continue;
			}
			ContactGroup group1 = entry.getKey();
			for (int j = 0; j < length; j++) {
				Map.Entry<ContactGroup, ArrayList<Contacter>> entry1 = mappinglist
						.get(j);
				if (i == j) {
					continue;
				}
				ContactGroup group2 = entry1.getKey();
				// For example, with groups A (mId 3) and A (mId 8) in that sorted order: while i
				// is at mId 3, the contacts of mId 8 are appended and its entry is queued. When i
				// reaches it, it is skipped, so only the mId 3 entry remains, holding both lists.
				// Contacts that were in both groups appear twice in the merged list.
				if(group1 != null && group2 != null
						&& group1.getName().equals(group2.getName())
						&& group1.mId != group2.mId) {
					entry.getValue().addAll(entry1.getValue());
					removelist.add(entry1);
				}
			}
		}
		if(removelist.size() > 0){
			mappinglist.removeAll(removelist);
		}
		return mappinglist;
	}
	
	/**
	 * Builds a group node (type 0) one level below its father, or at level 0 with parent -1 when
	 * there is no father. mContactid carries the group's mId, replacing the -1 set first. A father
	 * whose id is -1 gives the child parent -1 and mhasParent false.
	 */
	private static TreeElement getGroupElement(ContactGroup currgroup,TreeElement fatherTreeElement,int count){
		TreeElement tempelement = new TreeElement();
		if (fatherTreeElement != null) {
			tempelement.level = fatherTreeElement.level + 1;
			tempelement.parent = fatherTreeElement.id;
			tempelement.mhasParent = fatherTreeElement.id != -1;
		} else {
			tempelement.level = 0;
			tempelement.parent = -1;
			tempelement.mhasParent = false;
		}
		tempelement.count =count;
		tempelement.mhasChild = count > 0;
		tempelement.mContactid = -1;
		tempelement.title = currgroup.mName;
		tempelement.type = 0;
		tempelement.mContactid = currgroup.mId;
		return tempelement;
	}
	
	/**
	 * 排序联系人集合
	 * @param contacts
	 * @param treeElements
	 * @param treeElementsCount
	 * @param sortindex
	 * @param figureCount
	 * @param sort_array
	 * @param fatherTreeElement
	 * @param comparator
	 */
	public static void sortTreeElements(ArrayList<Contacter> contacts,
			ArrayList<TreeElement> treeElements,
			ArrayList<TreeElement> treeElementsCount, int sortindex,
			int figureCount, int[] sort_array,
			TreeElement fatherTreeElement,
			Comparator<Contacter> comparator,Context context) {
		try {
			// Each call handles the key at sort_array[sortindex]. Once sortindex reaches
			// figureCount the call returns at once, and the caller that advanced to that depth
			// adds the contact leaves itself.
			if (sortindex >= figureCount) {
				return;
			}
			// An empty or null contact list adds nothing at any level.
			if (contacts == null || contacts.size() ==0) {
				return;
			}
			int sort = sort_array[sortindex];
			if(sort == 0){   //排序针对组
				// sortindex is advanced before the children are built. The later sortindex >=
				// figureCount check therefore asks whether group was the last sort key.
				sortindex++;
				ArrayList<Map.Entry<ContactGroup, ArrayList<Contacter>>> mapping = getGroups(contacts);
				int size = mapping.size();
				for(int i=0;i<size;i++){
					Map.Entry<ContactGroup, ArrayList<Contacter>> entry = mapping.get(i);
					ContactGroup currgroup = entry.getKey();
					ArrayList<Contacter> recontacts = entry.getValue();
					// Passing the list through a HashSet removes contacts listed twice by
					// getGroups or by the name merge, but loses the list order. The comparator
					// sorts the leaves again before they are emitted.
					Set<Contacter> norepeat_set = new HashSet<Contacter>(recontacts);
					recontacts.clear();
					recontacts.addAll(norepeat_set);
					TreeElement tempelement = getGroupElement(currgroup, fatherTreeElement,recontacts.size());
					if(tempelement != null){
						//populate view  treeElements
						treeElements.add(tempelement);
						// Top-level nodes go into treeElementsCount, the visible list. Nested
						// nodes are only attached to their father and become visible when it is
						// expanded.
						if (fatherTreeElement != null) {
							fatherTreeElement.addChild(tempelement);
						} else {
							treeElementsCount.add(tempelement);
						}
						// Builds any deeper levels for this group's contacts; the call returns
						// immediately when no key remains.
						sortTreeElements(recontacts,treeElements,treeElementsCount,sortindex,figureCount,sort_array,tempelement,comparator,context);
						if (sortindex >= figureCount) {
							if (comparator != null) {
								Collections.sort(recontacts, comparator);
							}
							// Leaves are added from the end of the sorted list backwards, so
							// treeElements and the node's children hold them in reverse comparator
							// order. For example, sorted [A, B, C] is added as C, B, A.
							for (int index = recontacts.size() - 1; index >= 0; index--) {
								Contacter contactMan = recontacts.get(index);
								TreeElement mycontact = new TreeElement();
								mycontact.title = contactMan.getName();
								mycontact.type = 9;
								mycontact.level = tempelement.level + 1;
								mycontact.parent = tempelement.id;
								mycontact.mhasChild = false;
								mycontact.mhasParent = true;
								mycontact.mContactid = contactMan.mContactid;
								mycontact.isStar = contactMan.mStarred==1;
								treeElements.add(mycontact);
								tempelement.addChild(mycontact);
							}
						}
					}
				}
			}else if(sort == 7){  //排序针对分类
				sortindex++;
				//获取所有分类信息列表
				List<CategoryInfo> categorylist = CategoryAction.getCategoryList(context);
				//添加未命名分类
				CategoryInfo item = new CategoryInfo(context);
				// The catch-all category is appended to the list CategoryAction returned, so that
				// list must accept additions. Its sort_index of Integer.MAX_VALUE gives it the
				// largest order value.
				item.id = -1;
				item.sort_index = Integer.MAX_VALUE;  //最大顺序
				item.name = "未命名";
				categorylist.add(item);
				ArrayList<Map.Entry<ContactGroup, ArrayList<Contacter>>> mapping = getGroups(contacts);
				// The HashSet pass removes equal entries, but it also loses the name order that
				// getGroups produced.
				Set<Map.Entry<ContactGroup, ArrayList<Contacter>>> norepeat_set = new HashSet<Map.Entry<ContactGroup, ArrayList<Contacter>>>(mapping);
				mapping.clear();
				mapping.addAll(norepeat_set);
				
				int size = mapping.size();
				// Categories are visited in list order. Each one collects the contacts of every
				// group entry that belongs to it.
				for(CategoryInfo categoryinfo:categorylist){
					List<GroupCategoryInfo> groupinfolist = categoryinfo.groups;
					long[] groupsids = new long[groupinfolist.size()];
					int index = 0; 
					for(GroupCategoryInfo groupinfo:groupinfolist){
						groupsids[index++] = groupinfo.groupid;
					}
					// groupsids is sorted so that Arrays.binarySearch can test membership; a
					// non-negative result means the group belongs to this category.
					Arrays.sort(groupsids);
					ArrayList<Contacter> contactsitem = new ArrayList<Contacter>();
					for(int i=0;i<size;i++){
						Map.Entry<ContactGroup, ArrayList<Contacter>> entry = mapping.get(i);
						ContactGroup currgroup = entry.getKey();
						ArrayList<Contacter> recontacts = entry.getValue();
						//当前组是否在当前分类中
						if(categoryinfo.id != -1){
							if(Arrays.binarySearch(groupsids, currgroup.mId) >= 0){
								contactsitem.addAll(recontacts);
							}
						}else{
							//如果当前分类为-1 并且组为-1添加当前组
							if(currgroup.mId == -1){
								contactsitem.addAll(recontacts);
							}else{
								//如果不存在与任何分类中
								if(!CategoryController.checkGroupInCategory(context, currgroup.mId)){
									contactsitem.addAll(recontacts);
								}
							}
						}
						
					}
					//如果分类中数量已经填充
					int count = contactsitem.size();
					// A category that matched no contacts gets no node.
					if(count > 0){
						TreeElement tempelement = new TreeElement();
						if (fatherTreeElement != null) {
							tempelement.level = fatherTreeElement.level + 1;
							tempelement.parent = fatherTreeElement.id;
							tempelement.mhasParent = fatherTreeElement.id != -1;
						} else {
							tempelement.level = 0;
							tempelement.parent = -1;
							tempelement.mhasParent = false;
						}
						tempelement.mContactid = -1;
						tempelement.title = categoryinfo.getName();
						// Category nodes use type 7, and their mContactid holds the category id
						// rather than a contact id.
						tempelement.type = 7;
						tempelement.mContactid = categoryinfo.id;
						tempelement.count = count;
						tempelement.mhasChild = count>0;
						treeElements.add(tempelement);
						if (fatherTreeElement != null) {
							fatherTreeElement.addChild(tempelement);
						} else {
							treeElementsCount.add(tempelement);
						}
						sortTreeElements(contactsitem,treeElements,treeElementsCount,sortindex,figureCount,sort_array,tempelement,comparator,context);
						
						if (sortindex >= figureCount) {
							if (comparator != null) {
								Collections.sort(contactsitem, comparator);
							}
							// As in the group branch, leaves are added in reverse comparator
							// order.
							for (int index2 = contactsitem.size() - 1; index2 >= 0; index2--) {
								Contacter contactMan = contactsitem.get(index2);
								TreeElement mycontact = new TreeElement();
								mycontact.title = contactMan.getName();
								mycontact.type = 9;
								mycontact.level = tempelement.level + 1;
								mycontact.parent = tempelement.id;
								mycontact.mhasChild = false;
								mycontact.mhasParent = true;
								mycontact.mContactid = contactMan.mContactid;
								mycontact.isStar = contactMan.mStarred==1;
								treeElements.add(mycontact);
								tempelement.addChild(mycontact);
							}
						}
					}
				}
			}else{
				//排序
				Comparator<Contacter> comparatorSort = ComparatorFactory.getComparator(sort,0);
				if (comparatorSort == null) {
					sortTreeElements(contacts, treeElements, treeElementsCount,
							sortindex + 1, figureCount, sort_array,
							fatherTreeElement,comparator,context);
					return;
				}
				// contacts is sorted in place before orderBy, so the IOrderBy receives them in
				// this key's order.
				Collections.sort(contacts, comparatorSort);
				IOrderBy orderby = OrderByFactory.getOrderBy(sort);
				if (orderby == null) {
					sortTreeElements(contacts, treeElements, treeElementsCount,
							sortindex + 1, figureCount, sort_array,
							fatherTreeElement,comparator,context);
					// Key 9 with no IOrderBy adds the contacts directly as leaves: under the
					// father when there is one, or as visible top-level leaves otherwise. Unlike
					// the other branches, these leaves are added in forward comparator order.
					if(sort == 9){
						if (comparator != null) {
							Collections.sort(contacts, comparator);
						}
						for (Contacter contactMan:contacts) {
							TreeElement mycontact = new TreeElement();
							mycontact.title = contactMan.getName();
							mycontact.type = 9;
							mycontact.mhasChild = false;
							mycontact.mContactid = contactMan.mContactid;
							mycontact.isStar = contactMan.mStarred==1;
							if (fatherTreeElement != null) {
								fatherTreeElement.addChild(mycontact);
								
								treeElements.add(mycontact);
								
								mycontact.parent = fatherTreeElement.id;
								mycontact.level = fatherTreeElement.level + 1;
								mycontact.mhasParent = true;
							}else{
								treeElements.add(mycontact);
								treeElementsCount.add(mycontact);
								
								mycontact.level = 0;
								mycontact.parent = -1;
								mycontact.mhasParent = false;
							}
						}
					}
					return;
				}

				if (contacts == null || contacts.size() ==0) {
					return;
				}
				ArrayList<ArrayList<Contacter>> result = orderby
						.orderBy(contacts);
				// sortindex now points past this key, so getElement receives sortindex - 1 to
				// title each node from the key just used.
				sortindex++;
				ArrayList<Contacter> contactMans = null;
				//对多级的顺序放置到一级顺序中的每一个元素也进行顺序初始化
				for (Iterator<ArrayList<Contacter>> iterator = result.iterator(); iterator.hasNext();) {
					contactMans = iterator.next();
					// The first contact of each run supplies the node's title. An empty run would
					// throw and end this call through the catch, leaving the later runs unbuilt.
					TreeElement tempelement = getElement(contactMans.get(0),
							sortindex - 1,sort_array, figureCount,contactMans.size(),fatherTreeElement);
					if (tempelement == null) {
						continue;
					}
					//populate view  treeElements
					treeElements.add(tempelement);
					if (fatherTreeElement != null) {
						fatherTreeElement.addChild(tempelement);
					} else {
						treeElementsCount.add(tempelement);
					}
					sortTreeElements(contactMans, treeElements, treeElementsCount,sortindex, figureCount, sort_array, 
							tempelement,comparator,context);
					if (sortindex >= figureCount) {
						if (comparator != null) {
							Collections.sort(contactMans, comparator);
						}
						// Leaves are added in reverse comparator order here too, one level below
						// the run's node.
						for (int index = contactMans.size() - 1; index >= 0; index--) {
							Contacter contactMan = contactMans.get(index);
							TreeElement mycontact = new TreeElement();
							mycontact.title = contactMan.getName();
							mycontact.type = 9;
							mycontact.level = tempelement.level + 1;
							mycontact.parent = tempelement.id;
							mycontact.mhasChild = false;
							mycontact.mhasParent = true;
							mycontact.mContactid = contactMan.mContactid;
							mycontact.isStar = contactMan.mStarred==1;
							treeElements.add(mycontact);
							tempelement.addChild(mycontact);
						}
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, so a failure leaves the lists partly built.
			e.printStackTrace();
		}
	}

	/**
	 * 根据标示获取元素标题
	 * @param contactMan
	 * @return
	 */
	private static TreeElement getElement(Contacter contactMan,int sortindex,
			int[] mSortArrays,int length,int count,TreeElement fatherTreeElement) {
		// Makes a heading node for the key mSortArrays[sortindex]. The title is that field read
		// from the run's first contact, and the type is set to the key. Keys 1 to 7 map to
		// organization name, work city, level, school, native place, department and position. Any
		// other key leaves title and type at their defaults. Returns null once sortindex is past
		// the end of the array.
		if (sortindex >= length) {
			return null;
		}
		TreeElement tempelement = new TreeElement();
		if (fatherTreeElement != null) {
			tempelement.level = fatherTreeElement.level + 1;
			tempelement.parent = fatherTreeElement.id;
			tempelement.mhasParent = fatherTreeElement.id != -1;
		} else {
			tempelement.level = 0;
			tempelement.parent = -1;
			tempelement.mhasParent = false;
		}
		tempelement.count =count;
		tempelement.mhasChild = count > 0;
		tempelement.mContactid = -1;
		int index = mSortArrays[sortindex];
		switch (index) {
		case 1:{
			tempelement.title = contactMan.getOrganization().mName;
			tempelement.type = 1;
		}
			break;
		case 2:{
			tempelement.title = contactMan.getWorkCity();
			tempelement.type = 2;
		}
			break;
		case 3:{
			tempelement.title = contactMan.getLevel();
			tempelement.type = 3;
		}
			break;
		case 4:{
			tempelement.title = contactMan.mSchool;
			tempelement.type = 4;
		}
			break;
		case 5:{
			tempelement.title = contactMan.mNativespace;
			tempelement.type = 5;
		}
			break;
		case 6:{
			tempelement.title = contactMan.getOrganization().mDepartment;
			tempelement.type = 6;
		}
			break;
		case 7:{
			tempelement.title = contactMan.getOrganization().mPosition;
			tempelement.type = 7;
		}
			break;
		}
		return tempelement;
	}
	
	/**
	 * 拨打电话
	 * @param context
	 * @param phone
	 */
	public static void callPhone(Context context,String phone){
		PhoneAction.callPhone(context, phone);
	}
	
	/**
	 * 转化为长整数数组(根据选择元素集合)
	 * @param selectItems
	 * @return
	 */
	public static long[] toLongArrays(ArrayList<TreeElement> selectItems){
		// Returns null for a null or empty list; otherwise each element's mContactid in list
		// order. Element types are not filtered, so a group or category node contributes its group
		// or category id.
		long[] ids = null;
		if(selectItems != null ){
			int length = selectItems.size();
			if(length != 0){
				ids = new long[length];
				TreeElement element = null;
				for(int i = 0;i<length;i++){
					element = selectItems.get(i);
					ids[i] = element.mContactid;
				}
			}
		}
		return ids;
	}
	
	/**
	 * 递归设置孩子联系人状态列表根据父亲集合
	 * @param element
	 */
	public static void setSelectElement(TreeElement element){
		// Copies the node's isCheck down its whole subtree, depth first; a node with no children
		// ends that branch.
		if(element.mChildList!= null && element.mChildList.size()!=0){
			for(TreeElement index:element.mChildList){
				index.isCheck = element.isCheck;
				setSelectElement(index);
			}
		}
	}
	
	/**
	 * 获取父亲集合中所有子元素ID
	 * @param contactids
	 * @param element
	 */
	public static void getElementChildsId(ArrayList<Long> contactids,TreeElement element){
		// Collects the ids of contact leaves at any depth below element; group and category nodes
		// are descended into but not added. Ids are appended to the caller's list, so a contact
		// found under two branches is added twice.
		if(element.mChildList != null && element.mChildList.size() !=0){
			for(TreeElement index:element.mChildList){
				if(index.type == 9){
					contactids.add(index.mContactid);
				}else{
					getElementChildsId(contactids,index);
				}
			}
		}
	}
	
	/**
	 * 填充删除和添加树元素根据选择的元素
	 * @param selElement		选择的元素
	 * @param index				位置
	 * @param elements			源集合
	 * @param elementsCount		目标集合
	 */
	public static void flodElements(TreeElement selElement,int index,
			ArrayList<TreeElement> elements,ArrayList<TreeElement> elementsCount){
		// index is selElement's position in elementsCount. Collapsing removes the run of rows
		// after it that sit deeper than it, which also covers expanded descendants. For example, a
		// level-0 node followed by rows at levels 1, 2, 1 and 0 loses the first three.
		if(selElement.expanded){
			selElement.expanded = false;
			ArrayList<TreeElement> removesub = new ArrayList<TreeElement>();
			index++;
			int length = elementsCount.size();
			while(index < length){
				TreeElement temp = elementsCount.get(index);
				// The first row at the same level or shallower ends the node's visible subtree.
				if(selElement.level >=temp.level){
					break;
				}
				removesub.add(temp);
				index++;
			}
			elementsCount.removeAll(removesub);
		}else{
			// Expanding inserts only direct children (parent equal to selElement.id), taken in
			// elements order, right after the node and each collapsed. Grandchildren stay hidden
			// until their own node is expanded. Each child's level is reset to one below the node.
			selElement.expanded = true;
			int length = elements.size();
			int tempindex = 1;
			TreeElement childTemp = null;
			int childlevel = selElement.level + 1;
			for(int i = 0;i<length ;i++){
				childTemp = elements.get(i);
				if(childTemp.parent == selElement.id){
					childTemp.level = childlevel;
					childTemp.expanded = false;
					// index + tempindex grows with each insert, so the children keep their
					// relative order from elements.
					elementsCount.add(index + tempindex,childTemp);
					tempindex++;
				}
			}
		}
	}
	
	/**
	 * 更新联系人收藏状态
	 * @param context
	 * @param contactid 联系人ID
	 * @return 收藏值
	 */
	public static int updateContactFavorite(Context context,int starred,long contactid){
		return ContactsAction.updateContactFavorite(context, starred, contactid);
	}
	
	/**
	 * 更新联系人工作城市
	 * @param context
	 * @param value
	 * @param changeContact
	 */
	public static void updateWorkCity(Context context,String value,Contacter changeContact){
		ContactsAction.updateWorkCity(context, value, changeContact);
	}
	
	/**
	 * 更新联系人公司名称
	 * @param context
	 * @param value
	 * @param changeContact
	 */
	public static void updateOrganizationName(Context context,String value,Contacter changeContact,boolean create){
		ContactsAction.updateOrganizationName(context,value,changeContact,create);
	}
	
	/**
	 * 更新联系人昵称信息
	 * @param context
	 * @param value
	 * @param changeContact
	 */
	public static void updataNickname(Context context,String value,Contacter changeContact){
		ContactsAction.updataNickname(context, value, changeContact);
	}
	
	/**
	 * 更新联系人公司职位等级
	 * @param context
	 * @param value
	 * @param changeContact
	 */
	public static void updateLevel(Context context,String value,Contacter changeContact){
		ContactsAction.updateLevel(context, value, changeContact);
	}
	
	
	/**
	 * 更新联系人毕业院校
	 * @param context
	 * @param value
	 * @param changeContact
	 */
	public static void updateSchool(Context context,String value,Contacter changeContact){
		ContactsAction.updateSchool(context, value, changeContact);
	}
	
	/**
	 * 更新联系人籍贯
	 * @param context
	 * @param value
	 * @param changeContact
	 */
	public static void updateNativeSpace(Context context,String value,Contacter changeContact){
		ContactsAction.updateNativeSpace(context, value, changeContact);
	}
	
	/**
	 * 更新联系人所在组
	 * @param context
	 * @param changeContact
	 */
	public static void updateGroup(Context context,Contacter changeContact){
		ContactsService.updateGroup(context, changeContact);
	}
	
	/**
	 * 删除联系人
	 * @param context
	 * @param rawid
	 * @param contactid
	 */
	public static void deleteContact(Context context,long rawid,long contactid){
		ContactsService.deleteContact(context, rawid, contactid);
	}
	
	/**
	 * 获取排序数据初始化
	 * @return
	 */
	public static String getSortKey(){
		return ContactsService.getSortKey();
	}
	
	/**
	 * 获取联系人被选中的个数
	 * @param searchElements
	 * @return
	 */
	public static int getSelectCount(ArrayList<TreeElement> searchElements){
		// Gives the same number as the size of getSelectElements' result, without building the
		// list.
		int count = 0;
		int length = searchElements.size();
		TreeElement element = null;
		for(int i = 0;i < length ;i++){
			element = searchElements.get(i);
			if(element.isCheck){
				if(element.type == 9){
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * 获得根据树元素列表取得固定长度的元素名字集合
	 * @param treeElements
	 * @param length
	 * @return
	 */
	public static String getTreeElementsStr(ArrayList<TreeElement> treeElements,int length,String regex){
		// Joins up to length titles, one per line. If the list holds more than length elements,
		// the last newline stays and the suffix with the total size follows; otherwise the last
		// newline is dropped. For example, 5 elements with length 3 gives three titles, each
		// followed by a newline, then ...等5人. A length of 0 or less never matches ++index, so
		// every title is listed.
		StringBuffer sb = new StringBuffer();
		int index = 0;
		for(TreeElement element:treeElements){
			sb.append(element.title).append("\n");
			if(++index == length){
				break;
			}
		}
		int remainlength = treeElements.size();
		if(index != length||remainlength <= length){
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length() - 1);
			}
		}else{
			sb.append("...等").append(remainlength).append("人.");
		}
		return sb.toString();
	}
	
	/**
	 * 根据规则生成联系人昵称并写入联系人的昵称字段
	 * @param type 昵称规则类型
	 * @param filltype 填充内容类型(1姓 2名 3显示名)
	 * @param filltype1 双字名时的填充内容类型
	 * @param contact
	 * @return 始终为null
	 */
	public static String getNickName(int type, String prefix, String surfix, String prefix1, String surfix1,
			int filltype, int filltype1, boolean isaddpre, boolean isaddsur, boolean isaddpre1, boolean isaddsur1,
			Contacter contact) {
		// Each rule type builds prefix, then the chosen name part, then suffix, and stores the
		// result in contact.mNickname; an unknown type leaves mNickname unchanged. An empty name
		// part adds nothing. A prefix or suffix whose flag is set but whose value is null is
		// appended by StringBuffer as the text null.
		switch (type) {
		case 0: {
			StringBuffer nickname = new StringBuffer();
			if (isaddpre) {
				nickname.append(prefix);
			}
			if (filltype == 1) {
				if (!TextUtils.isEmpty(contact.mLastName)) {
					nickname.append(contact.mLastName);
				}
			} else if (filltype == 2) {
				if (!TextUtils.isEmpty(contact.mFirstName)) {
					nickname.append(contact.mFirstName);
				}
			} else if (filltype == 3) {
				if (!TextUtils.isEmpty(contact.mDisplayName)) {
					nickname.append(contact.mDisplayName);
				}
			}
			if (isaddsur) {
				nickname.append(surfix);
			}
			contact.mNickname = nickname.toString();
		}
			break;
		case 1: {
			StringBuffer nickname = new StringBuffer();
			if (isaddpre) {
				nickname.append(prefix);
			}
			if (filltype == 1) {
				if (!TextUtils.isEmpty(contact.mLastName)) {
					nickname.append(contact.mLastName);
				}
			} else if (filltype == 2) {
				//名字多于一个字时只取最后一个字
				String firstname;
				// For example, a three-character first name contributes only its third character
				// under rule 1, while a one-character name is used whole.
				if (!TextUtils.isEmpty(contact.mFirstName) && contact.mFirstName.length() > 1) {
					firstname = "" + contact.mFirstName.charAt(contact.mFirstName.length() - 1);
				} else {
					firstname = contact.mFirstName;
				}
				if (!TextUtils.isEmpty(firstname)) {
					nickname.append(firstname);
				}
			} else if (filltype == 3) {
				if (!TextUtils.isEmpty(contact.mDisplayName)) {
					nickname.append(contact.mDisplayName);
				}
			}
			if (isaddsur) {
				nickname.append(surfix);
			}
			contact.mNickname = nickname.toString();
		}
			break;
		case 2: {
			StringBuffer nickname = new StringBuffer();
			//名字为多个字时使用第二套规则
			boolean isDoubleName = !TextUtils.isEmpty(contact.mFirstName) && contact.mFirstName.length() != 1;
			if (isDoubleName) {
				if (isaddpre1) {
					nickname.append(prefix1);
				}
				if (filltype1 == 1) {
					if (!TextUtils.isEmpty(contact.mLastName)) {
						nickname.append(contact.mLastName);
					}
				} else if (filltype1 == 2) {
					if (!TextUtils.isEmpty(contact.mFirstName)) {
						nickname.append(contact.mFirstName);
					}
				} else if (filltype1 == 3) {
					if (!TextUtils.isEmpty(contact.mDisplayName)) {
						nickname.append(contact.mDisplayName);
					}
				}
				if (isaddsur1) {
					nickname.append(surfix1);
				}
			} else {
				if (isaddpre) {
					nickname.append(prefix);
				}
				if (filltype == 1) {
					if (!TextUtils.isEmpty(contact.mLastName)) {
						nickname.append(contact.mLastName);
					}
				} else if (filltype == 2) {
					if (!TextUtils.isEmpty(contact.mFirstName)) {
						nickname.append(contact.mFirstName);
					}
				} else if (filltype == 3) {
					if (!TextUtils.isEmpty(contact.mDisplayName)) {
						nickname.append(contact.mDisplayName);
					}
				}
				if (isaddsur) {
					nickname.append(surfix);
				}
			}
			contact.mNickname = nickname.toString();
		}
			break;
		case 3: {
			StringBuffer nickname = new StringBuffer();
			if (isaddpre) {
				nickname.append(prefix);
			}
			// Under rule 3, filltype 2 appends the organization position and filltype 3 appends
			// the surname followed by the position, so mOrganization must not be null for those
			// two fill types.
			if (filltype == 1) {
				if (!TextUtils.isEmpty(contact.mLastName)) {
					nickname.append(contact.mLastName);
				}
			} else if (filltype == 2) {
				String position;
				if (!TextUtils.isEmpty(contact.mOrganization.mPosition)
						&& contact.mOrganization.mPosition.length() > 1) {
					position = "" + contact.mOrganization.mPosition;
				} else {
					position = contact.mOrganization.mPosition;
				}
				if (!TextUtils.isEmpty(position)) {
					nickname.append(position);
				}
			} else if (filltype == 3) {
				String nameposition = (contact.mLastName == null ? "" : contact.mLastName) + (contact.mOrganization.mPosition == null ? "" : contact.mOrganization.mPosition);
				if (!TextUtils.isEmpty(nameposition)) {
					nickname.append(nameposition);
				}
			}
			if (isaddsur) {
				nickname.append(surfix);
			}
			contact.mNickname = nickname.toString();
		}
			break;
		}
		return null;
	}

	/**
	 * 过滤电话号码
	 * @param contacts
	 */
	public static void filterContacts(ArrayList<Contacter> contacts){
		// Drops contacts whose mobile number PhoneNumberUtils.isGlobalPhoneNumber rejects. The
		// remaining numbers have their hyphens removed, e.g. 12-345 becomes 12345, and the cleaned
		// number is written back into the contact's mobile TypeMember. Removal waits until after
		// the loop because removing inside a for-each would throw ConcurrentModificationException.
		if(contacts != null&&contacts.size()!=0){
			ArrayList<Contacter> removedData = new ArrayList<Contacter>();
			String number = null;
			for(Contacter contact:contacts){
				number = contact.getMobilePhone().typeContent;
				if(!PhoneNumberUtils.isGlobalPhoneNumber(number)){
					removedData.add(contact);
				}else{
					number = number.replaceAll("-", "");
					contact.getMobilePhone().typeContent = number;
				}
			}
			if(removedData.size() > 0){
				contacts.removeAll(removedData);
			}
		}
	}
	
	/**
	 * 为联系人工作地填充号码归属地信息
	 * @param context
	 * @param needSortArray
	 */
	public static void fillContactsCity(Context context,
			ArrayList<Contacter> needSortArray) {
		// Looks up each contact's work city from asset CSV files keyed by number prefix. Numbers
		// starting with 0 are matched against every line of 0.csv, which is read whole once and
		// cached in zerolist. Numbers starting with 1 open the file named by their first four
		// digits and read forward to the line that Tools.getLineNumber gives for digits five to
		// seven. That reader stays open across contacts, so later contacts with the same prefix
		// carry on from where it stopped.
		String tmpfolder = "";  //前四位
		String tmplines = "";   //后三位
		int tmplinenumber = -1;  //当前已读到的行号
		String tmpworkcity = "";
		boolean isfirst = true;  //第一次标示 
		InputStream instream = null;
		InputStreamReader inreader = null;
		BufferedReader asseterain = null;
		
		String tempstr = null;
		ArrayList<String> zerolist = null;//0开头的str集合
		int length = needSortArray.size();
		Contacter contact = null;
		try {
			for(int k = 0;k < length;k++){
				try {
					contact = needSortArray.get(k);
					String number = contact.getMobilePhone().typeContent;
					// charAt(0) is widened to int, so 48 here is the character 0 and 49 is the
					// character 1.
					int firstnot = number.charAt(0);
					if (firstnot == 48) {
						String folder = "0";	
						if (zerolist == null) {
							if (asseterain != null) {
								asseterain.close();
							}
							tmpfolder = folder;
							// Clearing isfirst here means a later number starting with 1 skips the
							// first-open path; it still opens its own file, because its four-digit
							// prefix differs from tmpfolder, which is now "0".
							isfirst = false;
							instream = Tools.getAssets(context, tmpfolder+ ".csv");
							if (instream != null) {
								// The asset files are decoded as GBK.
								inreader = new InputStreamReader(instream,"GBK");
								asseterain = new BufferedReader(inreader);
								zerolist = new ArrayList<String>();
								tempstr = asseterain.readLine();
								while (tempstr != null) {
									zerolist.add(tempstr);
									tempstr = asseterain.readLine();
								}
								if (asseterain != null) {
									asseterain.close();
									asseterain = null;
								}
								if (inreader != null) {
									inreader.close();
									inreader = null;
								}
								if (instream != null) {
									instream.close();
									instream = null;
								}
							}
						}
						if (zerolist != null && zerolist.size() > 0) {
							boolean issetcity = false;
							for (String item : zerolist) {
								// Each line is a prefix and a city separated by a comma. The first
								// line whose trimmed prefix starts the number wins, and no match
								// clears mWorkCity.
								String[] spllitstrs = item.split(",");
								spllitstrs[0] = spllitstrs[0].trim();
								if (number.startsWith(spllitstrs[0])) {
									contact.mWorkCity = spllitstrs[1];
									issetcity = true;
									break;
								}
							}
							if (!issetcity) {
								contact.mWorkCity = "";
							}
						}
					} else if (firstnot == 49) {
						// Numbers shorter than seven characters are skipped with mWorkCity
						// unchanged.
						if (number.length() < 7) {
							continue;
						}
						String folder = number.substring(0, 4);
						String lines = number.substring(4, 7);
						int targetline = Tools.getLineNumber(lines);
						if (isfirst) {
							tmpfolder = folder;
							isfirst =  false;
							
							instream = Tools.getAssets(context, tmpfolder + ".csv");
							if (instream != null) {
								inreader = new InputStreamReader(instream, "GBK");
								asseterain = new BufferedReader(inreader);
							}
						}
						//如果当前电话号码的4位前缀与3位后缀与上一个电话时一样
						if (folder.equals(tmpfolder) && lines.equals(tmplines) && !isfirst) {
							contact.mWorkCity = tmpworkcity;	
						} else {
							// A new prefix closes the current file, opens the matching one and
							// resets the line counter to -1, so reading starts again from the top.
							if (!folder.equals(tmpfolder)) {
								if (asseterain != null) {
									asseterain.close();
									asseterain = null;
								}
								if (inreader != null) {
									inreader.close();
									inreader = null;
								}
								if (instream != null) {
									instream.close();
									instream = null;
								}
								tmpfolder = folder;
								tmplines = "";
								tmplinenumber = -1;
								instream = Tools.getAssets(context, tmpfolder+ ".csv");
								if (instream != null) {
									inreader = new InputStreamReader(instream,"GBK");
									asseterain = new BufferedReader(inreader);
								}
							}
							// When there is no asset for this prefix, the city is cleared and the
							// contact is skipped.
							if (asseterain == null) {
								contact.mWorkCity = "";
								continue;
							}
							if (asseterain != null) {
								// readSpace returns the number of lines it consumed, and adding
								// that to tmplinenumber lets the next lookup in this file resume
								// there. Because the reader only moves forward, a target line
								// already passed is not set, and the contact's existing mWorkCity
								// is kept and cached.
								tmplinenumber += readSpace(contact, asseterain, targetline, tmplinenumber);
								tmpworkcity = contact.mWorkCity;
								tmplines = lines;
							}
						}
					} else {
						contact.mWorkCity = "";
					}
				} catch (Exception e) {
					// A failure on one contact is printed and the loop goes on with the next
					// contact.
					System.out.println("fillContactsCity ==>"+e.toString());
				}
			}		
		} finally {
			try {
				if (asseterain != null) {
					asseterain.close();
				}
				if (inreader != null) {
					inreader.close();
				}
				if (instream != null) {
					instream.close();
				}
			} catch (Exception e) {
				System.out.println("fillContactsCity ==>"+e.toString());
			}
		}
	}

	/**
	 * 读取到目标行并设置联系人工作城市
	 * @param contact
	 * @param reader
	 * @param target 目标行数
	 * @param last 当前行数
	 * @return 本次读取的行数
	 */
	public static int readSpace(Contacter contact,BufferedReader reader,int target,int last) {
		int count = 0;
		try {
			int index = last;
			String tmpstr = reader.readLine();
			index++;
			count++;
			while (tmpstr != null && index < target) {
				tmpstr = reader.readLine();
				index++;	
				count++;
			}
			if (index == target && tmpstr != null) {
				String[] splitstr = tmpstr.split(",");
				if (splitstr.length == 2) {
					contact.mWorkCity = splitstr[1];
				} else {
					contact.mWorkCity = "";
				}
			}
		} catch (Exception e) {
		}
		return count;
	}
	
	/**
	 * 格式化短信发送人
	 * @param names 
	 * @return
	 */
	public static StringBuilder formatSendMsgPeople(String names){
		// Keeps only the first comma-separated name and appends the total. For example, "A,B,C"
		// gives "A...等共3人." and "A" gives "A共1人."; an empty string also counts as one.
		StringBuilder sb = new StringBuilder();
		int index = 0;
		String[] tmps = names.split(",");
		for(String item:tmps){
			sb.append(item);
			index++;
			if(index  == 1){
				break;
			}
		}
		if(tmps.length > 1){
			sb.append("...").append("等共").append(tmps.length).append("人.");
		}else{
			sb.append("共"+tmps.length).append("人.");
		}
		return sb;
	}
	
	/**
	 * 获取前N个联系人字符串
	 * @param contacts
	 * @param length
	 * @return
	 */
	public static String getContactsStr(ArrayList<Contacter> contacts,int length,String regex){
		// Joins up to length display names, each followed by regex, and returns null for an empty
		// list. When more contacts remain, the suffix with the total follows the last separator;
		// for example, three contacts with length 2 and "," give "A,B,...等3人.". Otherwise one
		// character is deleted from the end, which removes the whole separator only when regex is
		// one character long.
		StringBuilder names = new StringBuilder();
		int i =0;
		for(Contacter item:contacts){
			names.append(item.mDisplayName).append(regex);
			i++;
			if(i == length){
				break;
			}
		}
		if(names.length() == 0){
			return null;
		}
		int count = contacts.size();
		if(i != length||count <=length){
			names.deleteCharAt(names.length() - 1);
		}else{
			names.append("...等").append(count).append("人.");
		}
		return names.toString();
	}
	
	/**
	 * 批量更新联系人
	 * @param context
	 * @param contact
	 * @param changeFileds
	 */
	public static void batchUpdateContacts(Context context,Contacter contact,boolean[] changeFileds){
		ContactsAction.batchUpdateContacts(context, contact, changeFileds);
	}
	
	/**
	 * 更新联系人
	 * @param context
	 * @param contact
	 */
	public static void updateContact(Context context,Contacter contact){
		ContactsAction.updateContact(context, contact);
	}
	
	/**
	 * 根据联系人ID返回联系人
	 * @param context
	 * @param contactID
	 * @return
	 */
	public static Contacter getContactByContactID(Context context,long contactID){
		return ContactsAction.getContactByContactID(context, contactID);
	}
	
	/**
	 * 插入联系人
	 * @param context
	 * @param contact
	 */
	public static Uri insertContact(Context context,Contacter contact){
		return ContactsAction.insertContact(context, contact);
	}
	
	/**
	 * 根据rawid获取联系人id
	 * @param context
	 * @param rawid
	 * @return
	 */
	public static long getContactIdByRawId(Context context,long rawid){
		return ContactsAction.getContactIdByRawId(context, rawid);
	}

	/**
	 * 获取联系人的头像
	 * @param context
	 * @param contact
	 * @return
	 */
	public static Bitmap getPhotoByPhotoID(Context context,Contacter contact){
		return ContactsAction.getPhotoByPhotoID(context, contact);
	}

	/**
	 * 格式化联系人显示名称
	 * @param samename_contacts
	 * @return
	 */
	public static String[] getContactsFomat(ArrayList<Contacter> samename_contacts) {
		// Returns null for an empty list. Otherwise each entry is the display name, followed by
		// the mobile number in angle brackets when the mobile TypeMember's typeid is not -1.
		// manageReceivers reads this "name <number>" form back.
		int length = samename_contacts.size();
		if (length > 0) {
			String[] items = new String[length];
			for (int i = 0; i < length; i++) {
				Contacter contact = samename_contacts.get(i);
				String name = contact.getDisplayName();
				TypeMember number = contact.getMobilePhone();
				if (number.typeid != -1) {
					name = name + " <" + number.typeContent + ">";
				}
				items[i] = name;
			}	
			return items;
		}
		return null;
	}

	/**
	 * 获取电话号码城市
	 * @param context
	 * @param number
	 * @return
	 */
	public static String getPhoneNumberCity(Context context,String number) {
		// Returns null for a number that PhoneNumberUtils rejects, an empty string for a valid
		// number shorter than three characters, and otherwise the Tools lookup.
		if(PhoneNumberUtils.isGlobalPhoneNumber(number)) {
			if(number.length() >= 3){
				return Tools.getSpaceByNumber(context, number);
			}
			return "";
		}
		return null;
	}
	
	/**
	 * 根据号码获取所有联系人的姓名
	 * @param context
	 * @param number
	 * @return
	 */
	public static String getDisplayNameByNumber(Context context,String number) {
		return ContactsAction.getDisplayNameByNumber(context, number);
	}
	
	/**
	 * 获取联系人通话次数
	 * @param context
	 * @param displayname
	 * @return
	 */
	public static int getContactTimesByName(Context context,String displayname) {
		return ContactsAction.getContactTimesByName(context, displayname);
	}

	/**
	 * 根据联系姓名与号码返回最匹配的一个联系人id与rawid
	 * @param context
	 * @param name
	 * @param phone
	 * @return
	 */
	public static long[] getContactByNameAndNumber(Context context,String name,String phone) {
		return ContactsAction.getContactByNameAndNumber(context, name, phone);
	}

	public static ArrayList<TypeMember> getContactPhones(Context context,long contactId) {
		return ContactsAction.getContactPhones(context, contactId);
	}
	
	/**
	 * 获取联系人最大通话次数
	 * @param context
	 * @return
	 */
	public static int getMaxContactsTimes(Context context){
		return ContactsAction.getMaxContactsTimes(context);
	}
	

	/**
	 * 获得所有公司列表信息
	 * @param context
	 * @return
	 */
	public static ArrayList<ContactOrganization> getOrganizations(
			Context context) {
		return ContactsAction.getOrganizations(context);
	}

	/**
	 * 添加组到系统
	 * @param context
	 * @param group
	 * @return
	 */
	public static Uri addGroup(Context context, ContactGroup group) {
		return ContactsAction.addGroup(context, group);
	}

	/**
	 * 获取组根据组ID
	 * @param groupSystemId
	 * @return
	 */
	public static ContactGroup getContactGroup(Context context, long groupSystemId) {
		return ContactsService.getContactGroup(context, groupSystemId);
	}

	/**
	 * 根据组ID 获取组信息
	 * @param context
	 * @param id
	 * @return
	 */
	public static ContactGroup getGroupById(Context context, long id) {
		return ContactsAction.getGroupById(context, id);
	}

	/**
	 * 跟新组的名称根据对象
	 * @param context
	 * @param contactGroup
	 * @return
	 */
	public static int updateGroupName(Context context,
			ContactGroup contactGroup) {
		return ContactsAction.updateGroupName(context, contactGroup);
	}

	/**
	 * 删除组根据组ID
	 * @param context
	 * @param groupSystemId
	 * @return
	 */
	public static int deleteGroup(Context context, long groupSystemId) {
		return ContactsAction.deleteGroup(context, groupSystemId);
	}

	/**
	 * 根据组ID修改组名称
	 * @param context
	 * @param ids
	 * @param qname
	 */
	public static void alertGroupNameById(Context context, long[] ids,
			String qname) {
		ContactsAction.alertGroupNameById(context, ids, qname);
	}

	/**
	 * 根据组名字返回组ID
	 * @param context
	 * @param qname
	 * @return
	 */
	public static long[] getGroupIdByName(Context context, String qname) {
		return ContactsAction.getGroupIdByName(context, qname);
	}

	/**
	 * 获取系统里所有组
	 * @param context
	 * @return
	 */
	public static ArrayList<ContactGroup> getGroups(Context context) {
		return ContactsAction.getGroups(context);
	}

	/**
	 * 根据联系人id获取显示名字
	 * @param context
	 * @param contactid
	 * @return
	 */
	public static String getDisplayNameByContactId(Context context,
			long contactid) {
		return ContactsAction.getDisplayNameByContactId(context, contactid);
	}

	/**
	 * 获取帮助信息
	 * @return
	 * @throws Exception
	 */
	public static String getHelpText(Context context) throws Exception {
		// The raw readme resource is read in 1 KB chunks into memory and decoded as UTF-8 only at
		// the end, so a multi-byte character split across two chunks still decodes correctly.
		InputStream inputstream = context.getResources().openRawResource(
				R.raw.readme);
		byte[] bytes = new byte[1024];
		int read = -1;
		StringBuilder helpsb = new StringBuilder();
		ByteArrayOutputStream helpbytes = new ByteArrayOutputStream();
		read = inputstream.read(bytes);
		while (read != -1) {
			helpbytes.write(bytes, 0, read);
			read = inputstream.read(bytes);
		}
		inputstream.close();
		helpsb.append(helpbytes.toString("UTF-8"));
		return helpsb.toString();
	}

	/**
	 * 更新联系人次数
	 * @param context
	 * @param times
	 * @param contactid
	 */
	public static void updateTimes(Context context, int times, long contactid) {
		ContactsAction.updateTimes(context, times, contactid);
	}

	/**
	 * 更新联系人最后联系时间
	 * @param context
	 * @param time
	 * @param contactid
	 */
	public static void updateLastTimeBySql(Context context, long time,
			long contactid) {
		ContactsAction.updateLastTimeBySql(context, time, contactid);
	}

	/**
	 * 填充分组数据
	 * @param context
	 * @param array_names
	 * @param array_ids
	 */
	public static void fillGroupsData(Context context, String[] array_names,
			long[] array_ids) {
		// Lays out two fixed entries first: the "nothing" text with id -2 and the "undefine" text
		// with id -1. Each group's name and mId follow in list order, so three groups give arrays
		// of length 5.
		ArrayList<ContactGroup> groups_temp = getGroups(context);
		int count = groups_temp == null ? 0 : groups_temp.size();
		if (count > 0) {
			array_names = new String[count + 2];
			array_ids = new long[count + 2];
			array_names[0] = context.getString(R.string.nothing);
			array_ids[0] = -2;
			array_names[1] = context.getString(R.string.undefine);
			array_ids[1] = -1;
			count += 2;
			for (int i = 2; i < count; i++) {
				array_names[i] = groups_temp.get(i - 2).mName;
				array_ids[i] = groups_temp.get(i - 2).mId;
			}
		} else {
			array_names = new String[2];
			array_ids = new long[2];
			array_names[0] = context.getString(R.string.nothing);
			array_ids[0] = -2;
			array_names[1] = context.getString(R.string.undefine);
			array_ids[1] = -1;
		}
	}

	/**
	 * 填充公司数据
	 * @param context
	 * @param array_names
	 * @param array_ids
	 */
	public static void fillOrganizationData(Context context,
			String[] array_names, long[] array_ids) {
		// Uses the same layout as fillGroupsData, with organizations whose name Tools.strIsEmpty
		// accepts removed first. Any exception falls back to just the two fixed entries.
		try {
			ArrayList<ContactOrganization> organizations_temp = getOrganizations(context);
			if (organizations_temp != null) {
				ArrayList<ContactOrganization> removedata = new ArrayList<ContactOrganization>();
				for (ContactOrganization orgitem : organizations_temp) {
					String name = orgitem.mName;
					if (Tools.strIsEmpty(name)) {
						removedata.add(orgitem);
					}
				}
				organizations_temp.removeAll(removedata);
				removedata.clear();
			}
			int count = organizations_temp == null ? 0 : organizations_temp
					.size();
			if (count > 0) {
				array_names = new String[count + 2];
				array_ids = new long[count + 2];
				array_names[0] = context.getString(R.string.nothing);
				array_ids[0] = -2;
				array_names[1] = context.getString(R.string.undefine);
				array_ids[1] = -1;
				count += 2;
				for (int i = 2; i < count; i++) {
					array_names[i] = organizations_temp.get(i - 2).mName;
					array_ids[i] = organizations_temp.get(i - 2).mId;
				}
			} else {
				array_names = new String[2];
				array_ids = new long[2];
				array_names[0] = context.getString(R.string.nothing);
				array_ids[0] = -2;
				array_names[1] = context.getString(R.string.undefine);
				array_ids[1] = -1;
			}
		} catch (Exception e) {
			array_names = new String[2];
			array_ids = new long[2];
			array_names[0] = context.getString(R.string.nothing);
			array_ids[0] = -2;
			array_names[1] = context.getString(R.string.undefine);
			array_ids[1] = -1;
		}
	}

	/**
	 * 保存模板根据控件
	 * @param context
	 * @param checkboxs
	 */
	public static void saveSendMasterArgs(Context context,
			CheckBox[] checkboxs) {
		// Encodes the checkboxes in array order as a string of 1s and 0s; for example, checked,
		// unchecked, checked gives "101". It is stored under master_args in the private "config"
		// preferences, and commit writes it synchronously.
		StringBuilder sb = new StringBuilder();
		int length = checkboxs.length;
		for (int i = 0; i < length; i++) {
			sb.append(checkboxs[i].isChecked() ? "1" : "0");
		}
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("master_args", sb.toString());
		editor.commit();
	}

	/**
	 * 保存群转入内部参数
	 * @param context
	 * @param masterinfo
	 */
	public static void saveMasterInfo(Context context,
			HashMap<String, String> masterinfo) {

		// Writes every map entry as a string into the same "config" preferences, all in one
		// commit.
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		Iterator<Map.Entry<String, String>> iter = masterinfo.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * 获取电话联系人
	 * @param c
	 * @param curphonenumber
	 * @return
	 */
	public static ArrayList<TypeMember> getContactPhones(Contacter c,String curphonenumber) {
		// When the contact's mNameNumber starts with the typed text and the contact has phones,
		// the contact's own mPhoneList is returned itself, not a copy. Otherwise phones are
		// filtered: a null or empty query keeps every phone with content, and a query keeps phones
		// that start with it or whose text after a leading +86 does. Returns null when the contact
		// gives no iterator.
		ArrayList<TypeMember> filterphone = null;
		if (c.mNameNumber != null && c.mNameNumber.startsWith(curphonenumber)&& c.mPhoneList != null && c.mPhoneList.size() > 0) {
			filterphone = c.mPhoneList;
		} else {
			Iterator<TypeMember> iter = c.getPhoneIterator();
			if (iter != null) {
				filterphone = new ArrayList<TypeMember>();
				while (iter.hasNext()) {
					TypeMember member = iter.next();
					if (member.typeContent != null&& (curphonenumber == null || curphonenumber.equals(""))) {
						filterphone.add(member);
					} else if (member.typeContent != null&& curphonenumber != null && !curphonenumber.equals("")) {
						if (member.typeContent.startsWith(curphonenumber)) {
							filterphone.add(member);
						} else if (member.typeContent.startsWith("+86")) {
							if (member.typeContent.substring(3).startsWith(curphonenumber)) {
								filterphone.add(member);
							}
						}
					}

				}
			}
		}
		return filterphone;
	}

	/**
	 * 处理收件人
	 * @param str
	 * @return
	 */
	public static String[] manageReceivers(String str) {
		// Each comma-separated item is cut to the text between its first '<' and its last
		// character, so "Name <123>" gives "123". An item without '<' only loses its last
		// character, because indexOf returns -1. Returns null for empty input or when any cut
		// fails, such as an empty item.
		if (str != null && str.length() != 0) {
			String[] result = str.split(",");
			int length = result.length;
			String tem = null;
			try {
				for (int i = 0; i < length; i++) {
					tem = result[i];
					int pos = tem.indexOf("<");
					result[i] = tem.substring(pos + 1, tem.length() - 1);
				}
			} catch (Exception e) {
				return null;
			}
			return result;
		}
		return null;
	}

	/**
	 * 根据联系人ID获取联系人姓名
	 * @param context 上下文
	 * @param contactid 联系人ID
	 * @return
	 */
	public static String getNameByContactId(Context context, long contactid) {
		return ContactsAction.getNameByContactId(context, contactid);
	}

	/**
	 * 设置根据模板树元素列表
	 * @param targte
	 * @param copy
	 */
	public static void setElementsSelect(ArrayList<TreeElement> targte,
			ArrayList<TreeElement> copy, boolean isSelect) {
		// For each element of copy, the first element of targte with the same mContactid gets
		// isCheck set to isSelect. Matching is by mContactid alone, whatever the element type.
		if (copy != null && copy.size() != 0 && targte != null && targte.size() != 0) {
			for (TreeElement t : copy) {
				for (TreeElement f : targte) {
					if (t.mContactid == f.mContactid) {
						f.isCheck = isSelect;
						break;
					}
				}
			}
		}
	}

	/**
	 * 获得根据修改后的主字段集合
	 * @param context
	 * @param changeMap
	 * @param organizationId
	 * @return
	 */
	public static String getSaveedStr(Context context,HashMap<Integer, String> changeMap, int organizationId) {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<Integer, String>> iter = changeMap.entrySet().iterator();
		Map.Entry<Integer, String> entry = null;
		while (iter.hasNext()) {
			entry = iter.next();
			int key = entry.getKey();
			String value = entry.getValue();
			// A level or company address equal to the "nothing" text, or a company when
			// organizationId is -2, counts as empty, and empty values are left out. Lines follow
			// HashMap iteration order.
			if (R.string.contact_level == entry.getKey()
					|| R.string.contact_company_address == entry.getKey()) {
				if (context.getString(R.string.nothing).equals(value)) {
					value = "";
				}
			} else if (R.string.contact_company_name == entry.getKey()) {
				if (organizationId == -2) {
					value = "";
				}
			}
			if (!TextUtils.isEmpty(value)) {
				// Each line is the resource string for the key, then a full-width colon, then the
				// value.
				sb.append(context.getString(key)).append("：").append(value)
						.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * 批量修改联系人数据
	 * @param context
	 * @param changeContact
	 * @param changeList
	 */
	public static boolean[] changeContactsData(Context context,Contacter changeContact, ArrayList<Contacter> changeList) {
		// Copies each non-empty field of changeContact onto every contact in changeList. It
		// returns six flags that say which field groups changed: 5 for level, native place and
		// school; 0 for website; 1 for organization; 2 for company address; 3 for main phone or
		// fax. Index 4 is not set here, and an empty changeList returns all false. A level of 0
		// means the level is not changed.
		TypeMember main_phone = changeContact.getPhoneByTypeName(context.getString(R.string.contact_company_main_phone));
		TypeMember fax_phone = changeContact.getPhoneByTypeName(context.getString(R.string.contact_company_fax));
		// 表示对应修改字段true则修改
		boolean[] changeFileds = new boolean[6];
		for (Contacter contact : changeList) {
			if (changeContact.mLevel != 0) {
				contact.mLevel = changeContact.mLevel;
				changeFileds[5] = true;
			}
			if (!TextUtils.isEmpty(changeContact.mNativespace)) {
				contact.mNativespace = changeContact.mNativespace;
				changeFileds[5] = true;
			}
			if (!TextUtils.isEmpty(changeContact.mSchool)) {
				contact.mSchool = changeContact.mSchool;
				changeFileds[5] = true;
			}

			if (!TextUtils.isEmpty(changeContact.mWebsite)) {
				contact.mWebsite = changeContact.mWebsite;
				changeFileds[0] = true;
			}
			// 如果公司不为无或部门有输入
			if (!(changeContact.mOrganization.mId == -2)
					|| !TextUtils.isEmpty(changeContact.mOrganization.mDepartment)) {
				ContactOrganization organization = contact.getOrganization();
				changeFileds[1] = true;
				// A contact without an organization (mId -1) gets a new one; if the chosen company
				// is -2, its name is a single space.
				if (organization.mId == -1) {
					ContactOrganization neworganization = new ContactOrganization(
							-1, changeContact.mOrganization.mName,
							context.getString(R.string.contact_company), " ", 0);
					if (changeContact.mOrganization.mId == -2) {
						neworganization.mName = " ";
					}
					neworganization.mDepartment = changeContact.mOrganization.mDepartment;
					contact.mOrganization = neworganization;
				} else {
					// An existing organization keeps its name when the company is -2, and keeps
					// its department when none was entered.
					if (changeContact.mOrganization.mId != -2) {
						contact.mOrganization.mName = changeContact.mOrganization.mName;
					}
					if (!TextUtils.isEmpty(changeContact.mOrganization.mDepartment)) {
						contact.mOrganization.mDepartment = changeContact.mOrganization.mDepartment;
					}
				}
			}
			// 公司地址
			if (!TextUtils.isEmpty(changeContact.mCompanyAddress.mStreet)
					|| !TextUtils.isEmpty(changeContact.mCompanyAddress.mCity)) {
				changeFileds[2] = true;
				ContactAddress address = contact.getCompanyAddress();
				// An existing company address gets only the city or street that was supplied; a
				// contact without one gets a new address typed with the company-address label.
				if (address != null) {
					if (!TextUtils.isEmpty(changeContact.mCompanyAddress.mCity)) {
						contact.mCompanyAddress.mCity = changeContact.mCompanyAddress.mCity;
					}
					if (!TextUtils.isEmpty(changeContact.mCompanyAddress.mStreet)) {
						contact.mCompanyAddress.mStreet = changeContact.mCompanyAddress.mStreet;
					}
				} else {
					ContactAddress newaddress = new ContactAddress(0, "", "",
							changeContact.mCompanyAddress.mCity,
							changeContact.mCompanyAddress.mStreet);
					newaddress.mTypeName = context
							.getString(R.string.contact_company_address);
					contact.mCompanyAddress = newaddress;
				}

			}
			// 公司主电话
			if (!TextUtils.isEmpty(main_phone.typeContent)) {
				changeFileds[3] = true;
				// getPhoneId gives the list index of the phone with that type name, or -1 when
				// there is none. A missing phone is appended with _id set to -1.
				int id = contact.getPhoneId(context.getString(R.string.contact_company_main_phone));
				if (id != -1) {
					contact.mPhoneList.get(id).typeContent = main_phone.typeContent;
				} else {
					TypeMember phonenew = new TypeMember(
							context.getString(R.string.contact_company_main_phone),
							main_phone.typeContent, 0);
					phonenew._id = -1;
					contact.mPhoneList.add(phonenew);
				}
			}
			// 传真
			if (!TextUtils.isEmpty(fax_phone.typeContent)) {
				changeFileds[3] = true;
				int id = contact.getPhoneId(context.getString(R.string.contact_company_fax));
				if (id != -1) {
					contact.mPhoneList.get(id).typeContent = fax_phone.typeContent;
				} else {
					TypeMember phonenew = new TypeMember(
							context.getString(R.string.contact_company_fax),
							fax_phone.typeContent, 0);
					phonenew._id = -1;
					contact.mPhoneList.add(phonenew);
				}
			}
		}
		return changeFileds;
	}
	

	/**
	 * 获取联系人数量
	 * @param context
	 * @return
	 */
	public static int getContactsCount(Context context){
		return ContactsAction.getContactsCount(context);
	}

	/**
	 * 填充联系人其他所有数据
	 * @param contact
	 */
	public static void fillContactsOtherData(Context context,Contacter contact){
		ContactsAction.fillContactsOtherData(context,contact);
	}

	/**
	 * 获取手机联系人列表
	 * @param context
	 * @return
	 */
	public static ArrayList<SelectItemInfo> getPhoneContacts(Context context){
		return ContactsAction.getPhoneContacts(context);
	}
	
}
