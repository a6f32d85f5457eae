/*
 * Holds a stranger's name and status strings behind plain getters and setters, with no checks on
 * either value.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class StrangerInfo {

	private String strangerName;
	private String strangerStatus;

	/**
	 * @return the strangerName
	 */
	public String getStrangerName() {
		return strangerName;
	}

	/**
	 * @param strangerName
	 *            the strangerName to set
	 */
	public void setStrangerName(String strangerName) {
		this.strangerName = strangerName;
	}

	/**
	 * @return the strangerStatus
	 */
	public String getStrangerStatus() {
		return strangerStatus;
	}

	/**
	 * @param strangerStatus
	 *            the strangerStatus to set
	 */
	public void setStrangerStatus(String strangerStatus) {
		this.strangerStatus = strangerStatus;
	}

	public StrangerInfo(String strangerName, String strangerStatus) {
		super();
		this.strangerName = strangerName;
		this.strangerStatus = strangerStatus;
	}

	/**
	 * Leaves both fields null until the setters run.
	 */
	public StrangerInfo() {

	}

	/**
	 * Produces debug text; name a with no status gives StrangerInfo [strangerName=a,
	 * strangerStatus=null].
	 */
	@Override
	public String toString() {
		return "StrangerInfo [strangerName=" + strangerName
				+ ", strangerStatus=" + strangerStatus + "]";
	}

}
