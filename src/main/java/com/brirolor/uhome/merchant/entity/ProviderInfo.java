/*
 * Reads the logged-in merchant's profile from a SOAP response in one pass at construction and then
 * exposes it read-only. Text fields go through validateValue, so blank or placeholder values
 * become null, while the type and star fields are parsed as numbers. Being Serializable, the whole
 * object can be put into an Intent or Bundle.
 */
package com.brirolor.uhome.merchant.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * 商家信息（登录后返回）
 */
public class ProviderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id; // 商家ID
	private String curSign; // 登录标识
	private String shopName; // 商家名称
	private String fuzeren; // 负责人
	private String mobile; // 手机
	private String tel; // 电话
	private String address; // 地址
	private String prompt; // 商家提示
	private String remark; // 商家简介
	private String picPath; // 商家图片
	private int providerType; // 商家类型
	private float star; // 星级

	public ProviderInfo(SoapObject soapObj) {
		id = validateValue(soapObj.getPropertyAsString("Pro_ID"));
		curSign = validateValue(soapObj.getPropertyAsString("Cur_Sign"));
		shopName = validateValue(soapObj.getPropertyAsString("Pro_Name"));
		fuzeren = validateValue(soapObj.getPropertyAsString("EM_Name"));
		mobile = validateValue(soapObj.getPropertyAsString("EM_Mobile"));
		tel = validateValue(soapObj.getPropertyAsString("Pro_Tel"));
		address = validateValue(soapObj.getPropertyAsString("Pro_Address"));
		prompt = validateValue(soapObj.getPropertyAsString("Pro_Prompt"));
		remark = validateValue(soapObj.getPropertyAsString("Pro_Remark"));
		picPath = validateValue(soapObj.getPropertyAsString("Pro_PicPath"));
		// Unlike the text fields, these two are not filtered, so an empty or non-numeric value
		// throws NumberFormatException out of the constructor.
		providerType = Integer.parseInt(soapObj.getPropertyAsString("Pro_Type"));
		star = Float.parseFloat(soapObj.getPropertyAsString("Pro_Star"));
	}

	public String getId() {return id;}
	public String getCurSign() {return curSign;}
	public String getShopName() {return shopName;}
	public String getFuzeren() {return fuzeren;}
	public String getMobile() {return mobile;}
	public String getTel() {return tel;}
	public String getAddress() {return address;}
	public String getPrompt() {return prompt;}
	public String getRemark() {return remark;}
	public String getPicPath() {return picPath;}
	public int getProviderType() {return providerType;}
	public float getStar() {return star;}

	/**
	 * Maps null, the empty string and the literal text anyType{} to null so that callers test only
	 * one case; any other value comes back unchanged.
	 */
	private String validateValue(String value) {
		if (value == null || "".equals(value) || "anyType{}".equals(value)) {
			value = null;
		}
		return value;
	}
}
