package cn.miritix.app.pimsky.contacts.biz.bo;

/**
 * A friend relation as the server sends it: the friend's name and a note.
 */
public class ReciveInfo {

	private String friend;
	private String note;

	public String getFriend() {
		return friend;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
