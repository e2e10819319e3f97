/*
 * Describes one order or merchandise category as a display name, the PageShowType it maps to, and
 * an item count. All three values are read from a SOAP result object by the only constructor. A
 * private lookup translates the type string into the enum.
 */
package com.brirolor.uhome.merchant.entity;

import com.brirolor.uhome.merchant.enums.PageShowType;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * 此类作用：订单分类
 */
public class OrderType implements Serializable {

    private static final long serialVersionUID = -7204833271207623283L;
    private String name;
    private PageShowType type;
    private int count;
    
    public OrderType(SoapObject soapObj) throws Exception{
        // A null object fails with NullPointerException before any property is read.
        if(soapObj == null) throw new NullPointerException("SoapObject is null!");
        this.name  = soapObj.getPropertyAsString("PS_Name");
        // An unrecognised PS_Type string gives a null type rather than an exception.
        this.type  = getType(soapObj.getPropertyAsString("PS_Type"));
        // PS_Number must be an integer string, or NumberFormatException aborts construction.
        this.count = Integer.parseInt(soapObj.getPropertyAsString("PS_Number"));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PageShowType getType() {
        return type;
    }

    public void setType(PageShowType type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "OrderType [name=" + name + ", type=" + type + ", count="
                + count + "]";
    }
    
    
    
    /**
     * Matches the constant names exactly and case-sensitively: "NewShopList" gives
     * PageShowType.NewShopList, while "newshoplist" or null gives null.
     */
    private PageShowType getType(String typeName){
        PageShowType type = null;
        if("RecommendMerchandise".equals(typeName)){
            type = PageShowType.RecommendMerchandise;
        }else if("OnSellMerchandise".equals(typeName)){
            type = PageShowType.OnSellMerchandise;
        }else if("UnOnSellMerchandise".equals(typeName)){
            type = PageShowType.UnOnSellMerchandise;
        }else if("UnEnableMerchandise".equals(typeName)){
            type = PageShowType.UnEnableMerchandise;
        }else if("EnableMerchandise".equals(typeName)){
            type = PageShowType.EnableMerchandise;
        }else if("NewShopList".equals(typeName)){
            type = PageShowType.NewShopList;
        }else if("InSendShopList".equals(typeName)){
            type = PageShowType.InSendShopList;
        }else if("FinishShopList".equals(typeName)){
            type = PageShowType.FinishShopList;
        }else if("UnFinishShopList".equals(typeName)){
            type = PageShowType.UnFinishShopList;
        }
        return type;
    }
}
