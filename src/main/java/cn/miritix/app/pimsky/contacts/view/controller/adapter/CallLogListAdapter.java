/*
 * Binds a list of CallLogInfo records, which are calls (type 0) and SMS (type 1), to list rows.
 * Items whose name starts with "@date" get a separate, simpler row layout. getView builds each row
 * from the item's fields and, for strangers with no cached caller location, starts a background
 * lookup whose result is stored back on the item and posted to the row. Multi-choice mode shows
 * check images whose clicks toggle isCheck on the shared list items, and getAllSelectItem reads
 * that flag back. Tapping an SMS body opens a dialog of actions for each mobile number found in
 * its text, or else opens a contact or call-log detail page.
 */
package cn.miritix.app.pimsky.contacts.view.controller.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.view.activity.AddContactActivity;
import cn.miritix.app.pimsky.contacts.view.activity.CallLogInfoActivity;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;
import cn.miritix.app.pimsky.contacts.view.activity.MsgActivity;
import cn.miritix.app.pimsky.contacts.view.activity.ViewContactActivity;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CallLogListAdapter extends BaseAdapter implements OnClickListener
{
	/**
	 * Supplies contentFontSize, which is applied to every text view in a normal row.
	 */
	private AppConfig config = AppConfig.getInstance();
	
    /**
     * List handed in by the caller and kept as is, so check state and cached caller locations are
     * written straight onto the caller's items.
     */
    private ArrayList<CallLogInfo> mResult;

    private LayoutInflater mInflater;

    private SimpleDateFormat timeFormat;

    private Context mContext;

    protected AppData appData = AppData.getInstance();

    /**
     * Localized "unknown location" text: it is stored on items as the lookup fallback and is also
     * compared against to suppress showing a location.
     */
    private String unknow;

    /**
     * When true, rows show check images and SMS-body taps do nothing.
     */
    private boolean isMultichoice;

    /**
     * textViewResourceId is not used; layouts are chosen per row in getView.
     */
    public CallLogListAdapter(Context context, int textViewResourceId, ArrayList<CallLogInfo> objects)
    {
        mContext = context;
        mResult = objects;
        mInflater = LayoutInflater.from(context);
        timeFormat = new SimpleDateFormat("HH:mm");
        unknow = mContext.getString(R.string.unknow_callerloc);
    }

    /**
     * Marks every item, header rows included, and redraws so the check images reflect the new
     * state.
     */
    public void setAllItemCheck(boolean check)
    {
        int len = mResult.size();
        for (int i = 0; i < len; i++)
        {
        	CallLogInfo item = mResult.get(i);
            item.isCheck = check;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Items with stateType -1 are skipped even when checked, so a select-all followed by this call
     * leaves them out.
     */
    public List<CallLogInfo> getAllSelectItem()
    {
        List<CallLogInfo> result = new ArrayList<CallLogInfo>();
        int len = mResult.size();
        for (int i = 0; i < len; i++)
        {
        	CallLogInfo item = mResult.get(i);
            if (item.isCheck && item.stateType != -1)
            {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Redraw is needed because getView decides per row whether the check image is shown.
     */
    public void setIsMultichoice(boolean value)
    {
        isMultichoice = value;
        this.notifyDataSetChanged();
    }

    public boolean getIsMultichoice()
    {
        return isMultichoice;
    }

    /**
     * Never returns null: an out-of-range position, or a null list, throws inside the try, and the
     * caught exception leaves a fresh placeholder whose stateType is -1.
     */
    @Override
    public CallLogInfo getItem(int position)
    {
    	CallLogInfo item = new CallLogInfo();
        item.stateType = -1;
        try
        {
            item = (CallLogInfo) mResult.get(position);
        }
        catch (Exception e)
        {

        }
        return item;
    }

    public int getCount()
    {
        // Null-safe, so a null list gives an empty view.
        return (mResult == null || mResult.size() == 0) ? 0 : mResult.size();
    }

    /**
     * Returning false makes the list ask isEnabled for each row.
     */
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    public boolean isEnabled(int position)
    {
        // Rows with stateType -1, including the placeholder from getItem, are not clickable.
        return getItem(position).stateType != -1;
    }

    /**
     * convertView is never reused: each call inflates a new row, so no state is left over from a
     * previous item.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final CallLogInfo item = getItem(position);
        if (item != null)
        {
            // Header rows show item.number as their only text.
            if (item.name != null && item.name.startsWith("@date"))
            {
                convertView = mInflater.inflate(R.layout.calllog_disable_item, null);
                TextView txtView = (TextView) convertView.findViewById(R.id.name);
                txtView.setText(item.number);
                convertView.setTag(item);
            }
            else
            {
                convertView = mInflater.inflate(R.layout.calllog_list_item, null);

                TextView txtname = (TextView) convertView.findViewById(R.id.name);
                TextView txtnumber = (TextView) convertView.findViewById(R.id.number);
                TextView txttime = (TextView) convertView.findViewById(R.id.time);
                TextView callerloc = (TextView) convertView.findViewById(R.id.callerloc);
                ImageView typeImg = (ImageView) convertView.findViewById(R.id.type_img);
                ImageView sms_phone = (ImageView) convertView.findViewById(R.id.phone_sms);
                TextView sms_body = (TextView) convertView.findViewById(R.id.txt_sms_body);
                ImageView icon = (ImageView) convertView.findViewById(R.id.calllog_icon);

                ImageView ckImage = (ImageView) convertView.findViewById(R.id.ck_img);
                ImageView favorite = (ImageView)convertView.findViewById(R.id.sms_favorite);
                
                // Web URLs in the SMS text become tappable links; making the view non-focusable
                // lets the list row still take focus and item clicks.
                sms_body.setAutoLinkMask(Linkify.WEB_URLS);
                sms_body.setMovementMethod(LinkMovementMethod.getInstance());
                sms_body.setFocusable(false);
                sms_body.setOnClickListener(this);

                // This listener replaces the one set just above and works only outside
                // multi-choice mode.
                sms_body.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!isMultichoice)
                        {
                            List<String> ls = Tools.checkMobileInText(item.data);
                            if (ls.size() > 0)
                            {
                                // Four blocks of n entries plus one final entry. For example, 2
                                // numbers give length 9: indices 0–1 call, 2–3 SMS, 4–5 update,
                                // 6–7 save, and 8 view record.
                                String[] provinces = new String[ls.size() * 4 + 1];

                                for (int j = 0; j < ls.size(); j++)
                                {
                                    provinces[j] = "拨打号码:" + ls.get(j);
                                    provinces[ls.size() + j] = "发短信:" + ls.get(j);
                                    provinces[ls.size() * 2 + j] = "更新号码:" + ls.get(j);
                                    provinces[ls.size() * 3 + j] = "保存号码:" + ls.get(j);
                                }

                                provinces[ls.size() * 4] = "查看记录";
                                showListDialog(provinces, item, ls);
                            }
                            else
                            {
                                goToPage(item);
                            }
                        }
                    }
                });

                txtname.setTextSize(config.contentFontSize);
                txtnumber.setTextSize(config.contentFontSize);
                txttime.setTextSize(config.contentFontSize);
                callerloc.setTextSize(config.contentFontSize);
                sms_body.setTextSize(config.contentFontSize);

                // INVISIBLE rather than GONE keeps the row layout the same width with or without
                // the star.
                favorite.setVisibility(item.isFavorite==1?View.VISIBLE:View.INVISIBLE);
                
                // The position is stored as the tag so onClick can find the item in mResult.
                ckImage.setTag(position);
                if (isMultichoice)
                {
                    ckImage.setImageResource(item.isCheck ? R.drawable.ckimg : R.drawable.ckimg_0);
                    ckImage.setVisibility(View.VISIBLE);
                    ckImage.setOnClickListener(this);
                }
                else
                {
                    ckImage.setVisibility(View.GONE);
                    ckImage.setOnClickListener(null);
                }

                // 设置电话短信图标
                sms_phone.setImageResource(item.type == 0 ? R.drawable.record_phone : R.drawable.record_msg);

                // The contact photo is looked up by number; if the lookup throws, the icon is left
                // as the layout defines it.
                if (item.isContact)
                {
                    try
                    {
                        Bitmap bp = ContactsAction.getPhotoByPhotoID(mContext, appData.getContactByNumber(item.number));
                        if (bp != null)
                        {
                            icon.setImageBitmap(bp);
                        }
                        else
                        {
                            icon.setImageResource(R.drawable.user);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                {
                    icon.setImageResource(R.drawable.unknowuser);
                }

                if (item.type == 0)
                {
                    // 设置电话图标
                    sms_body.setVisibility(View.GONE);
                    sms_phone.setImageResource(R.drawable.record_phone);

                    // Values are matched against the platform CallLog.Calls type constants; any
                    // other value leaves typeImg as the layout defines it.
                    switch (item.stateType)
                    {
                        case CallLog.Calls.INCOMING_TYPE:
                            typeImg.setImageResource(R.drawable.ic_call_log_header_incoming_call);
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:

                            typeImg.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
                            break;
                        case CallLog.Calls.MISSED_TYPE:

                            typeImg.setImageResource(R.drawable.ic_call_log_header_missed_call);
                            break;
                        default:
                            break;
                    }
                }
                else if (item.type == 1)
                {
                    // sms_body is left visible here, which is the reverse of the call branch.
                    sms_body.setText(item.data);

                    sms_phone.setImageResource(R.drawable.record_msg);
                    switch (item.stateType)
                    {
                        case CallLog.Calls.INCOMING_TYPE:
                            typeImg.setImageResource(R.drawable.ic_call_log_header_incoming_call);
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            typeImg.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
                            break;
                        case 6:
                            // 发送中
                            typeImg.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
                            break;
                        case 5:
                            // 发送失败
                            typeImg.setImageResource(R.drawable.ic_call_log_fail);
                            break;
                        default:
                            break;
                    }
                }

                // 如果为联系人姓名显示联系人姓名
                txtname.setText(item.name);
               
                // For strangers, an empty location triggers an async lookup, and a value equal to
                // unknow shows nothing. Because the row is freshly inflated, that leaves the
                // layout's default text in place.
                if (item.isContact == false)
                {
                    txtname.setText(R.string.stranger);
                    if (TextUtils.isEmpty(item.callerloc))
                    {
                        fillNumberCallerloc(callerloc, unknow, item);
                    }
                    else if (!unknow.equals(item.callerloc))
                    {
                        callerloc.setText("  (" + item.callerloc + ")");
                    }
                }
                else
                {
                    txtname.setText(item.name);
                    callerloc.setText("");
                }

                // For example, a number "10086" with an SMS in stateType 6 shows as
                // "10086:[发送中...]".
                txtnumber.setText(item.type == 1 && item.stateType == 6 ? item.number + ":[发送中...]" : item.number);

                // Only hours and minutes are shown, so the date part comes from the header rows.
                txttime.setText(timeFormat.format(item.date));
                convertView.setTag(item);
            }
            // A "calllog_fontsize" broadcast is sent for every row bound, header rows included.
            Intent fontsize = new Intent("calllog_fontsize");
            mContext.sendBroadcast(fontsize);
            // Top and bottom padding are forced to 5 px while the horizontal padding from the
            // layout is kept.
            convertView.setPadding(convertView.getPaddingLeft(), 5, convertView.getPaddingRight(), 5);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * The Handler is created on the calling thread, which is the UI thread when called from
     * getView, so handleMessage updates the TextView there. The worker caches its result in
     * item.callerloc, so later binds skip the lookup. The target TextView belongs to the row
     * inflated in the same getView call.
     */
    private void fillNumberCallerloc(final TextView textview, final String defaultValue, final CallLogInfo item)
    {
        Handler handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // A result equal to unknow is not displayed, so strangers with no known location
                // show no location.
                if (msg.obj != null)
                {
                    String address = msg.obj.toString();
                    if (!unknow.equals(address))
                    {
                        textview.setText("  (" + address + ")");
                    }
                }
            }
        };

        ThreadPoolMgr.getInstance().execute(new Runnable()
        {
            public void run()
            {
                if (TextUtils.isEmpty(item.number))
                {
                    item.callerloc = defaultValue;
                    Message msg = handler.obtainMessage();
                    msg.obj = defaultValue;
                    msg.sendToTarget();
                }
                else
                {
                    String aNumber = item.number;
                    // Prefixes are stripped in this order, so "+8612520" followed by a number is
                    // reduced to the bare number before the lookup.
                    if (aNumber.startsWith("+86"))
                    {
                        aNumber = aNumber.substring(3);
                    }
                    if (aNumber.startsWith("12520"))
                    {
                        aNumber = aNumber.substring(5);
                    }

                    String address = Tools.getSpaceByNumber(mContext, aNumber);
                    // An empty lookup result falls back to defaultValue, which is cached just like
                    // a real result.
                    if (!Tools.strIsEmpty(address))
                    {
                        item.callerloc = address;
                        Message msg = handler.obtainMessage();
                        msg.obj = address;
                        msg.sendToTarget();
                    }
                    else
                    {
                        item.callerloc = defaultValue;
                        Message msg = handler.obtainMessage();
                        msg.obj = defaultValue;
                        msg.sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            ImageView imageView = (ImageView) v;
            int position = Integer.valueOf(v.getTag().toString());
            CallLogInfo item = mResult.get(position);
            
            item.isCheck = !item.isCheck;
            imageView.setImageResource(item.isCheck ? R.drawable.ckimg : R.drawable.ckimg_0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The caller supplies both the item and its row view; only the row's check image is updated,
     * with no full redraw.
     */
    public void setItemCheck(CallLogInfo item, View view)
    {
        try
        {
            item.isCheck = !item.isCheck;
            ImageView ckImage = (ImageView) view.findViewById(R.id.ck_img);
            ckImage.setImageResource(item.isCheck ? R.drawable.ckimg : R.drawable.ckimg_0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showListDialog(final String[] provinces, final CallLogInfo item, final List<String> ls)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择");
        builder.setItems(provinces, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // (provinces.length - 1) / 4 recovers n, the count of numbers. For example, with n
                // = 2, which = 3 falls in the SMS range 2–3 and sends to ls.get(3 - 2) =
                // ls.get(1).
                if (which < (provinces.length - 1) / 4)
                {
                    // call
                    PimskyController.callPhone(mContext, ls.get(which));
                }
                else if (which == provinces.length - 1)
                {
                    // 查看记录
                    goToPage(item);
                }
                else if ((provinces.length - 1) / 4 - 1 < which && which < (provinces.length - 1) / 4 * 2)
                {
                    // 发短信
                    Intent sendMsg = new Intent(mContext, MsgActivity.class);
                    sendMsg.setAction("unknown_contact");
                    sendMsg.putExtra("phone", ls.get(which - ls.size()));
                    mContext.startActivity(sendMsg);
                }
                else if ((provinces.length - 1) / 4 * 2 - 1 < which && which < (provinces.length - 1) / 4 * 3)
                {
                    // 更新号码
                    MainActivity.mMgr.sendMessage(10, ls.get(which - ls.size() * 2));
                }
                else if ((provinces.length - 1) / 4 * 3 - 1 < which && which < provinces.length - 1)
                {
                    // 保存号码
                    Intent addContact = new Intent(mContext, AddContactActivity.class);
                    addContact.setAction("new_contact");
                    addContact.putExtra("phone", ls.get(which - ls.size() * 3));
                    mContext.startActivity(addContact);
                }
            }
        });
        builder.create().show();
    }

    /**
     * A contact resolved by name and number opens ViewContactActivity with contact id result[0]
     * and raw id result[1]. A failed lookup, an id of -1, or a stranger opens CallLogInfoActivity
     * instead.
     */
    private void goToPage(CallLogInfo item)
    {
        if (item.isContact)
        {
        	long[] result = PimskyController.getContactByNameAndNumber(mContext, item.name, item.number);
            if (result != null && result[0] != -1 && result[1] != -1)
            {
            	if(result[0] != -1 && result[1] != -1)
            	{
            		Intent viewContact = new Intent(mContext, ViewContactActivity.class);
            		viewContact.setAction("view_calllog");
            		viewContact.putExtra("rawid", result[1]);
            		viewContact.putExtra("contactid", result[0]);
            		mContext.startActivity(viewContact);
            	}
            }
            else
            {
                Intent intent = new Intent(mContext, CallLogInfoActivity.class);
                intent.putExtra("name", item.name);
                intent.putExtra("phone", item.number);
                intent.putExtra("iscontact", item.isContact);
                mContext.startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(mContext, CallLogInfoActivity.class);
            intent.putExtra("name", item.name);
            intent.putExtra("phone", item.number);
            intent.putExtra("iscontact", item.isContact);
            mContext.startActivity(intent);
        }
    }
}
