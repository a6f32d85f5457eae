/*
 * Lists TaskInfo entries, each with a title, an icon and a count of its addresses that match a
 * known contact. An entry with typeid -1 is drawn as the add button, with no count and a fixed add
 * icon. Contact lookups and cached task icons both come from the AppData singleton. changeData
 * swaps in a new list and refreshes.
 */
package cn.miritix.app.pimsky.contacts.view.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.common.AppTool;

import java.util.List;

public class IWantAdapter extends BaseAdapter
{
	private List<TaskInfo> mDatas;
	private LayoutInflater mInflater;
	
	private AppData appData;
	
	public IWantAdapter(Context context, List<TaskInfo> data)
	{
		this.mDatas = data;
		this.mInflater = LayoutInflater.from(context);
		appData = AppData.getInstance(); 
	}
	
	/**
	 * Returns the field itself, so changes to it show on the next refresh.
	 */
	public List<TaskInfo> getDatas(){
		return mDatas;
	}
	
	public void changeData(List<TaskInfo> data)
	{
		this.mDatas = data;
		notifyDataSetChanged();
	}
	
	public int getCount()
	{
		// A null list shows as an empty list.
		return mDatas == null ? 0 : mDatas.size();
	}

	public Object getItem(int position)
	{
		return mDatas.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.iwant_list_item, null);
		}
		
		TextView title = (TextView)convertView.findViewById(R.id.item_title);
		ImageView iconview =(ImageView)convertView.findViewById(R.id.item_icon);
		TextView contactCount = (TextView)convertView.findViewById(R.id.item_numbers);
		TaskInfo item = (TaskInfo) mDatas.get(position);
		title.setText(item.title);
		
		//如果再是添加新中提需求的按钮，，则获取不到numbers字符串
		if(item.typeid == -1){
			contactCount.setVisibility(View.INVISIBLE);
			iconview.setImageResource(R.drawable.ic_iwant_add);
		}else{
			if(item.addresses != null && item.addresses.length>0){
				// Starts from the address count and subtracts each address with no matching
				// contact, e.g. 3 addresses with one unknown show 2.
				int addresses_length = item.addresses.length;
				for (int i = 0; i < item.addresses.length; i++) {
					Contacter contact = appData.getContactByNumber(item.addresses[i]);
					if(contact == null){
						addresses_length--;
					}
				}
				// If no address resolves, the badge is hidden instead of showing 0.
				if (addresses_length > 0) {
					contactCount.setVisibility(View.VISIBLE);
					contactCount.setText(addresses_length + "");
				} else {
					contactCount.setVisibility(View.INVISIBLE);
				}
			}else{
				contactCount.setVisibility(View.INVISIBLE);
			}
			
			// A cached icon stored under the task id wins; otherwise the default icon for the
			// task's typeid is used.
			Bitmap icon=  appData.mTaskIcons.get(item.id);
			if(icon == null){
				int resid = AppTool.getInstance().getTaskDefaultIconid(item.typeid);
				iconview.setImageResource(resid);
			}else {
				iconview.setImageBitmap(icon);
			}
		}
		
		convertView.setTag(item);
		return convertView;
	}
}
