/*
 * Maps a sort-field code from AppConstants and a variant selector co to a Contacter comparator,
 * and creates a new instance on each call.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

public class ComparatorFactory {

    // type 选择排序字段，co 选择同一字段的两种比较器之一
    public static Comparator<Contacter> getComparator(int type, int co) {
        // Stays null for an unmatched type, and for LASTTIMECONTACT when co is neither 0 nor 1, so
        // callers receive null in those cases.
        Comparator<Contacter> mComparator = null;
        switch (type) {
            case AppConstants.CONTACT:
            	// co 0 gives ascending pinyin order; any other value gives the reversed
            	// comparator.
            	if (co == 0) {
            		mComparator = new ContactComparator();
            	} else {
            		mComparator = new Contact2Comparatorr();
            	}
                break;
            case AppConstants.CATEGORY:
                // CategoryComparator treats every pair as equal.
                mComparator = new CategoryComparator();
                break;
            case AppConstants.MOBILEPHONE:
                mComparator = new MobileComparator();
                break;
            case AppConstants.WORKCITY:
                mComparator = new WorkCityComparator();
                break;
            case AppConstants.SCHOOL:
                mComparator = new SchoolComparator();
                break;
            case AppConstants.NATIVESPACE:
                mComparator = new NativespaceComparator();
                break;
            case AppConstants.LEVEL:
                mComparator = new ContactLevelComparator();
                break;
            case AppConstants.DEPARTMENT:
                mComparator = new DepartmentComparator();
                break;
            case AppConstants.JOB:
                mComparator = new JobComparator();
                break;
            case AppConstants.ORGANIZATION:
            	mComparator = new OrganizationComparator();
                break;
            case AppConstants.TIMESCONTACT:
            	// co 0 ranks by contact count from high to low, co 1 from low to high, and any
            	// other value falls back to the level comparator.
            	if (co == 0) {
            		mComparator = new ContactTimesComparator();
            	} else if (co == 1) {
            		mComparator = new ContactTimes2Comparator();
            	} else {
            		mComparator = new ContactLevelComparator();
            	}

                break;
            case AppConstants.LASTTIMECONTACT:
            	if (co == 0) {
            		mComparator = new LasttimeComparator();
            	} else if (co == 1) {
            		mComparator = new Lasttime2Comparator();
            	}
                 
                break;
            default:
                break;
        }
        return mComparator;
    }
}
