/*
 * Plain holder for user account and profile fields; isCode starts false and rember_aouto starts
 * true.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.graphics.Bitmap;

public class User {

	public String name;
	public String phone;
	public String pwd;
	public String nickname;
	public String token;
	public Boolean isCode = false;
	public String sex;
	public String logo;
	public Bitmap bt;
	public String addName;
	public String friendSkyNumber;
	public String sign;
	public String email;
	/**
	 * 是否记住状态
	 */
	public Boolean rember_aouto = true;
}
