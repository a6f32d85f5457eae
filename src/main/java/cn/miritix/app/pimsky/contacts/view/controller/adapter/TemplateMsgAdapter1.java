/*
 * Binds a list of message templates to rows of the sms_template_msg layout, showing each
 * template's text and, when present, its uploader. Two flags can hide the favorite and send
 * buttons on every row. One shared click listener serves the option, favorite and send views, and
 * each of these views carries its row position as a tag so the listener can tell which template
 * was acted on.
 */
package cn.miritix.app.pimsky.contacts.view.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;

import java.util.List;

public class TemplateMsgAdapter1 extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<TemplateMsgInfo> mList;
    private View.OnClickListener imageClickListener;

    private boolean hideFavorite = false;
    private boolean hideSend = false;

    public TemplateMsgAdapter1(Context context, List<TemplateMsgInfo> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    public void setOnSubItemListener(View.OnClickListener l) {
        imageClickListener = l;
    }

    public void setList(List<TemplateMsgInfo> list) {
        mList = list;
        // Replacing the list triggers a redraw, but the two hide setters below do not, so a later
        // refresh is needed before they affect rows already on screen.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    public void setHideFavorite(boolean value){
        this.hideFavorite = value;
    }

    public void setHideSend(boolean value){
        this.hideSend = value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view state below is set again for each
        // position and nothing from an earlier row stays visible.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sms_template_msg, null);
        }
        TemplateMsgInfo item = mList.get(position);
        TextView content = (TextView)convertView.findViewById(R.id.template_msg_content);
        TextView provider = (TextView)convertView.findViewById(R.id.template_msg_provider);
        LinearLayout option = (LinearLayout)convertView.findViewById(R.id.msg_option);
        LinearLayout favorite = (LinearLayout)convertView.findViewById(R.id.msg_favorite);
        LinearLayout send = (LinearLayout)convertView.findViewById(R.id.msg_sendmsg);

        content.setText(item.content);
        // A null or empty uploader hides the provider line; otherwise the line shows the Chinese
        // label followed by the name.
        if(null == item.uploadUser || "".equals(item.uploadUser)){
            provider.setVisibility(View.GONE);
        }else{
            provider.setText("提供者 : "+item.uploadUser);
            provider.setVisibility(View.VISIBLE);
        }

        favorite.setVisibility(hideFavorite ? View.GONE : View.VISIBLE);
        send.setVisibility(hideSend ? View.GONE : View.VISIBLE);
        option.setTag(position);
        favorite.setTag(position);

        send.setTag(position);
        // With no listener set, a recycled row keeps any listener it was given earlier.
        if(imageClickListener != null){
            option.setOnClickListener(imageClickListener);
            favorite.setOnClickListener(imageClickListener);
            send.setOnClickListener(imageClickListener);
        }
        // The row itself carries the template object, while its child views carry only the
        // position.
        convertView.setTag(item);
        return convertView;
    }
}
