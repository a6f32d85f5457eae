/*
 * The lists of the stand-in for the maker's SOAP servers (see SoapServer): the firewall's black
 * and white lists and keywords, and the message templates. No operation that the app calls
 * uploads them, so the stand-in holds them here as its own data, one entry a line, fields split
 * on ';'. SoapServer answers downloadFilterUserList, downloadKeywordList and getTemplateInfos from
 * them.
 */
package cn.miritix.stubs.server;

final class ServerLists {

	/**
	 * Sent for userType "2": name;number;match. Match "0" makes the app match any number that
	 * contains the given one; "1" matches the number alone.
	 */
	static final String[] BLACKLIST = {
		"推销热线;4008000000;1",
		"中奖诈骗;10690000000;1",
		"骚扰号段;1700000;0",
	};

	/** Sent for userType "0": name;number;match, as the blacklist. */
	static final String[] WHITELIST = {
		"客服热线;4001000000;1",
		"快递通知;10690001111;1",
	};

	/** Words that mark a message as unwanted. */
	static final String[] KEYWORDS = {
		"发票",
		"中奖",
		"贷款",
		"代开",
	};

	/**
	 * first category;second category;upload date;grade (0 to 5);number of graders;uploader;text.
	 * The categories are listed in the order of their first template.
	 */
	static final String[] TEMPLATES = {
		"节日祝福;春节;2012-01-18;4.6;35;小林;新春快乐！愿你新的一年万事如意，阖家幸福。",
		"节日祝福;春节;2012-01-20;4.2;18;阿明;爆竹声声辞旧岁，祝你龙年大吉，身体健康！",
		"节日祝福;春节;2012-01-22;3.9;6;老周;过年好！给你和家人拜个早年。",
		"节日祝福;中秋节;2011-09-10;4.4;22;小林;月圆人团圆，祝你中秋快乐，事事顺心。",
		"节日祝福;中秋节;2011-09-11;4.0;9;思思;一块月饼一份情，中秋佳节记得吃月饼哦！",
		"日常问候;早安;2012-03-02;4.1;14;思思;早上好！新的一天，愿你心情愉快。",
		"日常问候;早安;2012-03-05;3.7;4;阿明;早安，记得吃早饭，天冷多穿点。",
		"日常问候;生日;2012-02-14;4.8;41;老周;生日快乐！愿你每一天都开开心心。",
		"日常问候;生日;2012-02-25;4.3;12;小林;祝你生日快乐，心想事成，越来越年轻！",
		"商务往来;会议通知;2012-02-28;4.0;8;老周;各位好，本周五下午三点在三楼会议室开会，请准时参加。",
		"商务往来;会议通知;2012-03-06;3.8;3;思思;会议改到明天上午十点，地点不变，请相互转告。",
		"商务往来;感谢客户;2012-01-05;4.5;16;阿明;感谢您一直以来的支持与信任，我们会继续做好服务。",
	};

	private ServerLists() {
	}
}
