package com.brirolor.uhome.merchant.entity;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * 商品信息
 */
public class Commodity implements Serializable{

    /**
     * Must stay unchanged for previously serialized instances to read back.
     */
    private static final long serialVersionUID = 8700344106980041381L;

    /**
     * 台账ID号
     */
    private String orderNO;

    /**
     * 物品信息表
     */
    private int itemId;

    /**
     * 商品编号
     */
    private String goodsID;

    /**
     * 商品名称
     */
    private String name;

    /**
     * 规格型号
     */
    private String describe;

    /**
     * 积分数量
     */
    private float goldNumber;

    /**
     * 兑换金额
     */
    private float dNumber;

    /**
     * 单位原价
     */
    private float oldPrice;

    /**
     * 单位折扣
     */
    private float discount;

    /**
     * 单位折价
     */
    private float dPrice;

    /**
     * 计量单位
     */
    private String uint;

    /**
     * 商品现价
     */
    private float dMoney;

    /**
     * 备注
     */
    private String remark;

    /**
     * 商品下的图片
     */
    private String picPath;

    /**
     * Leaves strings null and numbers 0 until they are set through the setters.
     */
    public Commodity() {
        super();
    }

    /**
     * 将soapobj数据填充对应的属性中
     *
     * @param soapObj
     */
    public Commodity(SoapObject soapObj) {
        // soapObj must not be null. Each string field is normalised by validateValue, so empty and
        // anyType{} become null.
        this.orderNO = validateValue(soapObj.getPropertyAsString("SD_ShopListNO"));
        // SD_Item must hold a decimal integer; a null after validateValue makes parseInt throw
        // NumberFormatException.
        this.itemId = Integer.parseInt(validateValue(soapObj.getPropertyAsString("SD_Item")));
        this.goodsID = validateValue(soapObj.getPropertyAsString("SD_goodsID"));
        this.name = validateValue(soapObj.getPropertyAsString("SD_gName"));
        this.describe = validateValue(soapObj.getPropertyAsString("SD_gStyle"));
        // These float fields are required: parseFloat on null throws NullPointerException, and
        // non-numeric text throws NumberFormatException.
        this.goldNumber = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("SD_goldNumber")));
        this.dNumber = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("SD_gDNumber")));
        this.oldPrice = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("SD_gOldPrice")));
        this.discount = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("SD_gDiscount")));
        this.dPrice = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("SD_gDPrice")));
        this.uint = this.validateValue(soapObj.getPropertyAsString("SD_gUint"));
        this.dMoney = Float.parseFloat(this.validateValue(soapObj.getPropertyAsString("SD_gDMoney")));
        this.remark = this.validateValue(soapObj.getPropertyAsString("SD_Remark"));
        // picPath keeps whatever text SD_M_Base64PicPath holds; no decoding happens here.
        this.picPath = this.validateValue(soapObj.getPropertyAsString("SD_M_Base64PicPath"));
    }

    /**
     * 获取 台账ID号的值
     *
     * @return 台账ID号
     */
    public String getOrderNO() {
        return orderNO;
    }

    /**
     * 设置台账ID号的值
     *
     * @param orderNO 台账ID号
     */
    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    /**
     * 获取 物品信息表的值
     *
     * @return 物品信息表
     */
    public int getItemId() {
        return itemId;
    }

    /**
     * 设置物品信息表的值
     *
     * @param itemId 物品信息表
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    /**
     * 获取 商品编号的值
     *
     * @return 商品编号
     */
    public String getGoodsID() {
        return goodsID;
    }

    /**
     * 设置商品编号的值
     *
     * @param goodsID 商品编号
     */
    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    /**
     * 获取 商品名称的值
     *
     * @return 商品名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置商品名称的值
     *
     * @param name 商品名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取 规格型号的值
     *
     * @return 规格型号
     */
    public String getDescribe() {
        return describe;
    }

    /**
     * 设置规格型号的值
     *
     * @param describe 规格型号
     */
    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * 获取 积分数量的值
     *
     * @return 积分数量
     */
    public float getGoldNumber() {
        return goldNumber;
    }

    /**
     * 设置积分数量的值
     *
     * @param goldNumber 积分数量
     */
    public void setGoldNumber(float goldNumber) {
        this.goldNumber = goldNumber;
    }

    /**
     * 获取 兑换金额的值
     *
     * @return 兑换金额
     */
    public float getdNumber() {
        return dNumber;
    }

    /**
     * 设置兑换金额的值
     *
     * @param dNumber 兑换金额
     */
    public void setdNumber(float dNumber) {
        this.dNumber = dNumber;
    }

    /**
     * 获取 单位原价的值
     *
     * @return 单位原价
     */
    public float getOldPrice() {
        return oldPrice;
    }

    /**
     * 设置单位原价的值
     *
     * @param oldPrice 单位原价
     */
    public void setOldPrice(float oldPrice) {
        this.oldPrice = oldPrice;
    }

    /**
     * 获取 单位折扣的值
     *
     * @return 单位折扣
     */
    public float getDiscount() {
        return discount;
    }

    /**
     * 设置单位折扣的值
     *
     * @param discount 单位折扣
     */
    public void setDiscount(float discount) {
        this.discount = discount;
    }

    /**
     * 获取 单位折价的值
     *
     * @return 单位折价
     */
    public float getdPrice() {
        return dPrice;
    }

    /**
     * 设置单位折价的值
     *
     * @param dPrice 单位折价
     */
    public void setdPrice(float dPrice) {
        this.dPrice = dPrice;
    }

    /**
     * 获取 计量单位的值
     *
     * @return 计量单位
     */
    public String getUint() {
        return uint;
    }

    /**
     * 设置计量单位的值
     *
     * @param uint 计量单位
     */
    public void setUint(String uint) {
        this.uint = uint;
    }

    /**
     * 获取 商品现价的值
     *
     * @return 商品现价
     */
    public float getdMoney() {
        return dMoney;
    }

    /**
     * 设置商品现价的值
     *
     * @param dMoney 商品现价
     */
    public void setdMoney(float dMoney) {
        this.dMoney = dMoney;
    }

    /**
     * 获取 备注的值
     *
     * @return 备注
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置备注的值
     *
     * @param remark 备注
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 获取 商品下的图片的值
     *
     * @return 商品下的图片
     */
    public String getPicPath() {
        return picPath;
    }

    /**
     * 设置商品下的图片的值
     *
     * @param picPath 商品下的图片
     */
    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    /**
     * Equality rests on itemId alone, so two lines for the same item with different prices or
     * remarks compare equal. The instanceof test already excludes null.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && (o instanceof Commodity)) {
            Commodity c = (Commodity) o;
            if (itemId == c.itemId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return itemId;
    }

    /**
     * 验证value不为null
     *
     * @param str
     * @return
     */
    private String validateValue(String str) {
        // Exact, case-sensitive match on anyType{}.
        if (str == null || "".equals(str) || "anyType{}".equals(str)) {
            return null;
        }
        return str;
    }
}
