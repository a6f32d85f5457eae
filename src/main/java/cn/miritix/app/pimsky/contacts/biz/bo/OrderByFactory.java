/*
 * Maps an AppConstants grouping code to a newly built IOrderBy for that field, creating one new
 * instance per call.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class OrderByFactory {
	public static IOrderBy getOrderBy(int type) {
		IOrderBy orderBy;
		switch (type) {
		case AppConstants.CATEGORY:
			orderBy = new OrderByCategory();
			break;
		case AppConstants.ORGANIZATION:
			orderBy = new OrderByOrganization();
			break;
		case AppConstants.WORKCITY:
			orderBy = new OrderByWorkcity();
			break;
		case AppConstants.LEVEL:
			orderBy = new OrderByLevel();
			break;
		case AppConstants.SCHOOL:
			orderBy = new OrderBySchool();
			break;
		case AppConstants.NATIVESPACE:
			orderBy = new OrderByNativespace();
			break;
		case AppConstants.DEPARTMENT:
			orderBy = new OrderByDepartment();
			break;
		case AppConstants.JOB:
			orderBy = new OrderByJob();
			break;
		// Any code without a case returns null, so callers must check the result before calling
		// orderBy.
		default:
			orderBy = null;
			break;
		}
		return orderBy;
	}
}
