/*
 * Drives an expandable list of contact categories, where each category is a header row and its
 * single child row is a grid of that category's contact groups. The list is kept sorted ascending
 * by sort_index: the constructor, updateData and every arrow move sort it. The up and down arrows
 * on a header swap sort_index with the neighbouring category, save both through
 * CategoryController, then re-sort and refresh. Before a header or grid is drawn, checkGroup drops
 * groups that PimskyController can no longer find. Long-pressing a grid cell builds a context menu
 * for that group.
 */
package cn.miritix.app.pimsky.contacts.view.controller.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.app.pimsky.contacts.view.controller.CategoryController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.CantMoveGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryListAdapter extends BaseExpandableListAdapter implements View.OnCreateContextMenuListener
{
	private Context mContext;

	/**
	 * Collections.sort works in place, so the list the caller passes in is reordered as well.
	 */
	private List<CategoryInfo> mData;

	private LayoutInflater mInflater;

	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Added to PaddingLeft to set the left padding of newly inflated header views; while it is 0,
	 * that padding is 60.
	 */
	private int myPaddingLeft = 0;

	public static final int PaddingLeft = 60;
	
	public static final int ItemHeight = 48;
	 
	/**
	 * Orders categories ascending by sort_index, e.g. indexes 3, 1, 2 come out as 1, 2, 3.
	 */
	class CategoryComparator implements Comparator<CategoryInfo>
	{
		@Override
		public int compare(CategoryInfo o1, CategoryInfo o2)
		{
			return o1.sort_index - o2.sort_index;
		}
	}
	
	private CategoryComparator comparator = new CategoryComparator();

	// Context Menu
	public static final int CONTEXT_MENU_ALERT = 101;

	public static final int CONTEXT_MENU_DELETE = 102;
	
	public static final int CONTEXT_MENU_VIEW = 103;
	
	public static final int CONTEXT_MENU_ADD_MEMBER = 104;
	
	public static final int CONTEXT_MENU_DELETE_MEMBER = 105;

	/**
	 * Menu group id shared by every item this adapter adds to a group's context menu.
	 */
	public static final int CONTEXT_GROUP_GROUP_CATEGORY = 200;


	public CategoryListAdapter(Context context, List<CategoryInfo> data, int paddingLeft)
	{
	    mContext = context;
	    mInflater = LayoutInflater.from(context);
	    mData = data;
	    Collections.sort(mData, comparator);
	}

	public void sortData(){
		Collections.sort(mData, comparator);
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener listener)
	{
	    itemClickListener = listener;
	}

	/**
	 * Replaces the backing list, sorts the new list in place, then redraws.
	 */
	public void updateData(List<CategoryInfo> data)
	{
	    mData = data;
	    Collections.sort(mData, comparator);
	    notifyDataSetChanged();
	}

	@Override
	public int getGroupCount()
	{
	    return (mData == null) ? 0 : mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
	    // Every category has exactly one child row, even with no groups, because that one row
	    // shows all of its groups at once in the grid built by getChildView.
	    return 1;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
	    return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
	    CategoryInfo item = mData.get(groupPosition);
	    // With one child row per category, childPosition is 0 here, so this yields the category's
	    // first group.
	    return item.groups.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
	    return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
	    return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
	    return true;
	}
	
	// The "unknown" category (id -1) is always sorted last
	public boolean hasUnknowCategory(){
		boolean result = false;
		if(mData == null || mData.isEmpty()){
			return false;
		}
		// Only the last entry is inspected; a category with id -1 anywhere else in the list is not
		// detected.
		int size = mData.size();
		CategoryInfo item = mData.get(size - 1);
		if(item.id == -1){
			return true;
		}
		return result;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
	    CategoryInfo item = mData.get(groupPosition);
	    // Pruning before counting keeps the "(n)" suffix in line with what the grid shows; it also
	    // shrinks item.groups itself.
	    checkGroup(item.groups);
	    int childSize = item.groups.size();
	    if (convertView == null)
	    {
		// Padding is set only when a view is first inflated; recycled views keep what they already
		// had.
		convertView = mInflater.inflate(R.layout.category_parent_list_item, null);
		convertView.setPadding(myPaddingLeft + PaddingLeft, 10, 0, 10);
	    }
	    TextView textView = (TextView) convertView.findViewById(R.id.category_name);
	    ImageView upView = (ImageView) convertView.findViewById(R.id.btn_move_up);
	    ImageView downView = (ImageView) convertView.findViewById(R.id.btn_move_down);
	    // Listeners are reattached on every bind, and the tags set at the end tell them which
	    // position a recycled view now shows.
	    upView.setOnClickListener(updownListener);
	    downView.setOnClickListener(updownListener);
	    if (childSize > 0) {
		textView.setText(item.name+" ("+ childSize+")");
	    }
	    else {
		textView.setText(item.name);
	    }

	    // The last movable row is count - 1, or count - 2 when an unknown category sits at the
	    // end. With count 5 and an unknown category last, row 0 hides its up arrow, rows 1 and 2
	    // show both arrows, row 3 hides its down arrow and row 4 hides both. A lone category at
	    // row 0 hides both arrows.
	    int count = getGroupCount();
	    if(hasUnknowCategory()){
			if(groupPosition == (count - 2)){
			    upView.setVisibility(View.VISIBLE);
			    downView.setVisibility(View.INVISIBLE);
			}
		}else{
			if(groupPosition  == (count - 1)){
				upView.setVisibility(View.VISIBLE);
				downView.setVisibility(View.INVISIBLE);
			}
	    }
	    
	    // Row 0 cannot move up; its down arrow shows only if row 0 is not also the last movable
	    // row.
	    if(groupPosition == 0){
		upView.setVisibility(View.INVISIBLE);
		downView.setVisibility(groupPosition == (hasUnknowCategory() ? count - 2 : count - 1) ? View.INVISIBLE : View.VISIBLE);
	    }else{
	    	boolean uflag = false;
		    if(hasUnknowCategory()){
			if(groupPosition == (count - 2)){
			    upView.setVisibility(View.VISIBLE);
			    downView.setVisibility(View.INVISIBLE);
			    uflag = true;
			}
		    } else {
		    	if(groupPosition  == (count - 1)){
					upView.setVisibility(View.VISIBLE);
					downView.setVisibility(View.INVISIBLE);
					uflag = true;
				}
		    }
		// Middle rows get both arrows, which also undoes any hidden state carried over by a
		// recycled view.
		if(!uflag){
		    upView.setVisibility(View.VISIBLE);
		    downView.setVisibility(View.VISIBLE);
		}
	    }
	    // The unknown category stays pinned to the end, so it gets no arrows.
	    if(item.id==-1){
	    	upView.setVisibility(View.INVISIBLE);
	    	downView.setVisibility(View.INVISIBLE);
	    }

	    // updownListener reads these tags back as the index into mData.
	    upView.setTag(groupPosition);
	    downView.setTag(groupPosition);
	    convertView.setTag(groupPosition);	    
	    return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
	    if (convertView == null)
	    {
		convertView = mInflater.inflate(R.layout.category_child_list_item, null);
	    }
	    CategoryInfo item = mData.get(groupPosition);
	    CantMoveGridView subGroups = (CantMoveGridView) convertView.findViewById(R.id.category_sub_grid);
	    checkGroup(item.groups);
	    // A new grid adapter is built on every bind and wraps the pruned groups list directly.
	    CategoryGroupItemAdapter subAdapter = new CategoryGroupItemAdapter(mContext, item.groups);
	    subGroups.setAdapter(subAdapter);
	    if (itemClickListener != null)
	    {
		subGroups.setOnItemClickListener(itemClickListener);
	    }
	    // Long-presses on grid cells go to onCreateContextMenu below.
	    subGroups.setOnCreateContextMenuListener(this);
	    return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
	    return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	 	try{
			AdapterView.AdapterContextMenuInfo acm = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The grid cell's tag is cast to GroupCategoryInfo; a wrong type or a null menuInfo
			// throws, the exception is printed, and the menu stays empty.
			GroupCategoryInfo selItem = (GroupCategoryInfo) acm.targetView.getTag();
			ContactGroup group = PimskyController.getGroupById(mContext, selItem.groupid);	
			// A group that no longer exists becomes an id -1 placeholder, so it gets no menu
			// items.
			if(group == null)
				group = new ContactGroup(-1, "未分组");
			if (group.mId != -1)
			{				
				menu.setHeaderTitle(group.mName);
				// Each item uses a CONTEXT_MENU_* constant as its item id under the shared
				// CONTEXT_GROUP_GROUP_CATEGORY group id.
				menu.add(CONTEXT_GROUP_GROUP_CATEGORY, CONTEXT_MENU_ALERT, 0, "修改分组");
				menu.add(CONTEXT_GROUP_GROUP_CATEGORY, CONTEXT_MENU_ADD_MEMBER, 0, "添加成员");
				menu.add(CONTEXT_GROUP_GROUP_CATEGORY, CONTEXT_MENU_DELETE_MEMBER, 0, "删除成员");
				menu.add(CONTEXT_GROUP_GROUP_CATEGORY, CONTEXT_MENU_VIEW, 0, "查看分组");
				menu.add(CONTEXT_GROUP_GROUP_CATEGORY, CONTEXT_MENU_DELETE, 0, "解散分组");
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// Removes entries whose group no longer exists
	private void checkGroup(ArrayList<GroupCategoryInfo> groups){
		// Mutates the given list in place. Missing entries are collected first and removed
		// afterwards, so the index loop never walks a list that is shrinking.
		int len = groups.size();
		ArrayList<GroupCategoryInfo> temp = new ArrayList<GroupCategoryInfo>();
		for(int i=0;i<len;i++){
			GroupCategoryInfo item = groups.get(i);
			ContactGroup group = PimskyController.getGroupById(mContext, item.groupid);
			if(group == null){
				temp.add(item);
			}
		}
		
		if(temp.size()>0){
			groups.removeAll(temp);
		}
	}
	
	
	private View.OnClickListener updownListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				// The tag holds the group position set in getGroupView.
				int index = Integer.valueOf(v.getTag().toString());				
				CategoryInfo item = mData.get(index);
				if (item == null){
					return;
				}
				int changeIndex;
				int sort_index;
				int id = v.getId();
				switch (id)
				{
				case R.id.btn_move_up:
					// Swapping the two sort_index values and re-sorting moves the category one
					// step: with index 4 at row 2 and index 3 at row 1, they become 3 and 4 and
					// trade rows. An index below 0 throws and is caught below.
					changeIndex=  index - 1;
					CategoryInfo preItem = mData.get(changeIndex);
					sort_index = preItem.sort_index;
					preItem.sort_index = item.sort_index;
					item.sort_index = sort_index;
					// Both changed categories are saved before the in-memory list is re-sorted.
					CategoryController.updateCategorySortIndex(mContext, item, preItem);
					Collections.sort(mData, comparator);
					notifyDataSetChanged();
					break;
				case R.id.btn_move_down:
					// Same as the up case, swapping with the next row instead.
					changeIndex=  index + 1;
					CategoryInfo nextItem = mData.get(changeIndex);		
					sort_index = nextItem.sort_index;
					nextItem.sort_index = item.sort_index;
					item.sort_index = sort_index;
					CategoryController.updateCategorySortIndex(mContext, item, nextItem);
					Collections.sort(mData, comparator);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception e) {				
				// Any failure, including a neighbour index outside the list, is only printed.
				e.printStackTrace();
			}
		}
	};

}
