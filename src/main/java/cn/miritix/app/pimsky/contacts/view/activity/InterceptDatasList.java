/*
 * Shows intercepted calls and SMS as a paged list panel and carries out the actions offered on
 * each record. Pages of records are fetched on worker threads and appended to mTmpListData.
 * mHandler then rebuilds mListData from them with InterceptController.sortInterceptDatas, and the
 * adapter renders that list; rows whose _id is -1 are group headers. Record actions run from a
 * click dialog: call, send SMS, remove from blacklist (optionally restoring records), report,
 * delete and restore to the SMS store. A toolbar button clears every record, optionally reporting
 * them first. Worker threads return their results only as Messages to mHandler, which dismisses
 * progress dialogs and resets the isLoading and isSetingSeen flags.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.biz.service.CallLogService;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.ArrayList;
import java.util.List;

public class InterceptDatasList extends FrameLayout implements AbsListView.OnScrollListener {
    /**
     * Message code that mHandler treats as a failed report. reportNumber also uses it as its
     * default result.
     */
    public final int REPORT_RESULT=22;

    /**
     * Message codes handled by mHandler. The handler also accepts a literal what of 100, which
     * shows msg.obj as a toast.
     */
    private final int UPDATE_DATA = 1, NO_MORE_DATA = 2, REFRESH_DATA = 3,
            CANCEL_PROGRESSDLG = 4, CHANGE_PROMPT_MSG_TOCLEAR = 6,
            CLEAR_ALL_DATA = 5;
    private LoginDlg mLoginDlg;
    /**
     * isLoading stops a second page load from starting while one is in progress. isSetingSeen
     * keeps setListSeen from running while a load has set it, until the handler clears it.
     */
    private boolean isLoading = false, isSetingSeen = false;
    /**
     * Page size and starting row passed to getInterceptDatas. setDefault resets them to 10 and 0.
     */
    private int limit, offset;
    /**
     * The record that dialogs and worker threads act on. It is set by a list click,
     * deleteFromBlacklist and reportItem.
     */
    private InterceptObjInfo mSelItem;
    /**
     * Item ids for the long-press context menu. Every entry is added in group CONTEXT_MENU_GROUP.
     */
    public static final int CONTEXT_MENU_RECOVER_MSG = 1, CONTEXT_MENU_DELETE = 2, CONTEXT_MENU_CALL = 3,
            CONTEXT_MENU_SENDMSG = 4, CONTEXT_MENU_CANCEL_FILTER=5, CONTEXT_MENU_REPORT_PIMSKY=6, CONTEXT_MENU_GROUP = 10;
    /**
     * mTmpListData accumulates raw records from all loaded pages. mListData is the display list
     * derived from it, with header rows added. The adapter reads only mListData.
     */
    private List<InterceptObjInfo> mTmpListData, mListData;
    private InterceptDataAdapter mAdapter;
    private CheckBox mCKReport;
    private CheckBox mCkDeleteBL, mCkRecoverData;
    private TextView mTitleText, mFooterText;
    private Context mContext;
    private LayoutInflater mInflater;
    private ProgressDialog mProgressDlg;
    /**
     * Built on first use by clearAllInterceptData and reused afterwards.
     */
    private PromptDialog clearDlg;
    private AppData appData;
    private Dialog deleteBlacklistDlg;

    /**
     * setDefault runs before initData so the first query uses limit 10 and offset 0. initView runs
     * first because the handler touches the footer and adapter it creates.
     */
    public InterceptDatasList(Context context) {
        super(context);
        mContext = context;
        appData = AppData.getInstance();
        mInflater = LayoutInflater.from(mContext);
        setDefault();
        initView();
        initData();
    }

    private void initView() {

        // Both lists exist before any load starts, because worker threads append to mTmpListData.
        mTmpListData = new ArrayList<InterceptObjInfo>();
        mListData = new ArrayList<InterceptObjInfo>();
        mAdapter = new InterceptDataAdapter();
        View view = mInflater.inflate(R.layout.intercept_data_layout, null);
        this.addView(view);
        ListView listview = (ListView) view.findViewById(R.id.listview);

        mTitleText = (TextView) view.findViewById(R.id.name);
        ImageButton mToSetting = (ImageButton) view
                .findViewById(R.id.btn_to_intercept);
        mToSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        InterceptMainActivity.class);
                mContext.startActivity(intent);
            }
        });

        ImageButton btn_Clear = (ImageButton) view
                .findViewById(R.id.btn_clear_interceptdata);
        btn_Clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearAllInterceptData();
            }
        });

        // The "more" footer is built in code. Clicking it shows a loading text until mHandler
        // resets the label on UPDATE_DATA or NO_MORE_DATA.
        mFooterText = new TextView(mContext);
        mFooterText.setTextSize(19);
        mFooterText.setTextColor(Color.BLACK);
        mFooterText.setText(mContext.getString(R.string.app_more));
        mFooterText
                .setPadding(10, 20, mFooterText.getPaddingRight(), 20);

        mFooterText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TextView txt = (TextView) v;
                txt.setText("Loading....");
                getMoreData();
            }
        });

        listview.setDivider(getResources().getDrawable(R.drawable.divider_horizontal));
        // The footer is added before setAdapter, which older platform versions require for footer
        // views.
        listview.addFooterView(mFooterText);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(listClickListener);
        listview.setOnScrollListener(this);
        // The footer stays hidden until the first page arrives. CLEAR_ALL_DATA and an empty first
        // result hide it again.
        mFooterText.setVisibility(View.GONE);
        initListViewContextMenu(listview);
    }

    /**
     * Shows a progress dialog and loads the first page on the thread pool. mHandler dismisses the
     * dialog on either result message.
     */
    private void initData() {

        if (!isLoading) {
            mProgressDlg = ProgressDialog.show(mContext, "加载", "加载数据中...");
            ThreadPoolMgr.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    isLoading = true;
                    isSetingSeen = true;
                    List<InterceptObjInfo> tmpDatas = InterceptController
                            .getInterceptDatas(mContext, limit, offset);
                    // A null or empty page becomes NO_MORE_DATA. The handler then decides between
                    // "no records at all" and "end reached" by checking whether mTmpListData is
                    // empty.
                    if (tmpDatas == null || tmpDatas.size() == 0) {
                        Message msg = mHandler.obtainMessage(NO_MORE_DATA);
                        msg.sendToTarget();
                    } else {
                        // Records are appended on the worker thread. The main thread reads them
                        // only after the message that follows.
                        mTmpListData.addAll(tmpDatas);
                        Message msg = mHandler.obtainMessage(UPDATE_DATA);
                        msg.sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Reloads from the first page after dropping every loaded record. Unlike initData, it shows no
     * progress dialog.
     */
    public void refreshData() {

        if (!isLoading) {
            mTmpListData.clear();
            isLoading = true;
            ThreadPoolMgr.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    isLoading = true;
                    isSetingSeen = true;
                    // Resets limit and offset to 10 and 0, so paging restarts from the top.
                    setDefault();
                    List<InterceptObjInfo> tmpDatas = InterceptController
                            .getInterceptDatas(mContext, limit, offset);

                    if (tmpDatas == null || tmpDatas.size() == 0) {
                        Message msg = mHandler.obtainMessage(NO_MORE_DATA);
                        msg.sendToTarget();
                    } else {
                        mTmpListData.addAll(tmpDatas);
                        Message msg = mHandler.obtainMessage(UPDATE_DATA);
                        msg.sendToTarget();
                    }

                }
            });
        }
    }

    private void initListViewContextMenu(ListView listview) {
        listview.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The row's record comes from the tag that getView sets on every row, header rows
                // included.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                InterceptObjInfo selItem = (InterceptObjInfo) info.targetView
                        .getTag();
                if (selItem != null) {
                    String displayname = null;
                    displayname = selItem.displayname != null ? selItem.displayname : null;
                    String name = selItem.address;
                    menu.setHeaderTitle(name);
                    // type 2: intercepted call, type 1: intercepted SMS
                    if (selItem.type == 2) {
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_CALL, 0,
                                "拨打号码");
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_SENDMSG, 0, "发送短信");
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_CANCEL_FILTER, 0,
                                "从本地黑名单移除");
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_REPORT_PIMSKY, 0,
                                mContext.getString(R.string.menu_report_record));
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_DELETE, 0,
                                "删除");
                    } else if (selItem.type == 1) {
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_CALL, 0,
                                "拨打号码");
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_SENDMSG, 0, "发送短信");
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_CANCEL_FILTER, 0,
                                "从本地黑名单移除");
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_RECOVER_MSG, 0,
                                "恢复到本地");
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_REPORT_PIMSKY, 0,
                                mContext.getString(R.string.menu_report_record));
                        menu.add(CONTEXT_MENU_GROUP, CONTEXT_MENU_DELETE, 0,
                                "删除");
                    }

                }

            }
        });
    }

    /**
     * On confirm, the record deletion runs on a new thread, and reporting runs first if the box is
     * checked. The checkbox is reset on every call and pre-checked only when a network is
     * available and a user is logged in.
     */
    private void clearAllInterceptData() {

        if (clearDlg == null) {
            clearDlg = new PromptDialog(mContext);
            View view = mInflater.inflate(
                    R.layout.clear_intercept_data_layout, null);
            mCKReport = (CheckBox) view.findViewById(R.id.ck_report);
            mCKReport.setOnClickListener(ckReportListener);
            clearDlg.setTitle("提示");
            clearDlg.setContentView(view);
            clearDlg.setIcon(R.drawable.ic_all_delete);
            clearDlg.setSureListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The progress text depends on the report choice. CHANGE_PROMPT_MSG_TOCLEAR
                    // later switches it to the clearing text once reporting ends.
                    if (mCKReport.isChecked()) {

                        mProgressDlg = ProgressDialog.show(mContext, "操作",
                                "正在举报数据,请稍候...");
                    } else {
                        mProgressDlg = ProgressDialog.show(mContext, "操作",
                                "正在清空数据,请稍候...");
                    }
                    mProgressDlg.setCancelable(true);
                    new Thread() {

                        @Override
                        public void run() {
                            // The checkbox state is read on the worker thread at the moment it
                            // runs.
                            boolean isReport = mCKReport.isChecked();
                            // Reporting runs only for a logged-in user with the box checked.
                            // Otherwise the thread goes straight to deleting.
                            if (appData.user!= null && isReport) {
                                StringBuilder callNumber = new StringBuilder(), smsNumber = new StringBuilder(), smsBody = new StringBuilder();
                                int callCount = 0, smsCount = 0;
                                List<InterceptObjInfo> list = InterceptController
                                        .getLocalInterceptDatas(mContext);
                                if (list != null) {
                                    int len = list.size();
                                    for (int i = 0; i < len; i++) {
                                        InterceptObjInfo item = list.get(i);
                                        if (item.type == 1) {
                                            // An empty body becomes a single space, so every SMS
                                            // still adds one field to smsBody and stays aligned
                                            // with its number in smsNumber.
                                            String body = " ";
                                            if (!Tools.strIsEmpty(item.body)) {
                                                // Commas separate entries and semicolons separate
                                                // batches below. Both are swapped for their
                                                // full-width forms, which split() ignores; ']' is
                                                // swapped as well.
                                                body = item.body.replaceAll(
                                                        ",", "，");
                                                body = body.replaceAll(
                                                        ";", "；");
                                                body = body.replaceAll(
                                                        "]", "】");
                                            }
                                            smsNumber.append(item.address).append(",");
                                            smsBody.append(body).append(",");
                                            smsCount++;
                                            // report in batches of 50 SMS
                                            if (smsCount >= 50) {
                                                // After every 50th SMS, ";" follows the trailing
                                                // comma. For 120 messages that gives
                                                // "n1,…,n50,;n51,…,n100,;n101,…,n120,", which splits
                                                // into batches of 50, 50 and 20.
                                                smsCount = 0;
                                                smsNumber.append(";");
                                                smsBody.append(";");
                                            }
                                        } else if (item.type == 2) {
                                            callNumber.append(
                                                    item.address).append(",");
                                            callCount++;
                                            // report in batches of 150 calls
                                            if (callCount >= 150) {
                                                // Calls are batched the same way in groups of 150.
                                                // For example, 300 calls end in ",;", so the
                                                // trailing ";" is deleted and the split gives two
                                                // batches.
                                                callNumber.append(";");
                                                callCount = 0;
                                            }
                                        }
                                    }
                                    // Each batch overwrites this variable, so only the last report
                                    // result is posted to mHandler.
                                    Message reprotMsg=null;
                                    if (callNumber.length() > 0) {
                                        // Drops the final character: the trailing ',' normally, or
                                        // the ';' when the count is an exact multiple of 150.
                                        // Batches before the last keep their trailing comma.
                                        callNumber.deleteCharAt(callNumber.length() - 1);
                                        String[] args = callNumber.toString().split(";");
                                        len = args.length;
                                        for (int i = 0; i < len; i++) {
                                            String numbers = args[i];
                                            reprotMsg= InterceptController.reportCallData(appData.user, numbers, null);
                                        }
                                    }
                                    if (smsNumber.length() > 0) {
                                        // The last character is trimmed from numbers and bodies
                                        // alike. Both builders gained ',' and ';' at the same
                                        // points, so they stay in step.
                                        smsNumber.deleteCharAt(smsNumber.length() - 1);
                                        smsBody.deleteCharAt(smsBody.length() - 1);
                                        String[] numberArgs = smsNumber.toString().split(";");
                                        String[] bodyArgs = smsBody.toString().split(";");
                                        len = numberArgs.length;
                                        // SMS batches are reported only when number and body
                                        // batches pair up one to one. The ';' replacement in
                                        // bodies is what keeps the two counts equal.
                                        if (len == bodyArgs.length) {
                                            for (int i = 0; i < len; i++) {
                                                String numbers = numberArgs[i];
                                                String body = bodyArgs[i];
                                                reprotMsg = InterceptController.reportCallData(appData.user, numbers, body);
                                            }
                                        }
                                    }
                                    if(reprotMsg!=null) {
                                        mHandler.sendMessage(reprotMsg);
                                    }
                                }
                                // Sent whenever reporting ran, even with no local records, so the
                                // progress text switches to clearing.
                                Message msg = mHandler.obtainMessage(CHANGE_PROMPT_MSG_TOCLEAR);
                                msg.sendToTarget();
                            }
                            // Local intercept data is deleted whether or not reporting ran.
                            InterceptController
                                    .deleteAllInterceptData(mContext);
                            // The toast text travels in obj. The handler clears the lists only if
                            // any records were loaded.
                            Message msg = mHandler
                                    .obtainMessage(CLEAR_ALL_DATA);
                            msg.obj = "操作成功!";
                            msg.sendToTarget();
                        }
                    }.start();
                    // The prompt closes right away while the thread keeps working behind the
                    // progress dialog.
                    clearDlg.cancel();
                }
            });
        }

        // Re-evaluated on every show, so an earlier choice does not carry over.
        mCKReport.setChecked(false);
        if (Tools.checkCurrentNetwork(mContext) && appData.user != null) {
            mCKReport.setChecked(true);
        }


        clearDlg.show();

    }

    /**
     * On confirm, copies the record into the SMS store marked read, then deletes it from the
     * intercept store and the list. All of this runs on the main thread.
     */
    public void recoverToSysDb(final InterceptObjInfo item) {

        final PromptDialog dialog = new PromptDialog(this.mContext);
        dialog.setTitle("恢复提示");
        dialog.setMessage("确定将该拦截记录恢复到短信库?");
        dialog.setSureListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 1 插入到短信库 2 在拦截库中删除
                SMSBean sms = new SMSBean();
                sms.address = item.address;
                sms.body = item.body;
                sms.date = item.date;
                sms.read = 1;
                CallLogController.insertSMS(mContext, sms);
                // deleteListData removes the row only if the intercept store reports a deleted
                // row.
                deleteListData(item);
                Tools.showToastMsg(mContext, "恢复成功！");
                dialog.cancel();
            }
        });

        dialog.show();

    }

    /**
     * Runs on a worker thread from deleteBl and removes mSelItem.address from the blacklist. With
     * isRecover, it copies that number's intercepted records back to the system stores, deletes
     * them from the intercept store and puts the address in obj. REFRESH_DATA then drops those
     * rows. Otherwise obj stays null and the handler only re-renders.
     */
    private Message deleteBlacklist(boolean isRecover) {

        InterceptController.deleteBlacklistByNumber(mContext,
                mSelItem.address);
        Message msg = new Message();
        msg.what = REFRESH_DATA;
        if (isRecover) {
            List<InterceptObjInfo> list = InterceptController
                    .getInterceptDatas(mContext, mSelItem.address);
            if (list != null) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    InterceptObjInfo item = list.get(i);
                    // SMS records are always restored as read type-1 messages.
                    if (item.type == 1) {
                        SMSBean sms = new SMSBean();
                        sms.address = item.address;
                        sms.body = item.body;
                        sms.date = item.date;
                        sms.type = 1;
                        sms.read = 1;
                        CallLogService.insertSMS(mContext, sms);
                    } else {
                        // Other records are restored only when is_from_service is -1. Type 2
                        // records then become call log entries with mType 1.
                        if (item.is_from_service == -1) {
                            if (item.type == 1) {
                                SMSBean sms = new SMSBean();
                                sms.type = 1;
                                sms.address = item.address;
                                sms.body = item.body;
                                sms.date = item.date;
                                sms.read = 1;
                                CallLogService.insertSMS(mContext, sms);
                            } else if (item.type == 2) {
                                CallLogBean info = new CallLogBean();
                                info.mDate = item.date;
                                info.mNumber = item.address;
                                info.mType = 1;
                                CallLogService.insertCallLogInfo(mContext,
                                        info);
                            }
                        }
                    }
                }
                // Intercept records are deleted only after the copy loop has finished. This branch
                // is reached only when the list is non-null.
                InterceptController.deleteInterceptDataByNumber(
                        mContext, mSelItem.address);
                msg.obj = mSelItem.address;
                return msg;
            }
        }

        return msg;
    }

    /**
     * Captures both checkbox states on the main thread before the worker starts. With the removal
     * box unchecked, the worker only dismisses the progress dialog.
     */
    private void deleteBl() {
        if (mSelItem != null) {
            final boolean delete_bl = mCkDeleteBL.isChecked(), recover_data = mCkRecoverData
                    .isChecked();
            mProgressDlg = ProgressDialog.show(mContext, "操作", "正在处理操作,请稍候...");
            mProgressDlg.setCancelable(true);
            new Thread() {

                @Override
                public void run() {
                    if (delete_bl) {
                        Message msg = deleteBlacklist(recover_data);
                        if (msg != null) {
                            // Queued before CANCEL_PROGRESSDLG from the same thread, so the list
                            // refreshes before the success toast appears.
                            mHandler.sendMessage(msg);
                        }
                    }

                    Message msg = new Message();
                    msg.what = CANCEL_PROGRESSDLG;
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Builds the dialog once, then re-checks both boxes on every show. mSelItem is set here
     * because deleteBl reads it when the sure button is pressed.
     */
    public void deleteFromBlacklist(InterceptObjInfo item) {
        if (deleteBlacklistDlg == null) {
            deleteBlacklistDlg = new Dialog(mContext);
            deleteBlacklistDlg.setTitle(R.string.remove_from_balcklist);
            deleteBlacklistDlg
                    .setContentView(R.layout.remove_from_blacklist_dlg);
            mCkDeleteBL = (CheckBox) deleteBlacklistDlg
                    .findViewById(R.id.ck_remove_from_balcklist);
            mCkRecoverData = (CheckBox) deleteBlacklistDlg
                    .findViewById(R.id.ck_recover_intercept_data);
            Button btn = (Button) deleteBlacklistDlg
                    .findViewById(R.id.btn_sure);
            // Both buttons share mDeleteBlListener, which branches on the view id.
            btn.setOnClickListener(mDeleteBlListener);
            Button btn1 = (Button) deleteBlacklistDlg
                    .findViewById(R.id.btn_cancel);
            btn1.setOnClickListener(mDeleteBlListener);
        }
        mCkDeleteBL.setChecked(true);
        mCkRecoverData.setChecked(true);
        mSelItem = item;

        deleteBlacklistDlg.show();
    }

    private void cancelDeleteDlg() {
        if (deleteBlacklistDlg != null && deleteBlacklistDlg.isShowing()) {
            deleteBlacklistDlg.cancel();
        }
    }

    /**
     * Asks for confirmation, then deletes the record through deleteListData on the main thread.
     */
    public void deleteItem(final InterceptObjInfo item) {
        final PromptDialog dialog = new PromptDialog(mContext);
        dialog.setTitle("删除提示");
        dialog.setMessage("确定删除该拦截记录?");
        dialog.setIcon(R.drawable.toolbar_delete_normal);
        dialog.setSureListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteListData(item);
                Tools.showToastMsg(mContext, "删除成功!");
                dialog.cancel();
            }

        });
        dialog.show();

    }

    /**
     * Deletes by _id from the intercept store. Lists change only when a row was actually deleted.
     * A group header is also removed when the deleted row was its group's only record.
     */
    public void deleteListData(InterceptObjInfo item) {
        int effect = InterceptController.deleteInterceptData(mContext,
                item._id);
        if (effect > 0) {
            mTmpListData.remove(item);
            int delIndex = mListData.indexOf(item);
            // indexOf gives -1 when the item is absent. Only indexes above 0 are handled, so
            // preIndex is always a valid position.
            if (delIndex > 0) {
                // 判断是否有分组头 (group headers have _id == -1)
                int len = mListData.size();
                int nextIndex = delIndex + 1, preIndex = delIndex - 1;
                InterceptObjInfo preItem = mListData.get(preIndex);
                InterceptObjInfo nextItem = null;
                if (nextIndex < len) {
                    nextItem = mListData.get(nextIndex);
                }

                if (preItem._id == -1L && nextItem != null
                        && nextItem._id == -1L) {

                    // Removes the higher index first so preIndex still points at the header. For
                    // example, [H1, a, H2, b] with a deleted becomes [H2, b].
                    mListData.remove(delIndex);
                    mListData.remove(preIndex);

                } else if (preItem._id == -1L && nextItem == null) {
                    mListData.remove(delIndex);
                    mListData.remove(preIndex);
                } else {
                    mListData.remove(delIndex);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checking the report box while logged out opens the login dialog. If that dialog is cancelled
     * while still logged out, the box is unchecked again.
     */
    private View.OnClickListener ckReportListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isCheck = mCKReport.isChecked();
            if (isCheck && appData.user == null) {
                if (mLoginDlg == null) {
                    mLoginDlg = new LoginDlg(mContext);
                    mLoginDlg.setLoginListener(loginListener);
                    mLoginDlg
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (appData.user == null) {
                                        mCKReport.setChecked(false);
                                    }
                                }
                            });
                }
                // Resets the login fields on every show, since the dialog is reused.
                mLoginDlg.setDefaultValue();
                mLoginDlg.show();

            }

        }
    };

    /**
     * Shows the login result text. An arg1 of 1 is treated as success and re-checks the report
     * box.
     */
    private LoginDlg.LoginListener loginListener = new LoginDlg.LoginListener() {

        @Override
        public void loginresult(Message msg) {
            if (msg.obj != null) {
                Tools.showToastMsg(mContext, msg.obj.toString());
                if (msg.arg1 == 1) {
                    mCKReport.setChecked(true);
                }
            }

        }
    };

    private void setDefault() {
        limit = 10;
        offset = 0;
    }

    /**
     * Advances offset by one page before querying. For example, offset 0 with limit 10 becomes 10
     * and fetches the next ten records. While a load is running, it only shows a toast.
     */
    private void getMoreData() {
        if (isLoading) {
            Tools.showToastMsg(mContext, "正在加载数据...");
        } else {
            offset += limit;
            isLoading = true;
            ThreadPoolMgr.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    isLoading = true;
                    isSetingSeen = true;
                    List<InterceptObjInfo> tmpDatas = InterceptController
                            .getInterceptDatas(mContext, limit, offset);
                    if (tmpDatas == null || tmpDatas.size() == 0) {
                        Message msg = mHandler.obtainMessage(NO_MORE_DATA);
                        msg.sendToTarget();
                    } else {
                        // New pages are appended. UPDATE_DATA rebuilds the whole display list from
                        // all accumulated records.
                        mTmpListData.addAll(tmpDatas);
                        Message msg = mHandler.obtainMessage(UPDATE_DATA);
                        msg.sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no progress dialog exists or it is already closed, so every handler case
     * can call it.
     */
    private void cancelProgressDlg() {
        if (mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.cancel();
        }
    }

    /**
     * Called after each UPDATE_DATA. On a pool thread it marks records seen in the store,
     * refreshes the notification and waits 4 seconds. Then, on the main thread, it sets seen=1 on
     * every displayed row and sends REFRESH_DATA without obj, which re-renders the rows in gray.
     */
    public void setListSeen() {
        if (!isSetingSeen) {
            ThreadPoolMgr.getInstance().execute(new Runnable() {

                public void run() {
                    try {
                        InterceptController.setIsSeen(mContext);
                        InterceptSwitch.getInstance(mContext).showNotification();
                        // During this delay, newly loaded unseen rows keep their black text before
                        // turning gray.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // mHandler.post moves the list mutation onto the main thread that owns the
                    // adapter's data.
                    mHandler.post(new Runnable() {
                        public void run() {
                            int len = mListData.size();
                            for (int i = 0; i < len; i++) {
                                InterceptObjInfo item = mListData.get(i);
                                item.seen = 1;
                            }
                            Message msg = mHandler.obtainMessage(REFRESH_DATA);
                            msg.sendToTarget();
                        }
                    });
                }
            });
        }
    }

    /**
     * The sure button removes from the blacklist and closes the dialog. The cancel button only
     * closes it.
     */
    private View.OnClickListener mDeleteBlListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_sure:
                    deleteBl();
                    cancelDeleteDlg();
                    break;
                case R.id.btn_cancel:
                    cancelDeleteDlg();
                    break;
            }
        }
    };

    /**
     * Prepends one record to the raw list and rebuilds the display list from scratch. It calls
     * notifyDataSetChanged, so it has to run on the main thread.
     */
    public void updateDataList(InterceptObjInfo item) {
        if (mListData != null && mListData.size() > 0) {
            mListData.clear();
        }

        mTmpListData.add(0, item);

        InterceptController.sortInterceptDatas(mListData,
                mTmpListData);

        mAdapter.notifyDataSetChanged();

    }

    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // position indexes mListData directly. Header rows (_id -1) open no dialog.
            InterceptObjInfo item = mListData.get(position);
            if (item._id != -1L) {
                mSelItem = item;
                showListClickDlg();
            }

        }
    };

    /**
     * which is the index into the items array built by showListClickDlg. Entries 0 to 4 are shared
     * by both types, and 5 (restore) exists only for SMS records.
     */
    private DialogInterface.OnClickListener mListDlgListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:// 拨打号码
                    PimskyController.callPhone(mContext, mSelItem.address);
                    break;
                case 1:// 发送短信
                    Intent startSendMsg = new Intent(mContext,
                            MsgActivity.class);
                    startSendMsg.setAction("unknown_contact");
                    startSendMsg.putExtra("phone", mSelItem.address);
                    mContext.startActivity(startSendMsg);
                    break;
                case 2:// 从本地黑名单移除
                    deleteFromBlacklist(mSelItem);
                    break;
                case 3:// 举报记录
                    mProgressDlg = ProgressDialog.show(mContext, "举报", "正在举报改数据,请稍候...");
                    mProgressDlg.setCancelable(true);
                    // The report runs on the pool. Whatever message reportNumber returns is
                    // handled by mHandler, which dismisses the progress dialog.
                    ThreadPoolMgr.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = reportNumber();
                            mHandler.sendMessage(msg);
                        }
                    });
                    // This toast appears immediately, before the report result arrives.
                    Tools.showToastMsg(mContext, "举报到Pimsky");
                    break;
                case 4:// 删除
                    deleteItem(mSelItem);
                    break;
                case 5: // 恢复
                    recoverToSysDb(mSelItem);
                    break;
            }

        }
    };

    /** Reports the record, as the item dialog's report entry does. */
    public void reportItem(InterceptObjInfo item) {
        mSelItem = item;
        // Goes through the dialog listener's report branch. That branch never reads the dialog
        // argument, so null is passed.
        mListDlgListener.onClick(null, 3);
    }

    // 操作
    private void showListClickDlg() {

        // The order of entries here must match the switch in mListDlgListener. Type 2 gets five
        // entries; type 1 gets six, with restore appended at index 5. Only these two types have an
        // entry list.
        if (mSelItem != null) {
            String[] items = null, defaultItems = {"拨打号码", "发送短信", "从本地黑名单移除", mContext.getString(R.string.menu_report_record), "删除"};
            if (mSelItem.type == 2) {
                items = new String[defaultItems.length];
            } else if (mSelItem.type == 1) {
                items = new String[defaultItems.length + 1];
                items[defaultItems.length] = "恢复到本地";
            }
            System.arraycopy(defaultItems, 0, items, 0, defaultItems.length);
            Dialog dlg = Tools.createDialogSelecter(mContext, mSelItem.address,
                    mListDlgListener, items);
            dlg.show();

        }

    }

    /**
     * Created on the thread that builds this view, so every case runs on the main thread. This is
     * the only place where loads end and the loading flags reset.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DATA:
                    cancelProgressDlg();
                    // The display list is rebuilt from every record loaded so far, not only from
                    // the newest page.
                    if (mListData != null && mListData.size() > 0) {
                        mListData.clear();
                    }
                    InterceptController.sortInterceptDatas(
                            mListData, mTmpListData);

                    mAdapter.notifyDataSetChanged();

                    mFooterText.setText("更多");

                    if (mFooterText.getVisibility() == View.GONE) {
                        mFooterText.setVisibility(View.VISIBLE);
                    }
                    // Both flags are cleared before setListSeen, which runs only while
                    // isSetingSeen is false.
                    isSetingSeen = false;
                    isLoading = false;
                    setListSeen();
                    break;
                case NO_MORE_DATA:
                    cancelProgressDlg();
                    mFooterText.setText("更多");
                    // If nothing was ever loaded, the title shows the empty-state text and the
                    // footer is hidden. Otherwise the end-of-data toast appears and the footer
                    // stays visible.
                    if (mTmpListData == null || mTmpListData.size() == 0) {

                        mTitleText.setText("无拦截记录");
                        mFooterText.setVisibility(View.GONE);
                        mListData.clear();
                        mAdapter.notifyDataSetChanged();
                        isLoading = false;

                    } else {
                        Tools.showToastMsg(mContext, "数据已到结尾!");
                        if (mFooterText.getVisibility() == View.GONE) {
                            mFooterText.setVisibility(View.VISIBLE);
                        }
                        isSetingSeen = false;
                        isLoading = false;
                    }
                    break;
                case REFRESH_DATA:
                    // obj carries an address only from deleteBlacklist. Matching records are
                    // gathered first and removed with removeAll afterwards, so the list is not
                    // changed while it is iterated.
                    if (msg.obj != null) {
                        String address = msg.obj.toString();
                        List<InterceptObjInfo> tmpData = new ArrayList<InterceptObjInfo>();
                        int len = mTmpListData.size();
                        for (int i = 0; i < len; i++) {
                            InterceptObjInfo item = mTmpListData.get(i);
                            if (address.equals(item.address)) {
                                tmpData.add(item);
                            }
                        }
                        if (tmpData.size() > 0) {
                            mTmpListData.removeAll(tmpData);
                        }
                        // An empty raw list is not passed to sortInterceptDatas; the display list
                        // is simply cleared instead.
                        if (mTmpListData.size() > 0) {
                            InterceptController.sortInterceptDatas(
                                    mListData, mTmpListData);
                        } else {
                            mListData.clear();
                        }

                    }
                    // Clearing this lets the next setListSeen run after the seen refresh
                    // completes.
                    isSetingSeen = false;
                    mAdapter.notifyDataSetChanged();
                    break;
                case CANCEL_PROGRESSDLG:
                    cancelProgressDlg();
                    Tools.showToastMsg(mContext, "操作成功");
                    break;
                case 100:
                    cancelProgressDlg();
                    if (msg.obj != null) {
                        Tools.showToastMsg(mContext, msg.obj.toString());
                    }
                    break;
                // Also what reportNumber returns when there is no selection, no network or no
                // logged-in user, so those cases show this failure toast.
                case REPORT_RESULT:
                    cancelProgressDlg();
                    Tools.showToastMsg(mContext, "举报失败,网络问题或者您没有登录!");
                    break;
                case CLEAR_ALL_DATA:
                    cancelProgressDlg();
                    // Lists are cleared and the footer hidden only when records were loaded. The
                    // toast in obj is shown either way.
                    if (mTmpListData.size() > 0) {
                        mTmpListData.clear();
                        mListData.clear();
                        if (mFooterText.getVisibility() == View.VISIBLE) {
                            mFooterText.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    if (msg.obj != null) {
                        Tools.showToastMsg(mContext, msg.obj.toString());
                    }
                    break;
                case CHANGE_PROMPT_MSG_TOCLEAR:
                    // Only switches the progress text. The dialog stays open until CLEAR_ALL_DATA.
                    if (mProgressDlg != null)
                        mProgressDlg.setMessage("正在清空数据,请稍候......");
                    break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * When the first visible row is a group header, its name is copied into the title bar, so the
     * title follows the group scrolled to the top.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mListData != null && mListData.size() > 0) {
            InterceptObjInfo item = mListData.get(firstVisibleItem);
            if (item._id == -1L) {
                mTitleText.setText(item.displayname);
            }
        }

    }

    /**
     * Renders mListData. Header rows (_id -1) are disabled and use the disabled-item layout;
     * record rows show icon, title, time and text.
     */
    private class InterceptDataAdapter extends BaseAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false lets isEnabled mark header rows as not clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mListData.get(position)._id != -1L;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not used.
            View retView = null;
            InterceptObjInfo item = mListData.get(position);

            if (item._id == -1L) {
                retView = mInflater.inflate(R.layout.calllog_disable_item,
                        null);
                TextView txtView = (TextView) retView.findViewById(R.id.name);
                txtView.setText(item.displayname);
                retView.setTag(item);
            } else {
                retView = mInflater.inflate(R.layout.intercept_listview_item,
                        null);
                ImageView typeImg = (ImageView) retView
                        .findViewById(R.id.type_image);

                TextView title = (TextView) retView.findViewById(R.id.title), time = (TextView) retView
                        .findViewById(R.id.time), info = (TextView) retView
                        .findViewById(R.id.info);
                // Calls have no body, so the address is shown in its place.
                info.setText(item.body == null ? item.address : item.body);
                typeImg
                        .setBackgroundResource(item.type == 1 ? R.drawable.list_icon_filter
                                : R.drawable.list_icon_filter_call);
                title.setText(item.displayname == null ? item.address
                        : item.displayname);
                String timeStr = Tools.getTimeStr(item.date);
                // Rows not yet seen (seen 0) use black text. Once setListSeen marks them seen,
                // they use gray.
                if (item.seen == 0) {
                    time.setTextColor(Color.BLACK);
                    info.setTextColor(Color.BLACK);
                } else {
                    time.setTextColor(Color.GRAY);
                    info.setTextColor(Color.GRAY);
                }
                time.setText(timeStr);
                retView.setTag(item);
            }

            return retView;
        }

    }




    /**
     * Starts from a REPORT_RESULT message, which the handler shows as a failure. It is replaced by
     * reportCallData's result only when a record is selected, a network is available and a user is
     * logged in.
     */
    private Message reportNumber() {
        Message msg = mHandler.obtainMessage(REPORT_RESULT);
        if (mSelItem != null) {
            if (Tools.checkCurrentNetwork(mContext) && appData.user != null) {
                String body = null;
                // Only SMS records send a body. It is escaped the same way as the batch report in
                // clearAllInterceptData, so commas and semicolons cannot split it.
                if (mSelItem.type == 1) {
                    body = mSelItem.body;
                    if (!Tools.strIsEmpty(body)) {
                        body = body.replaceAll(",", "，").replaceAll(";", "；").replaceAll("]", "】");
                    }
                }
                String number = mSelItem.address;
                // The caller posts this message through mHandler.
                msg = InterceptController.reportCallData(appData.user, number, body);
            }
        }
        return msg;
    }

}
