/*
 * Static operations on CheckInfo records, looked up by id or by a sort item. Every method here
 * returns a constant and reads or writes nothing, so callers get null from both lookups, false
 * from insert and 0 from both deletes.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import cn.miritix.app.pimsky.contacts.biz.bo.CheckInfo;

import java.util.ArrayList;

public class CheckInfoService {
	

	/**
	 * 根据ID获取
	 * */
	public static CheckInfo getCheckInfoById(int checkId)
	{
		return null;
	}
	
	public static ArrayList<CheckInfo> getCheckInfos(String sort_item)
	{
		return null;
	}
	
	/**
	 * 插入一条CheckInfo
	 * */
	public static boolean insertCheckInfo(CheckInfo checkinfo)
	{
		return false;
	}
	
	/**
	 * 更新一条CheckInfo
	 * */
	public static void updateCheckInfo(CheckInfo checkinfo)
	{
	}
	
	/**
	 * 删除一条CheckInfo
	 * */
	public static int deleteCheckInfo(int checkid)
	{
		return 0;
	}
	
	/**
	 * 删除所有的CheckInfo
	 * */
	public static int deleteAllCheckInfo()
	{
		return 0;
	}
}
