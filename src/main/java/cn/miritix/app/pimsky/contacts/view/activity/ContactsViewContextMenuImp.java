/*
 * Builds and handles the long-press context menus of the contact tree list, and runs the
 * single-contact and batch actions behind them. onCreateContextMenu reads the TreeElement tagged
 * on the pressed row: a type 9 (contact) node gets per-contact items plus one call item per usable
 * phone, while any other node gets batch items over the contacts beneath it. onContextItemSelected
 * reads the same tag again and routes by item id to intents, dialogs, controller calls or batch
 * notification tasks, most of which refresh other screens by broadcast. The blacklist flow runs
 * its work on a background thread and reports back through blacklistHandler, so the progress
 * dialog and the blacklist dialog are closed on the handler's thread. mSelContacts and
 * mAddblContact carry the chosen contacts from the menu handler to the dialog listeners that act
 * on them later.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.EditText;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;
import cn.miritix.app.pimsky.contacts.common.AddBlacklistDlg;
import cn.miritix.app.pimsky.contacts.common.AddBlacklistDlg.OnAddBlacklistListener;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.TreeArrayAdapter;
import cn.miritix.app.pimsky.contacts.view.controller.customview.ContactCategory;
import cn.miritix.app.pimsky.contacts.view.controller.customview.NicknameSelecter;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchAlertFieldNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchCityNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchDeleteNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchNicknameNotif;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsViewContextMenuImp implements OnCreateContextMenuListener {

	/**
	 * Progress dialog shown while the blacklist thread runs; it is closed by
	 * cancelAddBlackProgressDlg when the CANCEL_BALCKLIST_PROGRESSDLG message arrives.
	 */
	private ProgressDialog addBlProgressDlg;
	
	/**
	 * Handler message codes used by the blacklist flow; each result Message built on the worker
	 * thread carries one of these in what, and blacklistHandler switches on it.
	 */
	private final int CANCEL_BALCKLIST_PROGRESSDLG = 1000;

	public final int DELETE_ALL_RECORD = 1002;

	private final int ADDBLACKLIST = 1001;

	private final int REPORT_RESULT = 1003;

	public ProgressDialog mDialog;
	
	public EditText mInputEditText;
	
	// 修改昵称的内容选择Dialog
	private Dialog mNickNameDialog;
	// 修改昵称Dialog视图
	private NicknameSelecter mNickView;
	
	// 修改昵称时选中的的联系人列表
	protected ArrayList<Contacter> mSelContacts;

	/**
	 * Created once on first use and reused; setDefaultCheck resets its options each time it is
	 * shown.
	 */
	private AddBlacklistDlg addBlackDlg;

	/**
	 * The adapter holding the whole tree; favoriting walks getAllList to update the star flag on
	 * every matching row.
	 */
	private TreeArrayAdapter mAdapter;

	public LayoutInflater mInflater;
	private Activity mActivity;

	public ContactsView contactsView;

	private AppData appData;

	/**
	 * Keeps the activity, adapter and owning view, and caches the AppData singleton and an
	 * inflater for the dialogs built later.
	 */
	public ContactsViewContextMenuImp(Activity activity,
			TreeArrayAdapter adapter, ContactsView contactsView) {
		super();
		this.mActivity = activity;
		this.mAdapter = adapter;
		this.contactsView = contactsView;
		appData = AppData.getInstance();
		this.mInflater = LayoutInflater.from(mActivity);
	}

	// 查看联系人
	public final int MENU_VIEW_CONTACT = Menu.FIRST;
	// 发信息
	public final int MENU_SEND_MESSAGE = Menu.FIRST + 1;
	// 发名片
	public final int MENU_SEND_MASTER = Menu.FIRST + 2;
	// 发联系人信息
	public final int MENU_SEND_CONTACT = Menu.FIRST + 3;
	// 收藏联系人
	public final int MENU_FAVORITE_CONTACT = Menu.FIRST + 4;
	// 修改资料
	public final int MENU_EDIT_CONTACT = Menu.FIRST + 5;
	// 删除联系人
	public final int MENU_DELETE_CONTACT = Menu.FIRST + 6;
	// 复制联系人
	public final int MENU_COPY_CONTACT = Menu.FIRST + 7;
	// 取消收藏联系人
	public final int MENU_CANCEL_FAVORITE = Menu.FIRST + 8;
	// 修改昵称
	public final int MENU_ALERT_NICKNAME = Menu.FIRST + 9;
	
	// 修改姓名
	public final int MENU_ALERT_NAME = Menu.FIRST + 10;
	// 添加到黑名单
	public final int MENU_ADD_BLACKLIST = Menu.FIRST + 11;
	// 添加到白名单
	public final int MENU_ADD_WHITELIST = Menu.FIRST + 12;
	// 批量设置昵称
	public final int MENU_SETING_NICKNAME = Menu.FIRST + 13;
	// 批量设置等级
	public final int MENU_SETING_LEVEL = Menu.FIRST + 14;
	// 批量设置工作地
	public final int MENU_SETING_CITY = Menu.FIRST + 15;
	// 批量编辑联系人
	public final int MENU_ALERT_CONTACTS = Menu.FIRST + 16;
	// 批量收藏联系人
	public final int MENU_FAVORITE_CONTACTS = Menu.FIRST + 17;
	// 批量取消收藏联系人
	public final int MENU_CANCEL_FAVORITE_CONTACTS = Menu.FIRST + 18;
	// 删除联系人
	public final int MENU_DELETE_CONTACTS = Menu.FIRST + 19;
	// 发送信息
	public final int MENU_SEND_MSG = Menu.FIRST + 20;
	// 设置显示的树列表
	public final int MENU_SET_TREE_LIST = Menu.FIRST + 21;

	/**
	 * {@inheritDoc}
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		// The pressed row's view carries its TreeElement as its tag; onContextItemSelected reads
		// the same tag again, so both sides see the same node.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		TreeElement selItem = (TreeElement) info.targetView.getTag();

		// 9: 联系人节点
		if (selItem.type == 9) {
			// If the contact is no longer in AppData the menu stays empty and has no title, so
			// nothing can be selected for a stale row.
			Contacter contact = appData.getContact(selItem.mContactid);
			if (contact != null) {
				menu.setHeaderTitle(contact.getDisplayName());
				Iterator<TypeMember> phones = contact.getPhoneIterator();
				boolean hasMobile = false;
				// Call items get ids 100, 101, 102 and so on, in the order usable phones are met.
				// Menu.FIRST is 1, so the fixed ids (1 to 22) stay below 100 and cannot clash with
				// them.
				int uflag = 100;
				int i = 0;

				// 修改昵称
				menu.add(0, MENU_ALERT_NICKNAME, 0,
						mActivity.getString(R.string.alert_nickname));

				// Example: phones [mobile, company fax, empty work, home] give a call item for the
				// mobile with id 100 and one for home with id 101. The empty number and the
				// company fax entry add nothing and do not advance i.
				if (phones != null) {
					while (phones.hasNext()) {
						TypeMember member = phones.next();
						String tmpNumber = member.typeContent;
						if (Tools.strIsEmpty(tmpNumber)) {
							continue;
						}
						// The company fax entry is left out and does not count toward the id
						// offset; the default branch of onContextItemSelected must skip exactly
						// the same entries or the ids would point at the wrong number.
						if (!member.typeName.equals("公司传真")) {
							menu.add(0, uflag + i, 0, mActivity.getString(
									R.string.menu_call_phone, member.typeName,
									member.typeContent));
							i++;
							// A number counts as mobile when its type name equals the
							// phone_contacts string or its typeid is 2; only then are the message
							// and business-card items offered.
							if (mActivity.getString(R.string.phone_contacts)
									.equals(member.typeName)
									|| 2 == member.typeid) {
								hasMobile = true;
							}
						}
					}
				}

				if (hasMobile) {
					menu.add(0, MENU_SEND_MESSAGE, 0,
							mActivity.getString(R.string.menu_send_message));
					menu.add(0, MENU_SEND_MASTER, 0,
							mActivity.getString(R.string.menu_send_master));
				}
				menu.add(0, MENU_SEND_CONTACT, 0,
						mActivity.getString(R.string.menu_send_contact));
				menu.add(0, MENU_VIEW_CONTACT, 0,
						mActivity.getString(R.string.app_view_contact));
				menu.add(0, MENU_FAVORITE_CONTACT, 0,
						mActivity.getString(R.string.menu_favorite_contact));
				menu.add(0, MENU_EDIT_CONTACT, 0,
						mActivity.getString(R.string.menu_edit_contact));
				menu.add(0, MENU_COPY_CONTACT, 0,
						mActivity.getString(R.string.menu_copy_contact));
				menu.add(0, MENU_ADD_BLACKLIST, 0,
						mActivity.getString(R.string.menu_add_blacklist));
				menu.add(0, MENU_ADD_WHITELIST, 0,
						mActivity.getString(R.string.menu_add_whitelist));
				menu.add(0, MENU_DELETE_CONTACT, 0,
						mActivity.getString(R.string.menu_delete_contact));
			}
		} else {
			// Non-contact nodes are category headers. addMenuHeader titles types 0 to 6, any other
			// type leaves the header untitled, and every such node gets the same batch items.
			addMenuHeader(selItem.type, menu);
			
			// 设置列表树选项
			menu.add(0, MENU_SET_TREE_LIST, 0,
					mActivity.getString(R.string.set_tree_list));
			menu.add(0, MENU_ALERT_NAME, 0,
					mActivity.getString(R.string.app_rename));
			menu.add(0, MENU_SEND_MSG, 0,
					mActivity.getString(R.string.mu_sendmsg));
			menu.add(0, MENU_SETING_NICKNAME, 0,
					mActivity.getString(R.string.batch_alert_nickname));
			menu.add(0, MENU_SETING_LEVEL, 0,
					mActivity.getString(R.string.batch_level));
			menu.add(0, MENU_SETING_CITY, 0,
					mActivity.getString(R.string.batch_city));
			menu.add(0, MENU_ALERT_CONTACTS, 0,
					mActivity.getString(R.string.batch_contacts));
			menu.add(0, MENU_FAVORITE_CONTACTS, 0,
					mActivity.getString(R.string.batch_faorite_contacts));
			menu.add(0, MENU_CANCEL_FAVORITE_CONTACTS, 0,
					mActivity.getString(R.string.cancel_faorite_contacts));
			menu.add(0, MENU_DELETE_CONTACTS, 0,
					mActivity.getString(R.string.batch_delete));
		}
	}

	/**
	 * Maps the category type code to its header title; the codes are the same ones used by
	 * alertContactsField and showSelectItem.
	 */
	private void addMenuHeader(int type, ContextMenu menu) {
		switch (type) {
		case 0:
			menu.setHeaderTitle(R.string.contact_category);
			break;
		case 1:
			menu.setHeaderTitle(R.string.contact_company_name);
			break;
		case 2:
			menu.setHeaderTitle(R.string.contact_workcity);
			break;
		case 3:
			menu.setHeaderTitle(R.string.contact_level);
			break;
		case 4:
			menu.setHeaderTitle(R.string.contact_school);
			break;
		case 5:
			menu.setHeaderTitle(R.string.contact_native_space);
			break;
		case 6:
			menu.setHeaderTitle(R.string.contact_company_depart);
			break;
		}
	}

	/**
	 * Always returns true, so the menu event counts as handled even when the contact has gone or
	 * the id matches no case.
	 */
	public boolean onContextItemSelected(MenuItem item) {

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		TreeElement selItem = (TreeElement) info.targetView.getTag();

		// Only a contact node can have produced the per-contact ids, so the id switch is chosen by
		// node type first. The batch switch below never sees the call ids.
		if (selItem.type == 9) {
			Contacter contact = appData.getContact(selItem.mContactid);
			// The contact may have been removed between opening and selecting the menu; the
			// selection is then dropped silently.
			if (contact == null) {
				return true;
			}
			switch (item.getItemId()) {
			// 查看联系人
			case MENU_VIEW_CONTACT:{
				Intent viewIntent = new Intent();
				viewIntent.setClass(mActivity, ViewContactActivity.class);
				viewIntent.putExtra("rawid", contact.mId);
				viewIntent.putExtra("contactid", contact.mContactid);
				mActivity.startActivity(viewIntent);
			}
				break;

			// 发信息
			case MENU_SEND_MESSAGE:{
				long[] sel_id = new long[1];
				sel_id[0] = contact.mContactid;
				// Marks the tree row as checked as well as passing the id in the intent.
				selItem.isCheck = true;
				Intent sendMsg = new Intent(mActivity, MsgActivity.class);
				sendMsg.putExtra("sel_contact_id", sel_id);
				mActivity.startActivity(sendMsg);
			}
				break;

			// 发送名片
			case MENU_SEND_MASTER:{
				long[] ids = new long[] { contact.mContactid };
				Intent sendMaster = new Intent(mActivity, MasterActivity.class);
				sendMaster.setAction("action_send_master_info");
				sendMaster.putExtra("senders", ids);
				mActivity.startActivity(sendMaster);
			}
				break;

			// 发送联系人信息
			case MENU_SEND_CONTACT:{
				String contactInfo = AppConfig.getInstance().formattingContact(
						mActivity, contact);

				Intent sendContact = new Intent(mActivity, MsgActivity.class);
				sendContact.putExtra("msg_content", contactInfo);
				mActivity.startActivity(sendContact);
			}
				break;

			// 收藏联系人
			case MENU_FAVORITE_CONTACT:{
				// The provider update, the in-memory flag and the tree rows only change when the
				// contact is not starred yet. The refresh, broadcast and success toast below run
				// in either case.
				if (contact.mStarred == 0) {
					PimskyController.updateContactFavorite(mActivity, 1,
							contact.mContactid);
					contact.mStarred = 1;
					appData.isChangeFavorite = true;
					
					long contactID = contact.mContactid;
					// The loop does not stop at the first hit, so every row that shows this
					// contact in the tree gets the star.
					ArrayList<TreeElement> elements = mAdapter.getAllList();
					int len = elements.size();
					for (int i = 0; i < len; i++) {
						TreeElement element = elements.get(i);
						if (element.type == 9
								&& element.mContactid == contactID) {
							element.isStar = true;
						}
					}
					
				}
				// Redraws this list, and the update_adapter broadcast lets other screens that show
				// contacts refresh too.
				mAdapter.notifyDataSetChanged();
				Intent updateUi = new Intent("cn.miritix.app.pimsky.contacts.update_adapter");
				mActivity.sendBroadcast(updateUi);
				
				Tools.showToastMsg(mActivity, 
						mActivity.getString(R.string.favorite_success));
			}
				break;

			// 修改联系人资料
			case MENU_EDIT_CONTACT: {
				Intent intent = new Intent(mActivity, EditContactActivity.class);
				intent.putExtra("contactid", contact.mContactid);
				mActivity.startActivity(intent);
			}
				break;

			// 删除联系人
			case MENU_DELETE_CONTACT: {
				final PromptDialog dialog = new PromptDialog(mActivity);
				dialog.setTitle(mActivity.getString(R.string.delete_contacter));
				dialog.setIcon(R.drawable.toolbar_delete_normal);
				dialog.setMessage(mActivity.getString(
						R.string.delete_contact_prompt, contact.mDisplayName));

				dialog.setSureListener(new OnClickListener() {
					public void onClick(View v) {
						// If deleteContact or removeContact throws, the stack trace is printed and
						// the prompt stays open because cancel is never reached.
						try {
							PimskyController.deleteContact(mActivity,
									contact.mId, contact.mContactid);
							appData.removeContact(contact.mContactid);

							Intent updateUI = new Intent(
									"cn.miritix.app.pimsky.contacts.resort_element");
							mActivity.sendBroadcast(updateUI);
							dialog.cancel();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.show();
			}
				break;

			// 复制联系人
			case MENU_COPY_CONTACT: {
				Intent newContact = new Intent(
						mActivity, AddContactActivity.class);
				newContact.setAction("copy_contact");
				newContact.putExtra("contactid", contact.mContactid);
				mActivity.startActivity(newContact);
			}
				break;

			// 修改昵称
			case MENU_ALERT_NICKNAME:
				alertNicknameDlg(contact);
				break;
				
			// 添加到黑名单	
			case MENU_ADD_BLACKLIST:{
				showAddBlacklistDlg(contact);
			}
				break;
				
			// 加入白名单	
			case MENU_ADD_WHITELIST:{
				showAddWhitelist(contact);
			}
				break;

			default:
				// Any id of 100 or more is a call item. The phones are walked again with the same
				// skip rules as at menu creation, so i rebuilds the same offset. With the example
				// phones, id 101 skips the fax and the empty number and dials home.
				if (item.getItemId() >= 100) {
					Iterator<TypeMember> phones = contact.getPhoneIterator();
					int uflag = 100;
					int i = 0;
					if (phones != null) {
						while (phones.hasNext()) {
							TypeMember member = phones.next();
							String tmpNumber = member.typeContent;
							// 与菜单创建时一致, 跳过空号码和公司传真
							if (Tools.strIsEmpty(tmpNumber)
									|| member.typeName.equals("公司传真")) {
								continue;
							}
							// Only the matching entry is dialled; the break leaves the phone loop
							// at once, and an id beyond the last usable phone dials nothing.
							if (uflag + i == item.getItemId()) {
								PimskyController.callPhone(mActivity,
										member.typeContent);
								break;
							}
							i++;
						}
					}
				}
				break;
			}
		} else {
			// Batch actions act on the contacts beneath the selected category node, not on the
			// node itself.
			switch (item.getItemId()) {

			// 设置列表树.
			case MENU_SET_TREE_LIST:
				showSettingTreeDlg();
				break;
				
			// 修改姓名
			case MENU_ALERT_NAME:
				alertContactsField(selItem);
				break;

			// 批量设置昵称
			case MENU_SETING_NICKNAME:
				autoSetingNickname(selItem);
				break;

			// 批量设置等级	
			case MENU_SETING_LEVEL:
				autoSetingLevel(selItem);
				break;
				
			// 批量设置工作地	
			case MENU_SETING_CITY:
				autoSetingCity(selItem);
				break;
			
			// 批量编辑联系人	
			case MENU_ALERT_CONTACTS:
				batchAlertContacts(selItem);
				break;
				
			// 批量收藏联系人	
			case MENU_FAVORITE_CONTACTS:
				batchFavorite(selItem);
				break;
				
			// 取消收藏	
			case MENU_CANCEL_FAVORITE_CONTACTS:
				cancelbatchFavorite(selItem);
				break;
				
			// 批量删除	
			case MENU_DELETE_CONTACTS:
				deleteContactcs(selItem);
				break;
				
			// 群发短信	
			case MENU_SEND_MSG:
				sendMsgs(selItem);
				break;
			default:
				break;
			}
		}

		return true;
	}
	
	// 群发短信
	private void sendMsgs(TreeElement selItem) {
		// Collects the contact ids under the node and opens the message screen with them as
		// recipients; nothing happens when the node has no contacts.
		ArrayList<Long> ids = new ArrayList<Long>();
		PimskyController.getElementChildsId(ids, selItem);
		
		final int length = ids.size();
		if (length > 0) {
			// The list of boxed ids is copied into a long[] because that is the form the receiving
			// screens read from the sel_contact_id extra; the same copy recurs in the other batch
			// methods.
			long[] contactids = new long[length];
			for (int i = 0; i < length; i++) {
				contactids[i] = ids.get(i);
			}
			
			Intent sendMsgIntent = new Intent(mActivity, MsgActivity.class);
			sendMsgIntent.putExtra("sel_contact_id", contactids);
			mActivity.startActivity(sendMsgIntent);
		}
		
	}
	
	// 修改所选分类的姓名
	private void alertContactsField(final TreeElement selItem) {
		// Renames the category value, such as a company or city name, on every contact under the
		// node, using a text dialog prefilled with the current title.
		ArrayList<Long> ids = new ArrayList<Long>();
		PimskyController.getElementChildsId(ids, selItem);

		final int length = ids.size();
		if (length > 0) {
			long[] contactids = new long[length];
			for (int i = 0; i < length; i++) {
				contactids[i] = ids.get(i);
			}

			// The ids are turned back into Contacter objects from AppData. If none are found the
			// dialog is not shown at all.
			final ArrayList<Contacter> contacts = appData.getContactsByContact_id(
							contactids);
			if (contacts == null || contacts.size() == 0) {
				return;
			}

			View view = mInflater.inflate(R.layout.alert_field_dlg, null);
			final EditText inputEdit = (EditText) view
					.findViewById(R.id.edittext);
			Button selBtn = (Button) view.findViewById(R.id.button);
			selBtn.setVisibility(View.GONE);
			
			// 3: 等级
			if (selItem.type == 3) {
				// Type 3 (level) uses a phone-style keypad for the input.
				inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			// An empty entry does nothing, an unchanged entry only closes the dialog, and any
			// other value starts a batch task that rewrites the field on all selected contacts.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String name = inputEdit.getText().toString();
					if (!Tools.strIsEmpty(name)) {
						if (!name.equals(selItem.title)) {
							BatchAlertFieldNotif notification = new BatchAlertFieldNotif(
									mActivity, contacts.size(), selItem.type,
									name, contacts, null);
							
							// The old title is handed to the task as the source value together
							// with the new name.
							notification.setSrcValue(selItem.title);
							notification.start();
							
						} else {
							dialog.cancel();
						}
					}
				}
			};
			
			// 分类、公司名称、等级可从列表中选择
			if (selItem.type == 0
					|| selItem.type == 1 
					|| selItem.type == 3) {
				// Only these three types have a list to pick from in showSelectItem, so the pick
				// button is shown for them alone.
				selBtn.setVisibility(View.VISIBLE);
				selBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showSelectItem(selItem.type, inputEdit);
					}
				});
			}

			inputEdit.setText(selItem.title);
			AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
			String tmpStr = AppTool.getInstance().getContactFieldName(
					selItem.type);
			dialog.setTitle(tmpStr);
			dialog.setView(view);
			dialog.setPositiveButton(mActivity.getString(R.string.app_sure),
					listener);
			dialog.setNeutralButton(mActivity.getString(R.string.app_cancel),
					null);
			dialog.show();
		}
	}

	/**
	 * Shows a pick list of groups, company names or levels and writes the chosen value into the
	 * edit text. It is only reached for types 0, 1 and 3, the ones whose select button is made
	 * visible.
	 */
	private void showSelectItem(int type, final EditText edittext) {
		ArrayList<String> arrayItems = null;
		switch (type) {
		case 0:
			arrayItems = AppTool.getInstance().getGroupsName(mActivity);
			break;
		case 1:
			arrayItems = AppTool.getInstance().getCompanyNames(mActivity);
			break;
		case 3:
			arrayItems = AppTool.getInstance().getLevelItems();
			break;
		}

		// An empty list shows no picker, leaving the edit text as it was.
		final int size = arrayItems.size();
		if (size == 0) {
			return;
		}
		final String[] items = new String[size];
		for (int i = 0; i < size; i++) {
			items[i] = arrayItems.get(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("选择"
				+ AppTool.getInstance().getContactFieldName(type));

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				try {
					String value = items[item];
					edittext.setText(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Confirm handler of the batch nickname dialog. It reads mSelContacts at click time, hands
	 * them and the selector view to a batch task, and closes the dialog.
	 */
	private OnClickListener mNicknameSureListener = new OnClickListener() {
		public void onClick(View v) {
			// An empty or missing selection does nothing and leaves the dialog open.
			if (mSelContacts == null || mSelContacts.size() <= 0) {
				return;
			}
			
			BatchNicknameNotif notification = new  BatchNicknameNotif(
					mActivity, mSelContacts.size(), null, mSelContacts, mNickView);
			notification.start();
			
			mNickNameDialog.cancel();
		}
	};
	
	// 显示设置昵称对话框
	private void showAlertNickNameDialog() {

		// Builds the nickname dialog and its selector once and reuses it; the cancel listener and
		// the sure listener are attached only on that first build.
		if (mNickNameDialog == null) {
			View view = mInflater.inflate(R.layout.batch_nickname, null);
			mNickView = new NicknameSelecter(view);
			mNickView.setOnSureClickListener(mNicknameSureListener);
			mNickView.setOnCancelClickListener(new OnClickListener() {
				public void onClick(View v) {
					mNickNameDialog.cancel();
				}
			});
			mNickNameDialog = new Dialog(mActivity);
			mNickNameDialog.setTitle(mActivity.getString(R.string.alert_callog));
			mNickNameDialog.setContentView(view);
		}

		// Resets the selector on every show so choices from an earlier batch do not carry over.
		mNickView.setDefaultValue();
		mNickNameDialog.show();

	}
	
	// 自动设置昵称
	private void autoSetingNickname(TreeElement selItem) {
		// Stores the contacts under the node in mSelContacts for mNicknameSureListener, then opens
		// the nickname dialog.
		ArrayList<Long> ids = new ArrayList<Long>();
		PimskyController.getElementChildsId(ids, selItem);

		final int length = ids.size();
		if (length > 0) {
			long[] contactids = new long[length];
			for (int i = 0; i < length; i++) {
				contactids[i] = ids.get(i);
			}

			mSelContacts = appData.getContactsByContact_id(contactids);
			showAlertNickNameDialog();
		}
	}
	
	// 自动设置等级
	private void autoSetingLevel(TreeElement selItem) {
		// Opens the level screen with the set_part_contact_level action and the selected ids, so
		// the level is set for these contacts only.
		ArrayList<Long> ids = new ArrayList<Long>();
		PimskyController.getElementChildsId(ids, selItem);

		final int length = ids.size();
		if (length > 0) {
			long[] contactids = new long[length];
			for (int i = 0; i < length; i++) {
				contactids[i] = ids.get(i);
			}
			
			Intent levelInten = new Intent(mActivity, LevelActivity.class);
			levelInten.setAction("set_part_contact_level");
			levelInten.putExtra("sel_contact_id", contactids);
			mActivity.startActivity(levelInten);
		}
	}
	
	// 自动设置工作地点
	private void showAlertCityDialog() {
		
		// Confirms the batch work-city update for mSelContacts, listing contacts via
		// getContactsStr with 5 and a newline separator. It shows nothing when that call returns
		// null.
		final PromptDialog dialog = new PromptDialog(mActivity);
		StringBuffer sb = new StringBuffer();
		sb.append(mActivity.getString(R.string.update_workcity));
		String contacts = PimskyController.getContactsStr(mSelContacts, 5, "\n");
		if (contacts != null) {
			sb.append(contacts);

			dialog.setMessage(sb.toString());
			dialog.setTitle(mActivity.getString(R.string.batch_city));
			dialog.show();

			// The listener is attached after show, but it only runs on a later click; it reads
			// mSelContacts when clicked, not when the dialog was built.
			dialog.setSureListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					BatchCityNotif notification = new BatchCityNotif(
							mActivity, mSelContacts.size(), mSelContacts, null);
					notification.start();
					
					dialog.cancel();
				}
			});
		}
	}
	
	/**
	 * Stores the contacts under the node in mSelContacts, the field shared with the nickname flow,
	 * then shows the city confirmation.
	 */
	private void autoSetingCity(TreeElement selItem) {
		ArrayList<Long> ids = new ArrayList<Long>();
		PimskyController.getElementChildsId(ids, selItem);

		final int length = ids.size();
		if (length > 0) {
			long[] contactids = new long[length];
			for (int i = 0; i < length; i++) {
				contactids[i] = ids.get(i);
			}
			
			mSelContacts = appData.getContactsByContact_id(contactids);
			showAlertCityDialog();
		}
	}
	
	// 批量编辑联系人
	private void batchAlertContacts(TreeElement selItem) {
		// Opens the batch editing screen with the selected contact ids in the ids extra.
		ArrayList<Long> ids = new ArrayList<Long>();
		PimskyController.getElementChildsId(ids, selItem);

		final int length = ids.size();
		if (length > 0) {
			long[] contactids = new long[length];
			for (int i = 0; i < length; i++) {
				contactids[i] = ids.get(i);
			}
			
			Intent intent = new Intent(mActivity, BatchActivity.class);
			intent.putExtra("ids", contactids);
			mActivity.startActivity(intent);
		}
	}
	
	
	/**
	 * Shared by batch favorite and unfavorite: field code 12 is rewritten to the given value, "1"
	 * or "0", on all found contacts by a batch task. A null lookup does nothing.
	 */
	private void batchFavorite(long[] ids, String value) {
		ArrayList<Contacter> selContacts = appData.getContactsByContact_id(ids);
		if (selContacts != null) {
			// 12: 收藏字段
			BatchAlertFieldNotif alertFavorite = new BatchAlertFieldNotif(
					mActivity, selContacts.size(), 12, value, selContacts, null);
			alertFavorite.start();
		}
		
	}
	
	// 批量收藏联系人
	private void batchFavorite(TreeElement selItem) {
		// Gathers the ids under the node and sets the favorite field to "1" on those contacts.
		ArrayList<Long> ids = new ArrayList<Long>();
		PimskyController.getElementChildsId(ids, selItem);

		final int length = ids.size();
		if (length > 0) {
			long[] contactids = new long[length];
			for (int i = 0; i < length; i++) {
				contactids[i] = ids.get(i);
			}
			
			batchFavorite(contactids, "1");
		}
	}
	
	// 批量取消收藏联系人
	private void cancelbatchFavorite(TreeElement selItem) {
		// Same as batchFavorite, but writes "0" to clear the favorite field.
		ArrayList<Long> ids = new ArrayList<Long>();
		PimskyController.getElementChildsId(ids, selItem);

		final int length = ids.size();
		if (length > 0) {
			long[] contactids = new long[length];
			for (int i = 0; i < length; i++) {
				contactids[i] = ids.get(i);
			}
			
			batchFavorite(contactids, "0");
		}
	}
	
	
	// 获取所有的TreeElement
	private void getChildItems(ArrayList<TreeElement> result, TreeElement root) {
		
		// Walks the tree depth-first, adding every type 9 node to result and descending into every
		// other node. Nodes with no children end the walk, so a category with only empty
		// subcategories yields nothing.
		if (root.mChildList == null || root.mChildList.size() == 0) {
			return;
		}
		
		// A contact filed under two subcategories of the same node is added once for each, since
		// no duplicate check is made.
		for (TreeElement element : root.mChildList) {
			if (element.type == 9) {
				result.add(element);
			} else {
				getChildItems(result, element);
			}
		}
	}
	
	/**
	 * Asks before deleting, listing the elements via getTreeElementsStr with 5 and a newline
	 * separator. On confirm it starts a batch delete task over those tree elements and closes the
	 * prompt.
	 */
	private void showDeleteDialog(final ArrayList<TreeElement> result){
		final PromptDialog dialog = new PromptDialog(mActivity);
		String string = mActivity.getString(R.string.is_delete_contacts) ;
		String treeElementsStr = PimskyController.getTreeElementsStr(result, 5, "\n");
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle(mActivity.getString(R.string.app_delete_prompt));
		dialog.setMessage(string + treeElementsStr );
		dialog.setSureListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			BatchDeleteNotif delNotifi = new BatchDeleteNotif(
					mActivity, result, null);
			delNotifi.start();
			
			dialog.cancel();
			}
		});
		dialog.show();
	}
	
	// 批量删除联系人
	private void deleteContactcs(TreeElement selItem) {
		// Deletion works on the collected tree elements rather than on an id list, and an empty
		// result shows no prompt.
		ArrayList<TreeElement> result = new ArrayList<TreeElement>();
		getChildItems(result, selItem);
		
		if (result == null || result.size() == 0) {
			return;
		}
		
		showDeleteDialog(result);
	}
	
	/**
	 * Handles the results posted by the blacklist worker thread. It is built with no looper
	 * argument, so it runs on the thread that constructs this object, and its toasts and dialog
	 * closing happen there.
	 */
	private Handler blacklistHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADDBLACKLIST: {
				Intent updateUI = new Intent("cn.miritix.app.pimsky.contacts.resort_element");
				mActivity.sendBroadcast(updateUI);
				// arg1 is 1 only when addBlacklist had a contact to work on; otherwise the list is
				// still refreshed but no toast is shown.
				if(msg.arg1 == 1) {
					Tools.showToastMsg(mActivity, "添加黑名单成功");
				}
			} break;
			
			case DELETE_ALL_RECORD: {
				// 删除记录
				if(msg.arg1 == 1) {
					Tools.showToastMsg(mActivity, "删除改号码记录成功!");
				}
			} break;
			
			// Always the last message the worker sends, so the progress dialog and the blacklist
			// dialog close after every chosen step has posted its result.
			case CANCEL_BALCKLIST_PROGRESSDLG: {
				cancelAddBlackProgressDlg();
				addBlackDlg.cancel();
				break;
			}
			
			// 举报结果
			case 100: {
				if(msg.obj != null) {
					Tools.showToastMsg(mActivity, msg.obj.toString());
					int result = msg.arg1;
				}
			} break;
			
			// Default message of reportNumber, used when no report was sent.
			case REPORT_RESULT: {
				String result = "举报失败,网络问题或者您没有登录!";
		    	Tools.showToastMsg(mActivity, result);
			} break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Guards against the dialog never having been shown, or already having been cancelled by the
	 * user since it is cancelable.
	 */
	private void cancelAddBlackProgressDlg() {
		if (addBlProgressDlg != null && addBlProgressDlg.isShowing()) {
			addBlProgressDlg.cancel();
		}
	}
	
	/**
	 * Called by the blacklist dialog with the chosen options. The steps run on a new thread in a
	 * fixed order: add to blacklist, move and delete records, report. Each posts its own result
	 * before the final close message.
	 */
	private OnAddBlacklistListener addblacklistener = new OnAddBlacklistListener() {
		public void startDealwith(final boolean isadd, final boolean isdelete_contact,
				final boolean isdelete_record, final boolean isreport) {
			// The contact comes from mAddblContact, which showAddBlacklistDlg sets; without it
			// nothing is started.
			if(mAddblContact != null) {
				final Contacter contact = mAddblContact;
				// Copied to a final local so the thread works on this contact even if
				// mAddblContact changes later.
				addBlProgressDlg = ProgressDialog.show(mActivity, "操作", "正在处理中,请稍候...");
				addBlProgressDlg.setCancelable(true);
				
				new Thread() {
					public void run() {
						if(isadd) {
							Message msg = addBlacklist(contact, isdelete_contact);
							blacklistHandler.sendMessage(msg);
						}
						if(isdelete_record) {
							Message msg = deleteAllRecord(contact);
							blacklistHandler.sendMessage(msg);
						}
						if(isreport) {
							Message msg = reportNumber(contact);
							blacklistHandler.sendMessage(msg);
						}
						// Sent even if none of the options was chosen, so the dialogs always
						// close.
						Message msg = new Message();
						msg.what = CANCEL_BALCKLIST_PROGRESSDLG;
						blacklistHandler.sendMessage(msg);
					};
				}.start();
			}
		}
	};
	
	private void showAddBlacklistDlg(Contacter contact) {
		if(addBlackDlg == null) {
			addBlackDlg = new AddBlacklistDlg(mActivity);
			addBlackDlg.setOnAddBlackListener(addblacklistener);
		}
		addBlackDlg.setDefaultCheck();
		
		// startDealwith reads this field when processing starts, not when the dialog opens. It must
		// be set before the dialog is shown so startDealwith sees a contact.
		mAddblContact = contact;
		addBlackDlg.show();
	}
	
	private Contacter mAddblContact;
	
	/**
	 * Adds every phone of the contact whose typeid is not -1 to the blacklist under the contact's
	 * name, then, if asked, deletes the contact from the provider and from AppData. arg1 is set to
	 * 1 whenever the contact is non-null, even when it has no phones.
	 */
	private Message addBlacklist(Contacter mAddblContact, boolean isDelete) {
		Message msg = new Message();
		msg.what = ADDBLACKLIST;
		if(mAddblContact != null) {
			List<TypeMember> phones = mAddblContact.mPhoneList;
			String name = mAddblContact.mDisplayName;
			if(phones != null && phones.size() > 0) {
				int len = phones.size();
				for(int i = 0; i < len; i++) {
					TypeMember phone = phones.get(i);
					// A typeid of -1 marks entries that are skipped here and in deleteAllRecord.
					if(phone.typeid != -1) {
						String address = phone.typeContent; 
						BlacklistInfo item = new BlacklistInfo(-1L, 
								name, address, 1, 1, 0);
						InterceptController.addBlacklist(mActivity, item);
					}
				}
			}
			msg.arg1 = 1;
			if(isDelete) {
				PimskyController.deleteContact(mActivity, mAddblContact.mId, mAddblContact.mContactid);
				appData.removeContact(mAddblContact.mContactid);
			}		
		}
		return msg;
	}
	
	/**
	 * For each phone with typeid not -1, moves its SMS and call records into the intercept
	 * history. The first failure stops the walk and returns with arg1 still 0, so later numbers
	 * are left untouched.
	 */
	private Message deleteAllRecord(Contacter mAddblContact) {
		Message msg = new Message();
		msg.what = DELETE_ALL_RECORD;
		if(mAddblContact != null) {
			List<TypeMember> phones = mAddblContact.mPhoneList;
			if(phones != null && phones.size() > 0) {
				int len = phones.size();
				for(int i = 0; i < len; i++) {
					TypeMember phone = phones.get(i);
					if(phone.typeid != -1) {
						String address = phone.typeContent; 
						try {
							moveRecordToInterceptDataTable(address);
						} catch (RuntimeException e) {
							e.printStackTrace();
							return msg;
						}
					}
				}
			}
			msg.arg1 = 1;
		}
		return msg;
	}
	
	
	/**
	 * Copies every SMS record, then every call record, of the number into the intercept data
	 * store, sends an update broadcast, and only then deletes the originals. If a copy fails, the
	 * deletes are never reached.
	 */
	private void moveRecordToInterceptDataTable(String number) {
		try {
			// 将短信记录移到拦截历史数据库中
			List<CallLogInfo> records = CallLogController.getSmsDataByNumber(mActivity, number);
			if(records != null) {
				int len = records.size();
				for(int i = 0; i < len; i++) {
					CallLogInfo item = records.get(i);
					// Each copy keeps the record's time and content under the given number. The
					// SMS copies pass 1 in the slot where the call copies pass 2.
					InterceptObjInfo info = new InterceptObjInfo(-1L, item.times,
							number, item.data, null, 1,
							1, 0, -1);
					InterceptController.addInterceptData(mActivity, info);
				}
			}
			//将通话记录移到拦截历史数据库中
			records = CallLogController.getCalllogByNumber(mActivity, number);
			if(records != null) {
				int len = records.size();
				for(int i = 0; i < len; i++) {
					CallLogInfo item = records.get(i);
					InterceptObjInfo info = new InterceptObjInfo(-1L, item.times,
							number, item.data, null, 1, 2, 
							0, -1);
					InterceptController.addInterceptData(mActivity, info);
				}
			}
			
			// Broadcasts the intercept-data update with id -2 so listening screens refresh.
			Intent intent = new Intent();
			intent.setAction("cn.miritix.app.pimsky.update_intercept_data");
			intent.putExtra("id", -2L);
			mActivity.sendBroadcast(intent);
			
			CallLogController.deleteCalllogs(mActivity, number);
			CallLogController.deleteSmsLog(mActivity, number);
			
		} catch (Exception e) {
			// Any failure is rethrown unchecked so deleteAllRecord can catch it as a
			// RuntimeException and stop.
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * Starts from a REPORT_RESULT message, which the handler shows as a failure toast. It is
	 * replaced by the reportCallData result only when the network check passes, a user is logged
	 * in, and the mobile phone's typeid is not -1.
	 */
	private Message reportNumber(Contacter mAddblContact) {
		Message msg = blacklistHandler.obtainMessage(REPORT_RESULT);
		if(mAddblContact != null) {
			if(Tools.checkCurrentNetwork(mActivity)) {
				if(appData.user != null) {
					TypeMember phone = mAddblContact.getMobilePhone();
					if(phone.typeid != -1) {
						msg = InterceptController.reportCallData(appData.user, phone.typeContent, null);
					}
				}
			}
		}
		return msg;
	}
	
	// 将联系人添加到白名单
	private void showAddWhitelist(final Contacter contact) {
		// Asks before adding the contact's mobile number, with the display name, to the whitelist;
		// a contact without a mobile entry gets a toast instead.
		final PromptDialog dialog = new PromptDialog(mActivity);
		dialog.setTitle("添加白名单");
		dialog.setMessage("将该联系人添加到白名单!");
		
		dialog.setSureListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Looks up the mobile entry by type name and typeid 2, the same id the menu uses
				// to decide hasMobile.
				TypeMember phone = contact.getPhone("手机", 2);
				if (phone != null) {
					String address = phone.typeContent;
					String displayname = contact.mDisplayName;
					WhitelistInfo item = 
						new WhitelistInfo(-1L,
							address, displayname, 0);
					InterceptController.addWhitelist(mActivity, item);
					Tools.showToastMsg(mActivity, "添加到白名单成功!");
				} else {
					Tools.showToastMsg(mActivity, "该联系人无手机号码");
				}
				// The prompt closes in both outcomes.
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Edits one contact's nickname in a text dialog. The pick button offers nicknames derived from
	 * the first and last names, and the sure button saves the typed value.
	 */
	private void alertNicknameDlg(final Contacter contact) {
		View view = mInflater.inflate(R.layout.alert_field_dlg, null);
		final EditText inputEdit = (EditText) view
				.findViewById(R.id.edittext);
		Button selBtn = (Button) view.findViewById(R.id.button);

		selBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> nicknames = Tools
						.getNicknames(contact.mFirstName,
								contact.mLastName);

				AppTool.getInstance()
						.showSelectNicknameDlg(mActivity,
								nicknames, inputEdit);
			}
		});
		
		// Prefills with the current nickname, or with the first name when there is no nickname.
		String s = TextUtils.isEmpty(contact.mNickname) ? contact.mFirstName
				: contact.mNickname;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = inputEdit.getText().toString();
				// Saves only a non-empty value that differs from the stored nickname, so
				// confirming the unchanged prefill makes no update.
				if (!Tools.strIsEmpty(name) && !name.equals(contact.mNickname)) {
					PimskyController.updataNickname(mActivity, 
							name, contact);
					// The resort broadcast is skipped when the view mode is 1; in other modes the
					// tree is rebuilt so the new nickname shows.
					if (AppConfig.getInstance().mViewContactMode != 1) {
						Intent updateUi = new Intent(
								"cn.miritix.app.pimsky.contacts.resort_element");
						mActivity.sendBroadcast(updateUi);
					}
				}
			}
		};
		inputEdit.setText(s);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setTitle(R.string.alert_nickname);
		dialog.setView(view);
		dialog.setPositiveButton(mActivity.getString(R.string.app_sure),
				listener);
		dialog.setNeutralButton(mActivity.getString(R.string.app_cancel),
				null);
		dialog.show();
	}
	
	private Dialog mCategoryDialog;
	
	private ContactCategory mCategoryView;
	String[] categorys = null;
	/**
	 * Shows the tree layout dialog, building it and its ContactCategory view once and reusing them
	 * afterwards.
	 */
	private void showSettingTreeDlg() {
		if (mCategoryDialog == null) {
			mCategoryDialog = new Dialog(mActivity);
			View view = mActivity.getLayoutInflater().inflate(
					R.layout.contact_category, null);
			mCategoryView = new ContactCategory(view, mActivity);
			mCategoryView.setOnCancelClickListener(new OnClickListener() {
				public void onClick(View v) {
					mCategoryDialog.dismiss();
				}
			});
			mCategoryView.setOnSaveClickListener(mCategorySureListener);
			
			mCategoryDialog.setContentView(view);
			mCategoryDialog.setTitle(mActivity.getString(R.string.app_filter));
		}
	
		// Reloads the current settings into the view on every show.
		mCategoryView.setDefaultValue();
		mCategoryDialog.show();
	}
	
	/**
	 * Saves the chosen category layout and rebuilds the tree. It refuses with a toast while data
	 * is loading or sorting, since a resort then would run against incomplete data.
	 */
	private OnClickListener mCategorySureListener = new OnClickListener() {
		public void onClick(View v) {
			if (AppData.getInstance().isLoading) {
				Tools.showToastMsg(mActivity,
						mActivity.getString(R.string.prompt1));

			} else {
				if (AppData.getInstance().mIsSorting) {
					Tools.showToastMsg(mActivity,
							mActivity.getString(R.string.prompt1));

				} else {
					String sortStr = mCategoryView.getSortString();
					AppConfig config = AppConfig.getInstance();
					// An empty choice falls back to the sort string "9,", and it is always saved
					// and triggers a resort.
					if (sortStr == null || sortStr.length() == 0) {
						sortStr = "9,";
						config.saveCategorySort(mActivity, sortStr);
						config.setAppConfig(mActivity);

						Intent intent = new Intent("cn.miritix.app.pimsky.contacts.resort_element");
						mActivity.sendBroadcast(intent);

					} else {
						String oldSort = mCategoryView.getOldSort();
						// A non-empty choice is only saved and broadcast when it differs from the
						// old sort string; an unchanged choice just closes.
						if (!sortStr.equals(oldSort)) {
							config.saveCategorySort(mActivity, sortStr);
							config.setAppConfig(mActivity);

							Intent intent = new Intent(
									"cn.miritix.app.pimsky.contacts.resort_element");
							mActivity.sendBroadcast(intent);
						}
					}
					// Runs for every accepted save, changed or not, and the dialog closes after
					// it.
					contactsView.updateListViewWidth();
					mCategoryDialog.dismiss();
				}
			}
		} 
	};

}
