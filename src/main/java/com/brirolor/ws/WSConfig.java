/*
 * Constants for a SOAP web service: its host, its XML namespace, its path and the names of its
 * remote methods. WSHelper.callWebService appends the method name to the namespace to form the
 * SOAPAction. It also uses the method name as the request element, so each value must match the
 * server's method name exactly.
 */
package com.brirolor.ws;

/**
 * <p>Description: 接口使用常量
 * @note 与ws关联的常量（命名空间、服务名称、接口方法）
 */
public interface WSConfig {


    /**
     * ============================================================    
     * web service接口地址   
     * ============================================================
     */
    public static final String DEFAULT_DOMAIN = "www.service.example";
    public static final String NAMESPACE = "http://www.service.example/";
    /**
     * Only a path; it needs a scheme and host in front of it before it can serve as the url of a
     * WSParams.
     */
    public static final String WS_PATH ="/WebService/UHomeMobileAppService.asmx";


    /**
     * Interface fields are implicitly public static final, so these work as plain string
     * constants.
     */
    public static final String METHOD_NAME_GET_AD =   //获取广告
            "GetAdByProID";

    /**
     * The value is the remote method name, which need not match the constant's name.
     */
    public static final String METHOD_NAME_LOGIN =   //登陆
            "ProviderLogin";

    public static final String METHOD_NAME_CHANGE_PASSWORD =   //修改管理员密码
            "ProviderChangePassword";

    public static final String METHOD_NAME_GET_QUEUENEWS =   //获取排队信息
            "ProviderGetQueueNews";

    public static final String METHOD_NAME_UPLOAD_PIC =   //上传图片
            "ProviderUploadPic";

    public static final String METHOD_NAME_CHANGE_PROVDER_INFO =   //修改商家信息
            "ProviderChangeProvderInfo";

    /**
     * The _JoinMType variants are separate server methods from the plain list methods further
     * below.
     */
    public static final String METHOD_NAME_GET_ISONSELL_JOINMTYPE =   //获取商品或套系列表By MType
            "ProviderGetIsOnSellMerchandise_JoinMType";

    public static final String METHOD_NAME_GET_ISENABLE_JOINMTYPE =   //获取下架商品列表By MType
            "ProviderGetIsEnableMerchandise_JoinMType";

    public static final String METHOD_NAME_GET_RECOMMEND_JOINMTYPE =   //获取套系列表By MType
            "ProviderGetRecommendMerchandise_JoinMType";

    public static final String METHOD_NAME_GET_PRODUCTBASETYPE =   //获取一级分类
            "ProviderGetParentProductBaseType";

    public static final String METHOD_NAME_GET_PRODUCTBASETYPEBYPARENTID =   //获取分类列表ByparentID
            "ProviderGetProductBaseTypeByParentID";

    public static final String METHOD_NAME_GET_PRODUCTBASETYPEBYAUTOID =   //通过AutoID获取分类
            "ProviderGetProductBaseTypeByAutoID";


    /**
     * The constants from here on mostly come in pairs. One method returns a count or page data,
     * and its partner returns the items themselves.
     */
    public static final String METHOD_NAME_PROVIDER_GET_MERPAGESHOW =     //获取商家订单总数接口
            "ProviderGetMerPageShow";

    /**
     * Count of on-sale items, paired with METHOD_NAME_PROVIDER_GET_ISONSELL.
     */
    public static final String METHOD_NAME_PROVIDER_GET_ISONSELL_NUM =    //获取上架商品个数接口
            "ProviderGetIsOnSellMerchandiseNum";

    public static final String METHOD_NAME_PROVIDER_GET_ISONSELL =        //获取上架商品接口
            "ProviderGetIsOnSellMerchandise";

    /**
     * Count of delisted items, paired with METHOD_NAME_PROVIDER_GET_ISENABLE.
     */
    public static final String METHOD_NAME_PROVIDER_GET_ISENABLE_NUM =    //获取下架商品个数接口
            "ProviderGetIsEnableMerchandiseNum";

    public static final String METHOD_NAME_PROVIDER_GET_ISENABLE =        //获取下架商品接口
            "ProviderGetIsEnableMerchandise";

    /**
     * Count of recommended items, paired with METHOD_NAME_PROVIDER_GET_RECOMMEND.
     */
    public static final String METHOD_NAME_PROVIDER_GET_RECOMMEND_NUM =   //获取推荐商品个数接口
            "ProviderGetRecommendMerchandiseNum";

    public static final String METHOD_NAME_PROVIDER_GET_RECOMMEND =       //获取推荐商品接口
            "ProviderGetRecommendMerchandise";

    public static final String METHOD_NAME_PROVIDER_UPDATE_MERCHANDISE =  //商品修改接口
            "ProviderUpdateMerchandise";

    /**
     * A separate method from METHOD_NAME_PROVIDER_UPDATE_MERCHANDISE; the value names a list
     * update.
     */
    public static final String METHOD_NAME_UPDATE_LIST_MERCHANDISE =   //列表商品修改接口
            "ProviderUpdateListMerchandise";

    public static final String METHOD_NAME_PROVIDER_GET_MERPAGE_BY_NAME =   //通过商品名字查询商品
            "ProviderGetMerchandiseByName";

    public static final String METHOD_NAME_GET_MERCHANDISE_TYPE =   //获取所有BaseType
            "ProviderGetMerchandiseType";

    /**
     * Sent after an item passes review.
     */
    public static final String METHOD_NAME_SEND_U9_MSG =  //商品审核通过，发给U9消息
            "ProviderSendU9ForParm";

    public static final String METHOD_NAME_ADD_MERCHANDISE =    //添加商品接口
            "ProviderAddMerchandise";

    /**
     * The constant name is spelled MEOVEMENT while the value reads Movement; callers must use the
     * constant name as written.
     */
    public static final String METHOD_NAME_GET_MEOVEMENT_CALL = //叫号记录
            "ProviderGetMovementCall";


    //订单相关
    public static final String METHOD_NAME_GET_SHOP_LIST_NUM = "ProviderGetShopListNum";//订单数量

    /**
     * The value names a page-show method, not a count, whatever the constant's name suggests.
     */
    public static final String METHOD_NAME_PROVIDER_GET_SHOPLIST_NUM = "ProviderGetShopListPageShow";//获取商家所有的订单表

    public static final String METHOD_NAME_PROVIDER_GET_SHOPLIST = "ProviderGetShopListByType";//获取商家订单列表

    public static final String METHOD_NAME_PROVIDER_GET_SHOPLIST_DETAIL = "ProviderGetShopListDetailByNO";//通过orderID获取订单详细列表

    /**
     * The value carries a trailing 1 that the constant name lacks; the server name must be sent
     * exactly.
     */
    public static final String METHOD_NAME_PROVIDER_EDIT_ORDER_STATE = "ProviderChangeShopListState1";//编辑订单状态


    /**
     * A second upload method, beside METHOD_NAME_UPLOAD_PIC, for uploads over HTTP.
     */
    public static final String METHOD_NAME_UPLOAD_PIC_HTTP = "ServerUploadFile";//上传图片
}
