/*
 * Models one category node read from a SOAP response, with a parent id, sort order, name, remark,
 * time and a child flag. The SOAP constructor passes each named property through validateStr,
 * which turns empty and anyType{} values into null. It then parses the sort order, date and child
 * flag from that text.
 */
package com.brirolor.uhome.merchant.entity;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/** 
 *  商圈类别
 */
public class BusinessCategoriesType implements Serializable {
	
	private static final long serialVersionUID = 6099745326697355246L;
	
	/**
	 *  ID
	 */
	private String autoID;
		
	/**
	 *    父ID
	 */
	private String parentID;
		
	/**
	 *    排序ID 
	 */
	private int sortID;
	
	/**
	 *    品类名称 
	 */
	private String name;
	
	/**
	 *    商品分类备注 
	 */
	private String remark;
	
	/**
	 *    创建时间 
	 */
	private Date createTime;
	
	/**
	 *    是否有子节点
	 */
	private int isHasSon;
	
	
	public BusinessCategoriesType() {super();}
	
	public BusinessCategoriesType(SoapObject soapObject){
		// A null response is rejected at once; each property read below also calls toString on its
		// value, so every named property is expected to be present.
		if(soapObject == null){
			throw new NullPointerException("soapObject对象为空!");
		}
		this.autoID = validateStr(soapObject.getProperty("PBT_AutoID").toString());   //品类ID
		this.parentID = validateStr(soapObject.getProperty("PBT_ParentID").toString());//父ID
		// validateStr returns null for empty or anyType{} text, and Integer.valueOf(null) throws
		// NumberFormatException, so a missing sort order aborts construction; "3" gives sortID 3.
		this.sortID = Integer.valueOf(validateStr(soapObject.getProperty("PBT_SortID").toString()));	//排序ID
		this.name = validateStr(soapObject.getProperty("PBT_Name").toString());//品类名称
		this.remark = validateStr(soapObject.getProperty("PBT_Remark").toString());//备注
		//时间
		String dataStr = validateStr(soapObject.getProperty("PBT_LastTime").toString());
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // Bad text is only logged and leaves createTime null, but a null dataStr makes parse
            // throw NullPointerException, which this catch does not handle.
            createTime = formatDate.parse(dataStr); // 创建时间
        } catch (ParseException e) {
            Log.e("CommodityCategoriesType", "服务器返回时间格式错误\n" + e.toString());
        }
        
        //是否有子节点
        String isHasSons = validateStr(soapObject.getProperty("PBT_IsHasSon").toString());
	    // A missing child flag is skipped and leaves isHasSon at 0.
	    if(isHasSons != null){
	        this.isHasSon = Integer.parseInt(isHasSons);
	    }
	}

	public String getAutoID() {return autoID;}
	public void setAutoID(String autoID) {this.autoID = autoID;}
	public String getParentID() {return parentID;}
	public void setParentID(String parentID) {this.parentID = parentID;}
	public int getSortID() {return sortID;}
	public void setSortID(int sortID) {this.sortID = sortID;}
	public String getName() {return name;}
	public void setName(String name) {this.name = name;}
	public String getRemark() {return remark;}
	public void setRemark(String remark) {this.remark = remark;}
	public Date getCreateTime() {return createTime;}
	public void setCreateTime(Date createTime) {this.createTime = createTime;}
	public int getIsHasSon() {return isHasSon;}
	public void setIsHasSon(int isHasSon) {this.isHasSon = isHasSon;}
	public String validateStr(String str) {
		if (str == null || "".equals(str) || (str.equalsIgnoreCase("anyType{}"))) {
            return null;
        } else {
            return str;
        }
	}
	
	
}
