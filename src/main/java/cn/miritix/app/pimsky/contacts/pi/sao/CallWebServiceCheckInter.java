/*
 * Declares the location check-in operations: saving a record with memo, coordinates and photo,
 * querying records by date, day count, region or friend name, and deleting one by infoSeq. In
 * CallWebServiceCheckInterImp each method sends one SOAP operation and returns the reply as text,
 * and saveSignateInfo4String parses that reply to an int.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

public interface CallWebServiceCheckInter {
	/**
	 * 保存定位信息
	 * */
	public int  saveSignateInfo4String(String username,String token,String memoInfo,String privateConfig,
			String longitude,String latitude,String photoStr,int photoStrSize,String isContinueUpload,String isDeleteUncomplete,
			String encodeKey,String isSameFile,String regionArea);
	/**
	 * 获取定位信息
	 * */
	public String getSignateInfo4String(String username,String token,String signateDate,String privateConfig,
			String beginNum,String endNum,String longitude,String latitude,String dimenssion,String radious);
	/**
	 * 根据区域获取定位信息
	 * */
	public String getSignateInfoByRegion(String username,String token,String longitude,String latitude,String dimenssion,
			String radious,String beginNum,String endNum);
	/**
	 * 根据天数获取定位信息
	 * */
	public String getSignateInfoInDays(String username,String token,int days,String privateConfig,String beginNum,String endNum,
			String longitude,String latitude,String dimenssion,String radious);

    /**
     * A lighter save that uses the same server operation as saveSignateInfo4String but sends only
     * seven fields and returns the reply as text.
     */
    public String responseGetCheckIn(String name,String token,String memoInfo,String privateConfig,String longitude,String latitude,
    		String photoStr);
    
    public String responseDelCheck(String infoSeq,String name,String token);
    
    /**
     * Here days is a String, and no paging or location fields are sent.
     */
    public String responseFindCheckByDays(String name,String token,String days);

    /**
     * Uses the same operation as getSignateInfoInDays, with an int day count and paging but no
     * location fields.
     */
    public String responseGetSignateInfoInDays(String name,String token,int days,String privateConfig,String beginNum,String endNum);
    /**
     * @param signaterDate--本次增量日期
     * @param privateConfig--私密设置
     */
    public String responseGetCheckInfo(String name,String token,int signaterDate,String privateConfig,String beginNum,String endNum);
    
    /**
     * Sends the getSignateInfoByName operation with the friend's name and the paging bounds.
     */
    public String responsegetSignateInfoByName(String name,String token,String friendName,String beginNum,String endNum);
}
