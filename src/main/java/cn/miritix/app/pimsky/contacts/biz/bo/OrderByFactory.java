package cn.miritix.app.pimsky.contacts.biz.bo;

public class OrderByFactory {
	/**
	 * Codes 0 to 7 pick a grouping. Any other code returns null, so callers must check for it.
	 */
	public static IOrderBy getOrderBy(int type) {
		IOrderBy orderBy;
		switch (type) {
		case 0:
			orderBy = new OrderByCategory();
			break;
		case 1:
			orderBy = new OrderByOrganization();
			break;
		case 2:
			orderBy = new OrderByWorkcity();
			break;
		case 3:
			orderBy = new OrderByLevel();
			break;
		case 4:
			orderBy = new OrderBySchool();
			break;
		case 5:
			orderBy = new OrderByNativespace();
			break;
		case 6:
			orderBy = new OrderByDepartment();
			break;
		case 7:
			orderBy = new OrderByJob();
			break;
		default:
			orderBy = null;
			break;
		}
		return orderBy;
	}
}
