/*
 * Holds one merchant-defined commodity category, an id and a name, filled either through the
 * setters or in one step from a SOAP response object.
 */
package com.brirolor.uhome.merchant.entity;

import org.ksoap2.serialization.SoapObject;

/**
 * 商品分类（商家自定义的商品类型）
 */
public class CommodityCategoriesType {

	private String autoId; // 分类ID
	private String name; // 分类名称

	public CommodityCategoriesType() {super();}

	/**
	 * Copies the MT_AutoID and MT_Name properties as plain strings, with no filtering of empty
	 * values.
	 */
	public CommodityCategoriesType(SoapObject soapObj) {
		autoId = soapObj.getPropertyAsString("MT_AutoID");
		name = soapObj.getPropertyAsString("MT_Name");
	}

	public String getAutoId() {return autoId;}
	public void setAutoId(String autoId) {this.autoId = autoId;}
	public String getName() {return name;}
	public void setName(String name) {this.name = name;}
}
