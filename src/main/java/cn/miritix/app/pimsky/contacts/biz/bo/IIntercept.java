package cn.miritix.app.pimsky.contacts.biz.bo;

import android.content.Context;

/**
 * 拦截号码的类接口
 */
public interface IIntercept {
	/**
	 * 是否开始拦截
	 * @return true 是
	 */
	public boolean isOpenIntercept(Context context);
	
	/**
	 * 拦截的模式
	 */
	public int getInterceptMode();
	/**
	 * 对触发到的号码进行拦截
	 */
	public void intercept();
}
