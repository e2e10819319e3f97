package com.brirolor.uhome.merchant.enums;

/**
 * 此类作用：目前只针对商家
 * @Function：页面显示的类型
 */
public enum PageShowType {
    /**
     * Names must stay spelled like the PS_Type strings matched in OrderType.getType(String).
     */
    RecommendMerchandise,   //商家推荐的商品
    OnSellMerchandise,      //商家已经上架商品
    UnOnSellMerchandise,    //商家未上架商品
    UnEnableMerchandise,    //商家处于禁用的商品
    EnableMerchandise,      //商家启用的商品
    NewShopList,            //商家新订单
    InSendShopList,         //商家正在派送的订单
    FinishShopList,         //商家完成的订单
    UnFinishShopList,       //商家未完成的订单
}
