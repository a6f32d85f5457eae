/*
 * A filter-word entry; the constructor marks it enabled with is_enable 1 and sets date to the
 * current time in milliseconds.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class FilterWords {
	
	public long id;
	public String words;
	public int is_service;
	public int is_enable;
	public long date;
	
	public FilterWords(long id,String words,int is_service){
		
		this.id = id;
		this.words = words;
		this.is_service = is_service;
		this.is_enable = 1;
		this.date = System.currentTimeMillis();
	}

}
