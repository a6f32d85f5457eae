/*
 * Orders contacts by their organization's mName in String.compareTo order, which is case-sensitive
 * and compares by char value.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

class OrganizationComparator implements Comparator<Contacter> {

	@Override
	public int compare(Contacter object1, Contacter object2) {
		return object1.getOrganization().mName
				.compareTo(object2.getOrganization().mName);
	}

}
