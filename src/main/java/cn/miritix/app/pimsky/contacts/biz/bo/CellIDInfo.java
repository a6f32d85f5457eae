/*
 * Plain holder for a cell identity: cell id, area code, country and network codes, radio type.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class CellIDInfo {
    public int cellId;

    public int locationAreaCode;

    public String mobileCountryCode;

    public String mobileNetworkCode;

    public String radioType;
}
