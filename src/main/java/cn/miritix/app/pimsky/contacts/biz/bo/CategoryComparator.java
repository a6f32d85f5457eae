/*
 * Reports every pair of contacts as equal, so a stable sort leaves their order unchanged.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

class CategoryComparator implements Comparator<Contacter> {
    @Override
    public int compare(Contacter lhs, Contacter rhs) {
        return 0;
    }

}
