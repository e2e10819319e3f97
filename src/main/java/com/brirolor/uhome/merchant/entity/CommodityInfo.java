/*
 * Holds one commodity read from a SOAP response, plus two values used only by the UI: a Bitmap and
 * a checked flag. The SOAP constructor reads the M_ properties as text and maps empty and
 * anyType{} values to null through validateValue. It then parses the prices, the on-sale flag and
 * the update time from that text. The remaining members are plain getters and setters over the
 * fields.
 */
package com.brirolor.uhome.merchant.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class CommodityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 物品信息表的ID
     */
    private String autoID; 

    /**
     * 商品名称
     */
    private String name;

    /**
     * 单价
     */
    private float price;

    /**
     * 计量单位
     */
    private String unit;

    /**
     * 商品备注
     */
    private String remark;

    /**
     * 供应商ID
     */
    private String providerID;

    /**
     * 商品类别ID
     */
    private String merchandiseTypeID;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 启用状态
     */
    private String enable;

    /**
     * 图片地址
     */
    private String picPath;

    /**
     * 是否上架
     */
    private int isOnSell;

    /**
     * 初始图片
     */
    private Bitmap b;

    /**
     * 是否选中该商品，只用于UI选中使用
     */
    private boolean isCheck;

    /**
     * 是否库存
     */
    private String IsStroe;

    /**
     * 原价
     */
    private float originalPrice;

    /**
     * 进价
     */
    private float costPrice;

    /**
     * 商品基类
     */
    private String productBaseType;

    /**
     * Returns the IsStroe text as the service sent it, or null, not a boolean, despite the is
     * prefix.
     */
    public String isIsStroe() {
        return IsStroe;
    }

    public void setIsStroe(String isStroe) {
        IsStroe = isStroe;
    }

    /**
     * UI selection state only; the SOAP constructor never sets it, so every new object starts
     * unchecked.
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Never filled from SOAP data, so it stays null until setB is called.
     */
    public Bitmap getB() {
        return b;
    }

    public void setB(Bitmap b) {
        this.b = b;
    }

    public CommodityInfo() {
        super();
    }

    /**
     * Nothing here is caught, so any missing or malformed number or date ends construction with an
     * exception and no object; callers must handle the declared Exception.
     */
    public CommodityInfo(SoapObject soapObj) throws Exception {
        super();

        this.autoID = this.validateValue(soapObj.getPropertyAsString("M_AutoID"));
        this.name = this.validateValue(soapObj.getPropertyAsString("M_Name"));
        // Float.parseFloat throws NullPointerException on null, so an empty or anyType{} price
        // aborts the build; "12.5" gives 12.5f.
        this.price = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("M_Price")));
        this.unit = this.validateValue(soapObj.getPropertyAsString("M_Unit"));
        this.remark = this.validateValue(soapObj.getPropertyAsString("M_Remark"));
        this.providerID = this.validateValue(soapObj.getPropertyAsString("M_ProviderID"));
        this.merchandiseTypeID = this.validateValue(soapObj.getPropertyAsString("M_MerchandiseTypeID"));
        // M_UpdateTime
        String dataStr = this.validateValue(soapObj.getProperty("M_UpdateTime").toString());
        // The pattern has no zone, so the device's default zone applies; a null dataStr throws
        // NullPointerException and bad text throws ParseException.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        this.updateTime = formatDate.parse(dataStr);
        this.enable = this.validateValue(soapObj.getPropertyAsString("M_Enable"));
        // Parsed without validateValue, so empty or anyType{} text throws NumberFormatException;
        // "1" gives isOnSell 1.
        this.isOnSell = Integer.parseInt(soapObj.getPropertyAsString("M_IsOnSell"));
        this.picPath = this.validateValue(soapObj.getPropertyAsString("M_Base64PicPath"));
        this.IsStroe = this.validateValue(soapObj.getPropertyAsString("M_IsStroe"));
        this.originalPrice = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("M_OriginalPrice")));
        // Same rule as price: an empty cost price throws instead of defaulting to 0.
        this.costPrice = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("M_Cost_Price")));
        this.productBaseType = this.validateValue(soapObj.getPropertyAsString("M_ProductBaseType"));
    }

    public String getAutoID() {
        return autoID;
    }

    public void setAutoID(String autoID) {
        this.autoID = autoID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public String getMerchandiseTypeID() {
        return merchandiseTypeID;
    }

    public void setMerchandiseTypeID(String merchandiseTypeID) {
        this.merchandiseTypeID = merchandiseTypeID;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns the enable text as sent, or null, not a boolean.
     */
    public String isEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public int getIsOnSell() {
        return isOnSell;
    }

    public void setIsOnSell(int isOnSell) {
        this.isOnSell = isOnSell;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public float getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(float costPrice) {
        this.costPrice = costPrice;
    }

    public String getProductBaseType() {
        return productBaseType;
    }

    public void setProductBaseType(String productBaseType) {
        this.productBaseType = productBaseType;
    }

    /**
     * 验证value不为null
     * 
     * @param str
     * @return
     */
    private String validateValue(String str) {
        // The anyType{} match is case-sensitive here, unlike validateStr in
        // BusinessCategoriesType, so other casings pass through as text.
        if (str == null || "".equals(str) || "anyType{}".equals(str)) {
            return null;
        }
        return str;
    }
}
