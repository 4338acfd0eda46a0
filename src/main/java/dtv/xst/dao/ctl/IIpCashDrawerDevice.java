/*
 * Declares read and write access to the stored settings of a network cash drawer: identity,
 * network addressing, TCP port, beep options and status. Getters and setters do not pair up one to
 * one, so some values can only be read here and others only written.
 */
package dtv.xst.dao.ctl;

import dtv.data2.access.IDataModel;

import java.util.Date;

/**
 * The stored settings of a network cash drawer.
 */
public interface IIpCashDrawerDevice extends IDataModel {

    boolean getBeepLongOpen();

    boolean getBeepOnOpen();

    String getCashDrawerId();

    String getDescription();

    String getDnsHostName();

    String getGateway();

    String getIpAddress();

    String getKup();

    String getMacAddress();

    String getProductName();

    String getSerialNumber();

    String getSubnetMask();

    /**
     * The port comes as a long rather than an int.
     */
    long getTcpPort();

    void setCashDrawerId(String argValue);

    /**
     * No matching getter exists in this interface, as for drawer status, firmware version, KUP
     * update date and the organization and location ids.
     */
    void setDhcp(boolean argValue);

    void setDnsHostName(String argValue);

    void setDrawerStatus(String argValue);

    void setFirmwareVersion(String argValue);

    void setGateway(String argValue);

    void setIpAddress(String argValue);

    void setKup(String argValue);

    void setKupUpdateDate(Date argValue);

    void setMacAddress(String argValue);

    void setOrganizationId(long argValue);

    void setProductName(String argValue);

    void setRetailLocationId(long argValue);

    void setSerialNumber(String argValue);

    void setSubnetMask(String argValue);

    void setTcpPort(long argValue);
}
