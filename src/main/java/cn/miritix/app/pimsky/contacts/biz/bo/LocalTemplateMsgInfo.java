package cn.miritix.app.pimsky.contacts.biz.bo;

public class LocalTemplateMsgInfo {
	
	public static final int TYPE_SYS = 0;  // 系统范本
	public static final int TYPE_FAVORITE = 1;   // 收藏的范本
	
	public int resID;
	public int type;
	public int count;
	public String title;
	public String author;
	public String[] categoryNames;
	public String[] fileNames;
	
	public LocalTemplateMsgInfo() {		
	}
	
	public LocalTemplateMsgInfo(int resId, int type, int count, 
			String author, String title, String[] categoryNames, 
			String[] fileNames) {
		this.resID = resId;
		this.type = type;
		this.count = count;
		this.author = author;
		this.title = title;
		this.categoryNames = categoryNames;
		this.fileNames = fileNames;
	}
	
	
	/**
	 * Fields are joined by '>' and list items by '"'. A '>' in the author, the title or in an item becomes
	 * &gt;, and a '"' in an item becomes &quot;, so neither splits anything when read back. A null
	 * list is written as the text null. resID is not written. Example: type 0, count 3, author a,
	 * title x>y, categories {c1, c2}, no file names gives 0>3>a>x&gt;y>c1"c2>null.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String tmpTitle = title.replaceAll(">", "&gt;");
		StringBuffer tmpCategorys = null;
		StringBuffer tmpFilenames = null;
		if ( categoryNames != null && categoryNames.length > 0) {
			for (String category : categoryNames) {
				category = category.replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
				if ( tmpCategorys == null) {
					tmpCategorys = new StringBuffer();
					tmpCategorys.append(category);
				} else {
					tmpCategorys.append("\"").append(category);
				}
			}
		}

		if ( fileNames != null && fileNames.length > 0) {
			for (String filename : fileNames) {
				filename = filename.replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
				if ( tmpFilenames == null) {
					tmpFilenames = new StringBuffer();
					tmpFilenames.append(filename);
				} else {
					tmpFilenames.append("\"").append(filename);
				}
			}
		}

		sb.append(type).append(">").append(count).append(">")
		.append(author == null ? null : author.replaceAll(">", "&gt;")).append(">").append(tmpTitle).append(">")
		.append(tmpCategorys).append(">").append(tmpFilenames);
		
		return sb.toString();
	}
	
	
	/**
	 * Reads the format written by toString. resID is left at 0.
	 */
	public static LocalTemplateMsgInfo getObject(String objStr) {
		String[] item = objStr.split(">");
		int len = item.length;
		for (int i = 0; i < len; i++) {
			item[i] = item[i].replaceAll("&gt;", ">");
		}
		// The split on '"' runs before &quot; is turned back into a quote, so a quote inside an
		// item never splits it.
		String[] categorys = item[4].split("\"");
		String[] filenames = item[5].split("\"");
		len = categorys.length;
		for (int i = 0; i < len; i++) {
			// toString writes a null list as the text null, so an item equal to that text makes
			// the whole list null.
			if ("null".equals(categorys[i])) {
				categorys = null;
				break;
			}
			categorys[i] = categorys[i].replaceAll("&quot;", "\"");
		}
		
		len = filenames.length;
		for (int i = 0; i < len; i++) {
			if ("null".equals(filenames[i])) {
				filenames = null;
				break;
			}
			filenames[i] = filenames[i].replaceAll("&quot;", "\"");
		}
		LocalTemplateMsgInfo obj = new LocalTemplateMsgInfo();
		// Integer.valueOf throws NumberFormatException if the first two fields are not numbers.
		obj.type = Integer.valueOf(item[0]);
		obj.count = Integer.valueOf(item[1]);
		obj.author = item[2];
		obj.title = item[3];
		obj.categoryNames = categorys;
		obj.fileNames = filenames;
		return obj;
	}
}
