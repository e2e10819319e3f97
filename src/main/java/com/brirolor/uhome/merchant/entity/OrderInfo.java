/*
 * Holds one shop order (merchant and customer contact details, amounts, time, state and remark).
 * It is built either from a SOAP result object by the second constructor, or through setters after
 * the no-arg constructor. The SOAP constructor reads the order number, merchant ID, time and state
 * outside any try block, so a failure there aborts construction. Every other field is read in its
 * own try block, so a failure there only leaves that field's default. Equality and hashing depend
 * only on the order number.
 */
package com.brirolor.uhome.merchant.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class OrderInfo implements Serializable{
	private static final long serialVersionUID = -2760126075969178358L;
	private String orderId = "";
	private String providerID = "";//商家ID
	private String pName = "";
	private String pTel = "";
	private String pAddr = "";
	private String clientID = "";///顾客ID
	private String cName = "";
	private String cTel = "";
	private String cAddr = "";
	private float oldAllMoney = 0F;
	private float allDiscount = 0F;///总的优惠
	private float aDMoney = 0F;//最终金额	
	/**
	 * Stays null after the no-arg constructor until setDateTime is called.
	 */
	private Date dateTime;
	private int state;//状态
	private String remark = "";
	
	public OrderInfo(){
	}
	public OrderInfo(SoapObject soapObj) throws Exception {
		// Rejects a null source before any property is read.
		if(soapObj == null) throw new RuntimeException("SoapObj is null");
		// validateValue turns an empty string or "anyType{}" into null, so these String fields can
		// end up null rather than their "" defaults.
		orderId = validateValue(soapObj.getPropertyAsString("ShopListNO"));
		providerID = validateValue(soapObj.getPropertyAsString("SL_ProviderID"));
		try {
			// Each optional field has its own try block, so one missing or malformed property does
			// not stop the fields after it.
			pName = validateValue(soapObj.getPropertyAsString("SL_PName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			pTel = validateValue(soapObj.getPropertyAsString("SL_PTel"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			pAddr = validateValue(soapObj.getPropertyAsString("SL_PAddr"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			clientID = validateValue(soapObj.getPropertyAsString("SL_ClientID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			cName = validateValue(soapObj.getPropertyAsString("SL_CName"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			cTel = validateValue(soapObj.getPropertyAsString("SL_CTel"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			cAddr = validateValue(soapObj.getPropertyAsString("SL_CAddr"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Amounts skip validateValue, so an empty or "anyType{}" value makes parseFloat throw;
			// the exception is caught and the amount stays 0F.
			oldAllMoney = Float.parseFloat(soapObj.getPropertyAsString("SL_OldAllMoney"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			allDiscount = Float.parseFloat(soapObj.getPropertyAsString("SL_AllDiscount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			aDMoney = Float.parseFloat(soapObj.getPropertyAsString("SL_ADMoney"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Date and state are unguarded: a missing value, text not matching the pattern, or a
		// non-integer state ends the constructor with an exception.
		String dataStr = validateValue(soapObj.getProperty("SL_DateTime").toString());
		// The pattern has a literal T and no zone, so the text is read in the default time zone;
		// DateFormat.parse ignores text after the seconds.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		dateTime = format.parse(dataStr);
		state = Integer.parseInt(soapObj.getPropertyAsString("SL_State"));
		try {
			remark = validateValue(soapObj.getPropertyAsString("SL_Remark"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getProviderID() {
		return providerID;
	}
	public void setProviderID(String providerID) {
		this.providerID = providerID;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public String getpTel() {
		return pTel;
	}
	public void setpTel(String pTel) {
		this.pTel = pTel;
	}
	public String getpAddr() {
		return pAddr;
	}
	public void setpAddr(String pAddr) {
		this.pAddr = pAddr;
	}
	public String getClientID() {
		return clientID;
	}
	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getcTel() {
		return cTel;
	}
	public void setcTel(String cTel) {
		this.cTel = cTel;
	}
	public String getcAddr() {
		return cAddr;
	}
	public void setcAddr(String cAddr) {
		this.cAddr = cAddr;
	}
	
	public float getOldAllMoney() {
		return oldAllMoney;
	}
	public void setOldAllMoney(float oldAllMoney) {
		this.oldAllMoney = oldAllMoney;
	}
	public float getAllDiscount() {
		return allDiscount;
	}
	public void setAllDiscount(float allDiscount) {
		this.allDiscount = allDiscount;
	}
	public float getaDMoney() {
		return aDMoney;
	}
	public void setaDMoney(float aDMoney) {
		this.aDMoney = aDMoney;
	}
	public Date getDateTime() {
		return dateTime;
	}
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	public String getRemark() {
		// Null becomes "" and every newline is removed on read, so "a\nb" is returned as "ab"; the
		// stored value is unchanged.
		return remark == null ? "" : remark.replaceAll("\n", "");
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	@Override
	public String toString() {
		return "OrderInfo [orderId=" + orderId + ", providerID=" + providerID
				+ ", pName=" + pName + ", pTel=" + pTel + ", pAddr=" + pAddr
				+ ", clientID=" + clientID + ", cName=" + cName + ", cTel="
				+ cTel + ", cAddr=" + cAddr + ", oldAllMoney=" + oldAllMoney
				+ ", allDiscount=" + allDiscount + ", aDMoney=" + aDMoney
				+ ", dateTime=" + dateTime + ", state=" + state + ", remark="
				+ remark + "]";
	}
	/**
	 * Two orders are equal when their order numbers match, whatever the other fields hold; any
	 * other object is compared by Object identity.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result ;
		if(o==null || !(o instanceof OrderInfo)){
			result = super.equals(o);
		}else{
			OrderInfo order = (OrderInfo)o;
			result = this.orderId == null ? order.orderId == null : this.orderId.equals(order.orderId);
		}
		return result;
	}
	@Override
	public int hashCode() {
		// Uses only the order number, matching equals; a null number hashes to 0.
		return orderId == null ? 0 : orderId.hashCode();
	}
    /**
     * 验证值：空串或 anyType{} 视为 null
     */
    private String validateValue(String value){
        if(value == null || "".equals(value) ||  "anyType{}".equals(value)){
            value = null;
        }
        return value;
    }
}
