/*
 * Contract for the member-account calls: login, registration, password change, logout, profile
 * update and profile lookup, each taking plain strings and returning the server's reply as a
 * String.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

public interface CallWebServiceLogininter {
	
	public String ResponseGetLogin(String name, String pwd, String auditCode);	//登录接口
	
	public String ResponseGetRegist(String registname, String registpwd, String registphone, String auditCode, String registsex, String registlogo);	//注册接口
	
	public String ResponseModifyPwd(String name, String oldPassword, String newPassword, String token);	// 修改用户密码  接口
	
	public String ResponseOutLogin(String name, String token);		// 注销用户绑定  接口
	
	public String ResponseUpdateMemberInfo(String username, String token, String infoName, String infoSex, String infoLogo, String infoInstruction);	// 修改用户信息
	
	public String ResponseGetAllMemberInfo(String username, String token, String friendName);	// 查询用户信息
	
	
}
