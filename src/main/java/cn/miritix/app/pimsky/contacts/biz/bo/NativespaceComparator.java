/*
 * Orders contacts by mNativespace in String.compareTo order; a null value in either contact throws
 * NullPointerException.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

class NativespaceComparator implements Comparator<Contacter> {
	
	@Override
	public int compare(Contacter object1, Contacter object2) {
		return object1.mNativespace.compareTo(object2.mNativespace);
	}

}
