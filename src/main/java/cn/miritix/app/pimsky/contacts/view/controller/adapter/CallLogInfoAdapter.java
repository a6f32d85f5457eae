/*
 * Feeds a list view from the activity's live mResult list, with one row per call or SMS record
 * plus separator rows. A record whose name starts with "@date" is drawn as a disabled separator
 * that shows its number field as text. Every other record gets the inbox or outbox layout, chosen
 * by stateType, and icons chosen by type and stateType. The constructor decodes the icon bitmaps
 * once, and every row shares them.
 */
package cn.miritix.app.pimsky.contacts.view.controller.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.view.activity.CallLogInfoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CallLogInfoAdapter extends BaseAdapter {
	private CallLogInfoActivity mContext;
	private LayoutInflater mInflater;
	private SimpleDateFormat timeFormat;
	private Bitmap mBmpIncoming;
	private Bitmap mBmpOutgoing;
	private Bitmap mBmpMessed;
	private Bitmap mBmpPhone;
	private Bitmap mBmpSms;

	public CallLogInfoAdapter(CallLogInfoActivity context, int textViewResourceId,
			ArrayList<CallLogInfo> objects) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Formats a 24-hour clock time only, so a record at 2:05 PM shows as 14:05.
		timeFormat = new SimpleDateFormat("HH:mm");
		mBmpIncoming = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_call_log_header_incoming_call);
		mBmpOutgoing = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_call_log_header_outgoing_call);
		mBmpMessed = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_call_log_header_missed_call);
		mBmpPhone = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.record_phone);
		mBmpSms = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.record_msg);
	}

	@Override
	public CallLogInfo getItem(int position) {
		// If the list is null or the position is out of range, the exception is swallowed and this
		// empty record is returned. A null element stored in the list still comes back as null.
		CallLogInfo item = new CallLogInfo();
		try{
			item = (CallLogInfo) mContext.mResult.get(position);
		}catch(Exception e){
			
		}
		return item;
	}

	@Override
	public int getCount() {
		// Read on every call, so the row count follows the activity's list as it changes.
		return (mContext.mResult == null ? 0 : mContext.mResult.size());
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Separator rows cannot be selected. A record with a null name counts as a normal, enabled
		// row.
		return (getItem(position).name == null || !getItem(position).name
				.startsWith("@date"));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogInfo item = getItem(position);
		if (item == null) {
			// Only reachable when the list holds a null element.
			return convertView;
		}
		if (item.name != null && item.name.startsWith("@date")) {
			// A new view is inflated on every call. The convertView passed in is never reused.
			convertView = mInflater.inflate(R.layout.calllog_disable_item, null);
			TextView txtView = (TextView) convertView.findViewById(R.id.name);
			txtView.setText(item.number);
			convertView.setTag(item);
		} else {
			// stateType 1 (incoming) and 3 (missed) use the inbox background. Everything else,
			// including 2 and 6, uses the outbox background.
			if (item.stateType == 1 || item.stateType == 3) {
				convertView = mInflater.inflate(R.layout.inbox_bg, null);
			} else {
				convertView = mInflater.inflate(R.layout.outbox_bg, null);
			}
			ImageView calliconView = (ImageView) convertView
					.findViewById(R.id.callog_type);
			ImageView calliconTypeView = (ImageView) convertView
					.findViewById(R.id.calllog_img_status);
			TextView numberView = (TextView) convertView
					.findViewById(R.id.txt_number);
			TextView timeView = (TextView) convertView
					.findViewById(R.id.txt_time);
			TextView msgView = (TextView)convertView.findViewById(R.id.msg_content);

			msgView.setAutoLinkMask(Linkify.WEB_URLS);
			// The movement method is what makes the auto-linked web URLs respond to taps.
			msgView.setMovementMethod(LinkMovementMethod.getInstance());
			
			numberView.setText(item.number);
			timeView.setText(timeFormat.format(item.date));

			// Call records (type 0) show the number as the message text. SMS records (type 1) show
			// item.data. For any other type, both icons and the message are left unset.
			if (item.type == 0) {
				msgView.setText(item.number);
				calliconView.setImageBitmap(mBmpPhone);
				switch (item.stateType) {
				case 1:
					calliconTypeView.setImageBitmap(mBmpIncoming);
					break;
				case 2:
					calliconTypeView.setImageBitmap(mBmpOutgoing);
					break;
				case 3:
					calliconTypeView.setImageBitmap(mBmpMessed);
					break;
				}
			} else if (item.type == 1) {
				calliconView.setImageBitmap(mBmpSms);
				msgView.setText(item.data);
				switch (item.stateType) {
				case 1:
					calliconTypeView.setImageBitmap(mBmpIncoming);
					break;
				case 2:
					calliconTypeView.setImageBitmap(mBmpOutgoing);
					break;
				case 6:
					// stateType 6 adds a "sending" suffix after the number and reuses the outgoing
					// icon.
					numberView.append(":[发送中...]");
					calliconTypeView.setImageBitmap(mBmpOutgoing);
					break;
				}
			}

			convertView.setTag(item);

		}
		// Forces 5 px of top and bottom padding on every row and keeps the layout's left and right
		// padding.
		convertView
				.setPadding(convertView.getPaddingLeft(), 5,
						convertView.getPaddingRight(), 5);

		return convertView;
	}

}
