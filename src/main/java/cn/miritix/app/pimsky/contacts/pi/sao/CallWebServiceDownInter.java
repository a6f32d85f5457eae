/*
 * Declares calls that fetch a check-in record by infoSeq, save its image, and request a user's
 * audit code.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

public interface CallWebServiceDownInter {

	public String getSignateInfoByInfoSeq(String username,String token,String infoSeq,String isContinueDownload,
			String isDeleteUncomplete,String encodeKey,int downloadBufferSize);
	
	public String getAuditCode(String userName);
	
	public String testDownloadInfo(String name,String toke,String infoSeq);
}
