/*
 * Supplies the category grouping for OrderByFactory; orderBy ignores its input and returns a new,
 * empty list of groups.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

class OrderByCategory implements IOrderBy {

	@Override
	public ArrayList<ArrayList<Contacter>> orderBy(ArrayList<Contacter> contacts) {
		ArrayList<ArrayList<Contacter>> result = new ArrayList<ArrayList<Contacter>>();

		return result;
	}

}
