/*
 * Declares six friend-related operations, each taking the user name and token and returning a
 * String; the two listing calls add an index, and the other four add an openNO, two of them with a
 * state or a message.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

public interface CalWebServiceFriendCollection {
	
	/**
	 * 获取收藏的朋友
	 */
	public String hasBeenFriend(String name,String token,String index);
	/**
	 * 获取即将被收藏的朋友
	 */
	public String willReceivedBeFriend(String name,String token,String index);
	/**
	 * 好友收藏
	 */
	public String receiveBeFriend(String name,String token,String openNO,String openState);
	/**
	 * 添加即将成为好友
	 */
	public String addWillBeFriend(String name,String token,String openNO,String msg);
	/**
	 * 删除收藏的好友
	 */
	public String delHasBeenFriend(String name,String token,String openNO);
	/**
	 * 搜索即将成为好友
	 */
	public String searchWillBeFriend(String name,String token,String openNO);
}
