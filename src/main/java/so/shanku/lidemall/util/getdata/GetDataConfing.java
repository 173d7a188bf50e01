/*
 * Holds the server base addresses plus the endpoint paths and parameter names that the app's
 * requests use. Each Action_ value is a path starting with a slash under a web service file, so
 * joining it to a base without a trailing slash needs no separator: ip + Action_userLogin gives
 * the base followed by /UserWebService.asmx/CheckLogin. Key_ values are names paired with an
 * action by their shared suffix. Most are compile-time constants that Java inlines into the
 * classes reading them, so a change needs those classes rebuilt. A few actions lack final and can
 * be reassigned at run time.
 */
package so.shanku.lidemall.util.getdata;

/**
 * @Description 接口参数数据
 * 注意：注释里是否需要改成后台接口返回的参数
 */
public class GetDataConfing {
	// 接口头部地址
	public final static String ip = System.getProperty("lidemall.server", "http://shopapi.mall.example");
	/**
	 * ip and ipH5 both read the same property, lidemall.server. When it is set, both take that one
	 * value, and only when it is absent do they differ by their fallbacks. Being computed at class
	 * initialization, neither is a compile-time constant.
	 */
	public final static String ipH5 = System.getProperty("lidemall.server", "http://wxwap.mall.example");
	/**
	 * The value "data" is reused by many Key_ constants below, so it does not identify one
	 * endpoint.
	 */
	public final static String Key_data = "data";

	/****************************************************
	 *     用户户相关接口action                                              * 
	 ***************************************************/
	
	/** 用户注册验证码 */
	public final static String Action_userRegSendCode = "/UserWebService.asmx/SendRegisterCode";
	/** 用户注册接口 */
	public final static String Action_userSendMessage = "/UserWebService.asmx/SendMessage";
	/**
	 * Pairs with Action_userSendMessage. The value "userInfo" is shared by the registration,
	 * login, code-check and phone-change keys, so the value alone does not tell endpoints apart.
	 */
	public final static String Key_userSendMessage = "userInfo";
	  /**用户发送验证码*/
    public final static String  Action_userSendMessagePhone= "/UserWebService.asmx/SendMessagePhone";
    /**用户验证码*/
    public final static String  Action_userYanzhengCode= "/UserWebService.asmx/YanzhengCode";
    /**
     * Pairs with Action_userYanzhengCode, the verification-code check.
     */
    public final static String  Key_userYanzhengCode= "userInfo";
	/***用户提交忘记密码 也是改变手机，换手机 */
    public final static String  Action_userSumitForgetphone= "/UserWebService.asmx/SumitForgetphone";
    /**
     * Pairs with Action_userSumitForgetphone.
     */
    public final static String  Key_userSumitForgetphone= "userInfo";
    /***用户改变手机*/
    public final static String  Action_userUpdatapwdphone= "/UserWebService.asmx/SubmitPassWrod";
    /**
     * Pairs with Action_userUpdatapwdphone, whose path is the same SubmitPassWrod path as
     * Action_SubmitPassWrod further down, so both names reach one endpoint.
     */
    public final static String  Key_userUpdatapwdphone= "userInfo";
	/** 用户登录 获取用户信息*/
	public final static String Action_userLogin = "/UserWebService.asmx/CheckLogin";
	/**
	 * Pairs with Action_userLogin.
	 */
	public final static String Key_userLogin = "userInfo";
	/**修改用户密码*/
	 public final static String  Action_userUpdatepasswordByphotoanduserName= "/UserWebService.asmx/UpdatepasswordByphotoanduserName";
	 /**
	  * Uses "data", unlike the "userInfo" name of the neighbouring user actions.
	  */
	 public final static String  Key_userUpdatepasswordByphotoanduserName= "data";
	 /**修改用户信息张，修改昵称*/
	  public final static String  Action_userUpdateUserInfo= "/UserWebService.asmx/UpdateUserInfo";
		/**
		 * Pairs with Action_userUpdateUserInfo.
		 */
		public final static String Key_userUpdateUserInfo = "userInfo";
		/**
		 * No Key_ constant is declared for this action or for Action_CheckAppRegister.
		 */
		public final static String  Action_SumitForgetRegistPhone= "/UserWebService.asmx/SumitForgetRegistPhone";
	 /**检查app注册验证*/
	  public final static String  Action_CheckAppRegister= "/UserWebService.asmx/CheckRegister";
	 /**发送修改密码验证码*/
	  public final static String  Action_userUppasswordsendphone= "/UserWebService.asmx/SendMessagePasswrod";
	  /**
	   * Pairs with Action_userUppasswordsendphone, whose path equals Action_SendMessagePasswrod's,
	   * so the two names address one endpoint.
	   */
	  public final static String Key_userUppasswordsendphone = "data";
	 
	/** 获取用户登录的信息 */
	public final static String Action_userGetUserInfoByuserName = "/UserWebService.asmx/GetUserInfoByuserName";
	/**
	 * Pairs with Action_userGetUserInfoByuserName.
	 */
	public final static String Key_userGetUserInfoByuserName = "userInfo";
	/** 修改用户头像 */
	public final static String Action_userUpdateHeaderPic = "/UserWebService.asmx/UpdateUserHeaderPic";
	/**
	 * Uses its own name "userHeaderPic". Action_EvaluateUploadPic further down points at
	 * UpdateUserPic, a different path from UpdateUserHeaderPic.
	 */
	public final static String Key_userUpdateHeaderPic = "userHeaderPic";
	
	/** 添加用户关注 */
    public final static String  Action_productAddUserAttention= "/UserWebService.asmx/AddUserAttention";
    /***添加用户关注传参标示*/
    public final static String    Key_productAddUserAttention= "userInfo";
    /** 删除用户关注 */
    public final static String  Action_userDeleteUserAttentionById= "/UserWebService.asmx/DeleteUserAttentionById";
    
    //删除地址和更改默认地址
    public final static String  Action_GetAddressIsDefault= "/UserWebService.asmx/SetAddressDefault";
    /**
     * Pairs with Action_GetAddressIsDefault, whose path is SetAddressDefault.
     */
    public final static String    Key_GetAddressIsDefault= "addressDefault";
    
	/** 返回用户关注信息 */
    public final static String  Action_userGetUserAttentionByUsername= "/UserWebService.asmx/GetUserAttention";
    /**返回用户关注信息json标示*/
    public final static String    Key_userGetUserAttentionByUsername= "data";
	/**删除用户关注信息 传JSON标示*/
    public final static String    Key_userDeleteUserAttentionById= "data";
    /** 用户添加地址 */
	public final static String Action_userInserAddress = "/UserWebService.asmx/InserAddressById";
	/**
	 * Pairs with Action_userInserAddress. The value is the literal "inseradres" and is not derived
	 * from the action name.
	 */
	public final static String Key_userInserAddress = "inseradres";
	/** 用户修改地址 */
	public final static String Action_userUpdateAddressById = "/UserWebService.asmx/UpdateAddressById";
	/**
	 * Pairs with Action_userUpdateAddressById.
	 */
	public final static String Key_userUpdateAddressById = "updateadresbyid";
	
	
	/**添加积分交易密码接口**/
	public final static String Action_UpdatePaymentpassword = "/UserWebService.asmx/UpdatePaymentpassword";
	/**添加积分交易密码手机验证码接口**/
	public final static String Action_SendUpdatePaymentpasswordCode = "/UserWebService.asmx/SendUpdatePaymentpasswordCode";
	/**根据用户名修改交易密码**/
	public final static String Action_UpdatePaypasswordByuserName = "/UserWebService.asmx/UpdatePaypasswordByuserName";
	/**验证交易密码**/
	public final static String Action_VerificationPaymentpassword = "/UserWebService.asmx/VerificationPaymentpassword";
	/**提交密码**/
	public final static String Action_SubmitPassWrod = "/UserWebService.asmx/SubmitPassWrod";
	/**签到积分接口**/
	public final static String Action_SignPoint = "/UserWebService.asmx/SignPoint";
	
	

	/** 获取用户地址列表 */
	public final static String Action_userAddresslistByUsername = "/UserWebService.asmx/GetAddresslistByUsername";
	/**
	 * Pairs with Action_userAddresslistByUsername.
	 */
	public final static String Key_userAddresslistByUsername = "addressbyuserid";
	/** 用户删除地址 */
	public final static String Action_userDeleteAddressById = "/UserWebService.asmx/DeleteAddressById";
	/**
	 * Pairs with Action_userDeleteAddressById. Unlike most keys, it names a single field.
	 */
	public final static String Key_userDeleteAddressById = "addressId";
	
	
	/** 获取各省信息 */
	public final static String Action_userGetProvince = "/UserWebService.asmx/GetProvince";
	/** 根据省id获取市信息 */
	public final static String Action_userGetCityByProvinceID = "/UserWebService.asmx/GetCityByProvinceID";
	/**
	 * Province, city and district lookups form a chain: GetProvince takes no key, ProvinceID then
	 * selects cities, and CityID below selects districts.
	 */
	public final static String Key_userGetCityByProvinceID = "ProvinceID";
	/** 根据市id获取区县信息 */
	public final static String Action_userGetDistrictByCityID = "/UserWebService.asmx/GetDistrictByCityID";
	/**
	 * Last step of the province, city and district chain.
	 */
	public final static String Key_userGetDistrictByCityID = "CityID";

	/** 用户忘记密码传标示 */
	public final static String Key_userSendMessagePhone = "userInfo";
	
	
	/** 获取用户积分  可互换的积分*/
	public final static String Action_SelectUserMallPointDetail = "/UserWebService.asmx/SelectUserMallPointDetail";
	/** 获取用户账户种类总数 */
	public final static String Action_SelectUserMallPointTotal = "/UserWebService.asmx/SelectUserMallPointTotal";
	
	/** 获取用户积分总额*/
	public final static String Action_userUserInfoPointTotalCashrealName = "/UserWebService.asmx/UserInfoPointTotalCashrealName";
	/** 获取用户积分总额传参标示*/
	public final static String Key_userUserInfoPointTotalCashrealName = "UserName";
	/**用户获取修改密码验证码*/
	public final static String Action_SendMessagePasswrod = "/UserWebService.asmx/SendMessagePasswrod";
	
	/**验证交易密码*/
	public final static String Action_CheckPayPassword = "/UserWebService.asmx/CheckPayPassword";
	 /** 返回用户积分明细*/
    public final static String  Action_SelectUserPointProfit= "/UserWebService.asmx/SelectUserPointProfit";
    /** 返回用户积分明细toalnum总条数*/
    public final static String  Action_SelectUserPointProfitTotal= "/UserWebService.asmx/SelectUserPointProfitTotal";
    
	/** 用户积分 */
	public final static String Action_userIntegralDetails = "/UserWebService.asmx/SelectMemberInfoCredit";
	/**
	 * Pairs with Action_userIntegralDetails. Key_cashAccount further down uses the same
	 * "selectMemberInfo" name.
	 */
	public final static String Key_userIntegralDetails = "selectMemberInfo";
	/** 用户信息详情 */
	public final static String Action_userCashAccountByUsername = "/UserWebService.asmx/UserInfoUserCashAccountByUsername";
	/**
	 * Same "UserName" value as Key_userUserInfoPointTotalCashrealName above.
	 */
	public final static String Key_userCashAccountByUsername = "UserName";
	/*申请提现*/
	public final static String Action_ApplyCash = "/UserWebService.asmx/ApplyToCash";
	/***获取可提现列表*/
    public final static String  Action_SelectRedPointDetail= "/UserWebService.asmx/SelectRedPointDetail";
	/*积分换现金*/
	public final static String Action_userPointsforCpupons = "/UserWebService.asmx/SelectCouponCanPointChange";
	/**
	 * Pairs with Action_userPointsforCpupons, whose path is SelectCouponCanPointChange.
	 */
	public final static String Key_userPointsforCpupons = "couponItem";
	
	/**通过积分换现金券*/
	public final static String Action_userCouponBychangPoint = "/UserWebService.asmx/CouponBychangPoint";
	
	
	/** 可兑换的优惠券 */
	public final static String Action_userSelectCouponItem = "/UserWebService.asmx/SelectCouponItem";
	/** 提交意见反馈 */
	public final static String Action_userFeedBack = "/UserWebService.asmx/AddUserOpinion";
	/**
	 * Pairs with Action_userFeedBack.
	 */
	public final static String Key_userFeedBack = "userOpinion";
	/** 关于我们 */
    public static String  Action_SelectAppAbout= "/UserWebService.asmx/SelectAppAbout";
    /**   修改用户头像*/
    public final static String  Action_EvaluateUploadPic= "/UserWebService.asmx/UpdateUserPic";
    /**获取用户状态*/
    public final static String  Action_GetUserStatus= "/UserWebService.asmx/GetUserStatus";
    /**获取app版本更新*/
    public final static String  Action_selectAppVersionInfo= "/UserWebService.asmx/SelectAppVersionInfo";
    /**查看是否有新的消息*/
	 public final static String Action_GetConfig = "/UserWebService.asmx/GetConfig";
	/**绑定银行卡*/
	public final static String Action_goBandingBankCard = "/UserWebService.asmx/AddUserAccountBank";
	/**
	 * The bank card binding key and the list key below both use "data".
	 */
	public final static String Key_goBandingBankCard = "data";
	/**删除银行卡*/
	public final static String Action_DeleteUserAccountBank = "/UserWebService.asmx/DeleteUserAccountBank";
	/**获取用户银行卡列表*/
	public final static String Action_getBankCardList = "/UserWebService.asmx/GetUserAccountBankListByuserName";
	/**
	 * Pairs with Action_getBankCardList.
	 */
	public final static String Key_getBankCardList= "data";
	/**后台已检验获取支付方式*/
	public final static String Action_cashGetPayType = "/UserWebService.asmx/PayTypeCurrentaccount";
	/**现金充值*/
	public final static String Action_cashGetGoPay = "/UserWebService.asmx/AddUserCashAccountRechargeOrder";
	/**
	 * Pairs with Action_cashGetGoPay and shares "userInfo" with the account actions.
	 */
	public final static String Key_cashGetGoPay = "userInfo";
	/**获取充值明细*/
	public final static String Action_cashAccount = "/UserWebService.asmx/SelectUserCashAccount";
	/**
	 * Pairs with Action_cashAccount.
	 */
	public final static String Key_cashAccount = "selectMemberInfo";
	
	/**购买积分*/
	public final static String Action_AddUserRechargePointOrder = "/UserWebService.asmx/AddUserRechargePointOrder";
	/**
	 * Holds only "/", so ip + Action_Basic is the bare server root with a trailing slash.
	 */
	public static final String Action_Basic = "/";
	
	
	
	
	/****************************************************
	 *     商品相关接口action                                              * 
	 ***************************************************/
	/***获取商品分类*/
	public final static String Action_proudctCategroyList = "/ProudctCategroyWebService.asmx/GetProudctCategroyList";
	
	/** 获取商品列表(传接口的中商品的列表参数名) */
	public final static String Action_proudctList = "/ProudctWebService.asmx/GetProductList";
	/**
	 * Product list filters go under the name "conditions".
	 */
	public final static String Key_proudctList = "conditions";
	
	/** 获取商品详情根据商品ID */
	public final static String Action_proudctInfoById = "/ProudctWebService.asmx/GetProductById";
	/**
	 * Pairs with Action_proudctInfoById.
	 */
	public final static String Key_proudctInfoById = "productId";
	
	/** 获取商品详情根据商品proid,库存id */
	public final static String Action_proudctInfoByByproidandSpec= "/ProudctWebService.asmx/GetProductByproidandSpec";
	/**
	 * Only one name, "data", is declared for this lookup by product id and stock id.
	 */
	public final static String Key_proudctInfoByByproidandSpec = "data";
	/***请求微信支付接口，获取微信充值接口所需参数接口*/
	public static String  Action_GetWeiXinPrePayNum= "/ShoppingCartWebService.asmx/GetWeiXinPrePayNum";
	 /***积分兑换优惠券*/
    public static String  Action_GetPointChangeCoupon= "/UserWebService.asmx/GetPointChangeCoupon";
    /***通过积分换现金券*/
    public static String  Action_CouponBychangPoint= "/UserWebService.asmx/CouponBychangPoint";
	
			
    /**************************************************** 
     *获取模块下内容相关接口action                                *
     *********************************************************/
	/** 获取模块下内容 */
	public final static String Action_GetAdContentByPinDaoIdList = "/ProudctWebService.asmx/GetAdContentByPinDaoIdList";
	/** 获取主页模块列表 */
	public final static String Action_mainContentList = "/ProudctWebService.asmx/GetAdContentList";
	/** 获取内容根据模块列表 */
	public final static String Action_mainContentByPlateInfoId ="/ProudctWebService.asmx/GetAdContentByPlateInfoIdList";
	/**
	 * Pairs with Action_mainContentByPlateInfoId.
	 */
	public final static String Key_mainContentByPlateInfoIdList = "data";
	/** 获取商品位置图 */
	public final static String Action_GetThePositionVerticalMapProductPage = "/ProudctWebService.asmx/GetThePositionVerticalMapProductPage";
	
	/***********************************************************
	 *     购物车相关接口                                                                                         *
	 *********************************************************/
	/** 获取购物车信息根据登录 */
	public final static String Action_shoppingShoppingCartListByUserAccountOnLogin = "/ShoppingCartWebService.asmx/AddShoppingCartByUserAccount";
	/**
	 * Pairs with Action_shoppingShoppingCartListByUserAccountOnLogin, whose path
	 * AddShoppingCartByUserAccount differs from the GetShoppingCartListByUserAccount path of
	 * Action_shoppingShoppingCartListByUserAccount.
	 */
	public final static String Key_shoppingShoppingCartListByUserAccountOnLogin = "userShoppingCartList";
	/** 购物车更改商品数量单价小计 */
	public final static String Action_shoppingUpdateShoppingCartProductAmountById = "/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById";
	/**
	 * Pairs with the cart amount update action.
	 */
	public final static String Key_shoppingUpdateShoppingCartProductAmountById = "updateAmount";
	/** 删除购物车商品 */
	public final static String Action_shoppingDeleteShoppingCartProduct = "/ShoppingCartWebService.asmx/DeleteShoppingCart";
	/**
	 * Pairs with Action_shoppingDeleteShoppingCartProduct.
	 */
	public final static String Key_shoppingDeleteShoppingCartProduct = "shoppingId";
	/** 加入购物车 */
	public final static String Action_shoppingAddShoppingCart = "/ShoppingCartWebService.asmx/AddShoppingCart";
	/**
	 * Pairs with Action_shoppingAddShoppingCart.
	 */
	public final static String Key_shoppingAddShoppingCart = "addShopping";
	/** 加入购物车,如果登录先获取数据库购物车的信息 */
	public final static String Action_shoppingShoppingCartListByUserAccount = "/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount";
	/** 获取支付方式 */
	public final static String Action_shoppingGetPayType = "/ShoppingCartWebService.asmx/GetPayType";
	// 添加商品信息
	public final static String Action_shoppingAddOrderInformation = "/ShoppingCartWebService.asmx/AddOrderDetail";
	/** 修改订单信息 */
	public final static String Action_shoppingEditOrderInformation = "/ShoppingCartWebService.asmx/AddOrderInformation";
	/** 获取订单信息 */
	public final static String Action_shoppingGetOrderByOrderNum = "/ShoppingCartWebService.asmx/GetOrderByOrderNum";
	/**
	 * "OrderNum" is also the value of Key_productconfing, so order lookup and confirmation share
	 * the field name.
	 */
	public final static String Key_shoppingGetOrderByOrderNum = "OrderNum";
	/** 获取支付订单信息 */
	public final static String Action_shoppingGetOrderByCreateTime = "/ShoppingCartWebService.asmx/GetOrderByCreateTime";
	/**
	 * Key_shoppingGetpaymoney below uses the same "orderCreateTime" value.
	 */
	public final static String Key_shoppingGetOrderByCreateTime = "orderCreateTime";
	/** 获取支付金额 */
	public final static String Action_shoppingGetpaymoney = "/ShoppingCartWebService.asmx/Getpaymoney";
	/**
	 * Same name as Key_shoppingGetOrderByCreateTime.
	 */
	public final static String Key_shoppingGetpaymoney = "orderCreateTime";
	/** 购物用券 */
	public final static String Action_shoppingUsedCoupon = "/ShoppingCartWebService.asmx/CheckUseCoupon";
	/**
	 * The coupon check and Key_ShoppingUserCoupon both use "addorder".
	 */
	public final static String Key_shoppingUsedCoupon = "addorder";
	/** 获取用户优惠 */
	public final static String Action_ShoppingUserCoupon = "/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO";
	/**
	 * Pairs with Action_ShoppingUserCoupon.
	 */
	public final static String Key_ShoppingUserCoupon = "addorder";

	/**
	 * Holds the same UpdateOrdersbyOrderNum path as Action_ReceiveGoods below.
	 */
	public final static String Action_productconfing = "/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum";
	/**
	 * Pairs with Action_productconfing.
	 */
	public final static String Key_productconfing = "OrderNum";
	
	
	/**************************************************
	 * 商品支付相关接口                                           *
	 *************************************************/
	 /** 获取支付宝配置信息 */
	public final static String Action_configGetWebAlipayConfig = "/ShoppingCartWebService.asmx/GetWebAlipayConfig";
	/** 获取支付宝配置信息 */
	public static String  Action_GetWebWeiXinConfig= "/ShoppingCartWebService.asmx/GetWebAlipayConfig";
	
	 /** 收货 */
    public final static String  Action_ReceiveGoods= "/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum";
    /**
     * Its value is "data", while Key_productconfing for the same path is "OrderNum".
     */
    public final static String    Key_ReceiveGoods= "data";
    
	 /** 取消订单 */
    public final static String  Action_CancelOrder= "/ShoppingCartWebService.asmx/CloseOrderByOrderNum";
    /**
     * Pairs with Action_CancelOrder, whose path is CloseOrderByOrderNum.
     */
    public final static String    Key_CancelOrder= "data";
	
	/**************************************************
	 * 店铺相关                                           *
	 ****************************************************/
	/** 店铺首页模板 */
	public final static String Action_ShopHomeTemplate = "/ShopWebService.asmx/ShopHomeTemplate";
	/**
	 * Pairs with Action_ShopHomeTemplate.
	 */
	public final static String Key_ShopHomeTemplate = "data";
	
	/** 点击分类的时候返回商品列表 */
	public final static String Action_ShopTypeSearchProduct = "/ShopWebService.asmx/ShopTypeSearchProduct";
	/**
	 * The shop category search and Key_ShopTypeContents below both use "ShopVendorID".
	 */
	public final static String Key_ShopTypeSearchProduct = "ShopVendorID";
	
	/** 返回轮播图地址 */
	public final static String Action_ShopTypeContents = "/ShopWebService.asmx/ShopTypeContents";
	/**
	 * Pairs with Action_ShopTypeContents.
	 */
	public final static String Key_ShopTypeContents = "ShopVendorID";
	
	/** 分店信息  */
	public final static String Action_ShopInfo = "/ShopWebService.asmx/ShopInfo";
	/*获取购物车商品数量*/
	public final static String Action_GetUserShopCartNum = "/ShopWebService.asmx/GetUserShopCartNum";
	/**根据编码查询商品ID*/
	public final static String Action_GetProductIdByPnCode = "/ProudctWebService.asmx/GetProductIdByPnCode";
	/**
	 * Pairs with Action_GetProductIdByPnCode.
	 */
	public final static String Key_GetProductIdByPnCode = "pnCode";
	/**用户收藏的商家列表*/
    public final static String  Action_ShopLikeList= "/UserWebService.asmx/GetCollectVendor";
    /**收藏商铺*/
    public final static String  Action_ShopLike= "/UserWebService.asmx/Bookmark";
    /**取消收藏商铺*/
    public final static String  Action_CancelShopLike= "/UserWebService.asmx/CancelStore";
    /***用户粉丝数*/
      public final static String Action_GetUserFansListCountByUserId = "/UserWebService.asmx/GetUserFansListCountByUserId";
      /**用户粉丝列表*/
    public final static String Action_GetUserFansListByUserId = "/UserWebService.asmx/GetUserFansListByUserId";
	//搜索店铺接口
    public final static String  Action_SearchShopByShopName= "/ShopWebService.asmx/SearchShopByShopName";
    /***热搜*/
    public  static String  Action_GetHotSearchProductList= "/ShopWebService.asmx/GetHotSeachList";
	/**
	 * The collected-shop list, collect and cancel keys all use "data". Their actions sit under
	 * UserWebService.asmx, not ShopWebService.asmx.
	 */
	public final static String Key_ShopLikeList = "data";
	/**
	 * Pairs with Action_ShopLike.
	 */
	public final static String Key_ShopLike = "data";
	/**
	 * Pairs with Action_CancelShopLike.
	 */
	public final static String Key_CancelShopLike = "data";

}
