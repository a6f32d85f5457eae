/*
 * Orders contacts by the typeContent string of each contact's getMobilePhone() result, in
 * String.compareTo order.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

class MobileComparator implements Comparator<Contacter> {

	@Override
	public int compare(Contacter object1, Contacter object2) {
		return object1.getMobilePhone().typeContent
				.compareTo(object2.getMobilePhone().typeContent);
	}

}
