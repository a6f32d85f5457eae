package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

public class ComparatorFactory {

    // type 选择排序字段，co 选择同一字段的两种比较器之一
    public static Comparator<Contacter> getComparator(int type, int co) {
        Comparator<Contacter> mComparator = null;
        switch (type) {
            case 9:
            	if (co == 0) {
            		mComparator = new ContactComparator();
            	} else {
            		mComparator = new Contact2Comparatorr();
            	}
                break;
            case 0:
                mComparator = new CategoryComparator();
                break;
            case 11:
                mComparator = new MobileComparator();
                break;
            case 2:
                mComparator = new WorkCityComparator();
                break;
            case 4:
                mComparator = new SchoolComparator();
                break;
            case 5:
                mComparator = new NativespaceComparator();
                break;
            case 3:
                mComparator = new ContactLevelComparator();
                break;
            case 6:
                mComparator = new DepartmentComparator();
                break;
            case 7:
                mComparator = new JobComparator();
                break;
            case 1:
            	mComparator = new OrganizationComparator();
                break;
            case 10:
            	if (co == 0) {
            		mComparator = new ContactTimesComparator();
            	} else if (co == 1) {
            		mComparator = new ContactTimes2Comparator();
            	} else {
            		mComparator = new ContactLevelComparator();
            	}

                break;
            case 13:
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
