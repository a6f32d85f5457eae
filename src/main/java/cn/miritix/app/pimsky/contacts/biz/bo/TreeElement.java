/*
 * Node of a display tree with a lazily created child list and expand and check state; each new
 * node takes the next value of a static counter as its id.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

public class TreeElement {
	
	public String title;
	public int level;
	public long id;
	public long parent;
	
	//是否有父项、子项
	public boolean mhasParent;
	public boolean mhasChild;
	public ArrayList<TreeElement> mChildList;
	public int type;
	//是否扩展开，不扩展不显示下层
	public boolean expanded;
	
	public String number;
	
	public boolean isCheck;
	//统计条数
	public int count;
	
	public boolean isStar; 
	
	public long mContactid; 
	
	private static long sys_id = 0;
	
	public TreeElement(){
		mChildList = null;
		id = sys_id;
		// Ids are unique only between calls to resetID(); after a reset numbering restarts at 0.
		sys_id++;
		
		expanded = false;
		count = 0;
		isCheck = false;
	}
	
	public TreeElement(String aTitle, boolean aHasParent, boolean aHasChild, long aParent, int aLevel) {
		mChildList = null;
		id = sys_id;
		sys_id++;
		title = aTitle;
		mhasParent = aHasParent;
		mhasChild = aHasChild;
		parent = aParent;
		level = aLevel;
		expanded = false;
	}
	
	public void addChild(TreeElement child) {
		// The list is created on the first add, so a leaf's mChildList stays null.
		if (mChildList==null) {
			mChildList = new ArrayList<TreeElement>();
		}
		mChildList.add(child);
	}
	
	public static void resetID(){
		sys_id = 0;
	}

}
