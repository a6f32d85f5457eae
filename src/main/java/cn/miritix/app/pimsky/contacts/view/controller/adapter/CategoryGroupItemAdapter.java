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
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;

import java.util.List;

public class CategoryGroupItemAdapter extends BaseAdapter
{

    /**
     * The list is kept as passed, and a null list gives zero rows.
     */
    private List<GroupCategoryInfo> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private AppData appData;

    public CategoryGroupItemAdapter(Context context, List<GroupCategoryInfo> list)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = list;
        appData = AppData.getInstance();
    }

    public int getCount()
    {
        return (mData == null) ? 0 : mData.size();
    }

    public Object getItem(int position)
    {
        return mData.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled row views are reused; every field is reset below, so no stale values survive.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.category_group_item, null);
        }
        GroupCategoryInfo item = (GroupCategoryInfo) mData.get(position);
        // The group lookup runs on every bind and is not cached here.
        ContactGroup group = PimskyController.getGroupById(mContext, item.groupid);
        if (group == null)
        {
            group = new ContactGroup(-1l, "未分组");
        }

        ImageView itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
        TextView countText = (TextView) convertView.findViewById(R.id.item_numbers);
        TextView groupName = (TextView) convertView.findViewById(R.id.group_name);

        groupName.setText(group.mName);
        if (item.contactCount <= 0)
        {
            countText.setVisibility(View.GONE);
        }
        else
        {
            countText.setVisibility(View.VISIBLE);
            countText.setText(new StringBuilder().append(item.contactCount).toString());
        }

        // An unmatched group looks up id -1, so it gets the default icon unless an icon is stored
        // under -1.
        Bitmap icon = appData.mGroupIcons.get(group.mId);

        if (icon == null)
        {
            itemIcon.setImageResource(R.drawable.ic_group_1);
        }
        else
        {
            itemIcon.setImageBitmap(icon);
        }
        convertView.setTag(item);
        return convertView;
    }

}
