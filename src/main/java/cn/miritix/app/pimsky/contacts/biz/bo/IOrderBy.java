/*
 * Splits a list of contacts into an ordered list of contact sublists.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

public interface IOrderBy {
	ArrayList<ArrayList<Contacter>> orderBy(ArrayList<Contacter> contacters);
}
