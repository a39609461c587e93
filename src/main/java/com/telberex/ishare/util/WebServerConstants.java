/*
 * Collects the server endpoint paths the app requests, grouped by feature: login and registration,
 * social data, profile, goods, and cart, orders and payment. Most carry no scheme or host.
 * SAVE_LOCATION_CONVERT starts with a slash, while TEST_REGIST, LOGIN_BINDING_PHONE and
 * PRODUCT_MORE end with one so an id can follow. Several names share one value: EXPECT_MONEY and
 * EXPECT_I_POINT, MONEY_HISTORY and I_POINT_HISTORY, SEARCH_PRODUCT and RECORD_SEARCH, CHECK_AUTH
 * and WEIBO_CHECK_TOKEN, and NEW_SINGLE_ADDRESS and NEW_ADDRESS_ALL. The two payment fields are
 * full addresses assigned in a static block.
 */
package com.telberex.ishare.util;

/**
 * 
 * 类描述：服务器访问地址常量
 */
public class WebServerConstants {
	/********************************************* 登录注册部分 *************************************************/
	/** 注册协议 */
	public static final String USER_CONTROL= "com/register_agreement";
	/** 登录页面 */
	public static final String web_loading = "ipoint2/login_form";
	/** 检测版本号 */
	public final static String CHECK_VERSION = "json_sys/check_product_version_android";
	/** 测试用户是否还在注册 */
	public final static String TEST_REGIST = "json_profile/check_register_state/";
	/** 新用户注册 */
	public static final String REGISTER = "json_profile/register_new";
	/** 验证码注册ios 第一步*/
	public static final String REGISTER_GET_CODE = "json_profile/register_ios_step1";
	/** 验证码注册ios 第二步*/
	public static final String REGISTER_VERIFY_CODE = "json_profile/register_ios_step2";
	/** 忘记密码---获取验证码*/
	public static final String GET_PWD_CODE = "json_profile/send_code";
	/** 忘记密码 -- 更换新密码 */
	public static final String FORGET_PASSWORD = "json_profile/forget_psw";
	/** 用户登录 */
	public static final String LOGIN_IN = "json_profile/login_check_device_token";
	/** 用户登出 */
	public static final String LOGOUT = "json_profile/logout";
	/** 验证码登录 */
	public static final String LOGIN_BY_CODE = "json_profile/login_with_code";
	/** 反馈意见 */
	public static final String FEED_BACK = "json_profile/feedback";
	/** 用户登录 */
	public static final String NEW_LOGIN = "user/login";
	/** 验证码登录 */
	public static final String NEW_LOGIN_BY_CODE = "user/code_login";
	/** 用户登出 */
	public static final String NEW_LOGOUT = "user/logout";
	/** 新注册 */
	public static final String REGISTER_BY_CODE = "json_profile/register_new3";
	/** 高级清单（原创，样本，活动） */
	public static final String NEW_ORIGINAL = "original/search";
	/** 限时特价 */
	public final static String NEW_MAIN_BARGAIN = "special_products";
	/** 视频 */
	public final static String NEW_MAIN_VIDEO = "sub_videos/editor";
	/** 活动 */
	public final static String NEW_MAIN_ACTIVITY = "topics";
	/** 高级清单（原创，样本，活动) */
	public final static String NEW_ORIGINAL_RECOMMEND = "products/recommended";
	/** 高级清单（首页，精选) */
	public final static String NEW_MAIN_LIKE = "guess/like";
	/** 基础清单 */
	public final static String NEW_MAIN_LIKE_STOCK = "stocks";
	/** 高级清单 全部 首页 */
	public final static String NEW_MAIN_ALL = "home/index";
	/** 高级清单 原创视频 */
	public final static String NEW_ORIGINAL_VIDEO = "sub_videos/user";
	/** 活动 */
	public final static String NEW_SINGLE_TOPIC = "topic";
	/** 精选 */
	public final static String NEW_SINGLE_RECOMMEND = "recommend";
	/** 个人分享 全部 */
	public final static String NEW_MYSHARE = "myshare/search";
	/** 基础清单_商品 */
	public final static String NEW_SINGLE_PRODUCT = "product";
	/** 基础清单_视频 */
	public final static String NEW_SINGLE_VIDEO = "video";
	/** 地址查询 */
	public final static String NEW_SINGLE_ADDRESS = "address/search";
	/********************************************* 数据控制部分 *************************************************/
	
	/** 绑定百度推送用户 */
	public static final String PUSH_URL = "baidu_push/bind_uid";
	/** 添加关注 */
	public static final String ADD_CONCERN = "json_friend/add_concern";
	/** 查询好友 */
	public static final String FRIEND_BY_NAME = "json_search/user";
	/** 添加好友 */
	public static final String ADD_FRIEND = "json_friend/add";
	/** 好友列表 */
	public static final String FRIEND_LIST = "json_friend/get_user_friend_list";
	/** 取消关注 */
	public static final String CANCEL_CONCERN = "json_friend/cancel_concern";
	/** 关注列表 */
	public static final String CONCERN_LIST = "json_friend/get_user_concern";
	/** 粉丝列表 */
	public static final String FANS_LIST = "json_friend/get_concern_user";
	/** 接受好友请求 */
	public static final String ACCEPT_FRIEND_REQUEST = "json_sys/accept_friend_request";
	/** 拒绝添加关注 */
	public static final String REFUSE_CONCERN_REQUEST = "json_friend/refuse_concern";
	/** 拒绝好友请求 */
	public static final String REFUSE_FRIEND_REQUEST = "json_sys/refuse_friend_request";
	/** 用户详情 */
	public static final String USER_HOME_PAGE = "json_friend/user_home_page";
	/** 他人喜欢过的商品 */
	public static final String FRIEND_LIKE = "json_friend/user_like";
	/** 获取微博好友 */
	public static final String WEI_BO_FRIENDS = "json_api/sina_get_friens";
	/** 邀请微博好友 */
	public static final String WEI_BO_INVITE="json_api/sina_invite_friens_android";
	/** 上传到微博 */
	public static final String WEIBO_UPLOAD="json_api/sina_statuses_upload";
	/** 获取邀请短信内容 */
	public final static String GET_SMS_TEXT = "json_navi/sms_invite_txt";
	/** 推荐订单 */
	public final static String AUTH_RECOMMEND = "json_brand/auth_recommend_order";
	/********************************************* 个人信息部分 *************************************************/
	/** 获取个人信息 */
	public final static String GET_MORE_INFO = "profile/set_profile_info_v3_0";
	/** 提交个人信息 */
	public final static String SUBMIT_PROFILE_INFO = "profile/set_profile_info_v3_0_submit3";
	/** 我的关注 */
	public final static String LIKE_FOLLOW = "json_profile/my_concern_msg_list";
	/** 我的分享 */
	public final static String LIKE_SHARE = "json_message/my_msg_list";
	/** 商品喜欢 */
	public final static String LIKE_FAVORITE = "json_profile/my_like";
	/** 我订阅的标签 */
	public final static String SUBSCRIBED_ITEM = "json_profile/my_tags";
	/** 爱心值使用历史 */
	public final static String MONEY_HISTORY = "ipoint/ipoint_history_v3_0";
	/** 地址修改 */
	public final static String NEW_ADDRESS_MODIFY = "address/editor";
	/** 地址更新 */
	public final static String NEW_ADDRESS_UPDATE = "address/update";
	/** 地址增加 */
	public final static String NEW_ADDRESS_ADD = "address/new";
	/** 地址删除 */
	public final static String NEW_ADDRESS_DEL = "address/remover";
	/** 地址列表 */
	public final static String NEW_ADDRESS_ALL = "address/search";
	/** 选择性别标签 */
	public final static String GET_SEXTAG = "json_brand2/select_sex";
	/** 选择标签 */
	public final static String GET_TAG = "json_brand2/select_tag";
	/** 提交选择的标签 */
	public final static String SELECT_TAG = "json_brand2/select_tag_submit";
	/** 提交选择的标签（自动登录） */
	public final static String SELECT_TAG_ONLINE = "json_brand2/select_tag_submit_autologo";
	/** 提交选择的性别 */
	public final static String SELECT_SEXTAG = "select_sex_submit";
	/** 爱心值预期列表 */
	public final static String EXPECT_MONEY = "ipoint/ipoint_expect_list";
	/** 爱心值预期列表 */
	public final static String EXPECT_I_POINT = "ipoint/ipoint_expect_list";
	/********************************************* 商品信息部分 *************************************************/
	/** 请求优酷认证token */
	public final static String VIEW_GET_TOKEN = "youku/push_token";
	/** 查询商品数据 */
	public static final String SINGLE_GOODS_INFO = "json_brand/get_product_pic_price";
	/** 商品额外信息 */
	public static final String BRAND_PRODUCT_DETAIL = "json_brand/brand_product_detail";
	/** 品牌列表 */
	public static final String BRAND_LIST = "json_brand/brand_list";
	/** 添加评论 */
	public static final String MULTI_GOODS_ADD_COMMENT = "json_message/add_msg_comment";
	/** 多品种详情 */
	public static final String MULTI_GOODS_DETAIL = "json_message/msg_detail";
	/** 商品详情 */
	public static final String PRODUCT_DETAIL = "json_brand/product_detail";
	/** 多品种 喜欢 */
	public static final String MULTI_GOODS_LIKE = "json_message/msg_like";
	/** 商品分享微博 2 */
	public static final String MULTI_GOODS_SHARE_WEIBO = "json_message/share_msg_to_sina_mblog2_android";
	/** 单品种额外信息 */
	public static final String MORE_GOODS_DETAIL = "json_brand/brand_product_more_detail";
	/** 单品种 添加评价 */
	public static final String SINGLE_GOODS_ADD_COMMENT = "json_brand/brand_product_appraise_submit";
	/** 单品种 评价列表 */
	public static final String SINGLE_GOODS_COMMENT_LIST = "json_brand/brand_product_appraise_form";
	/** 单品种 喜欢 */
	public static final String SINGLE_GOODS_LIKE = "json_brand/brand_product_like";
	/** 选择标签 */
	public static final String SINGLE_GOODS_LABEL_LIST = "json_message/choose_tag";
	/** 匹配标签 */
	public static final String SEARCH_LABEL = "json_message/match_tag";
	/** 商品库存 */
	public static final String SINGLE_GOODS_STOCK = "json_brand/product_stock";
	/** 按价格搜索商品 */
	public static final String LOAD_BY_PRICE = "json_brand/search_product_debug";
	/** 活动列表 */
	public static final String ACTIVITY_GOODS = "json_brand2/topic_list";
	/** 精选商品 */
	public static final String CHOICENESS_GOODS = "json_brand2/b2c_choose_list_stock";
	/** 分享商品 */
	public static final String SHARE_GOODS = "json_message/add_msg_android";
	/** 即时搜索 */
	public static final String SEARCH_GOODS_IMMEDIATELY = "json_brand2/publish_product";
	/** 品牌编号图片列表 */
	public static final String CHECK_BRAND_ID = "json_brand/brand_num_pic_list";
	/** 检查商品是否存在 */
	public static final String SEARCH_BY_BRAND_ID = "json_brand2/check_product_exist";
	/** 即时搜索--搜索历史 */
	public final static String GET_SEARCH = "json_brand2/push_search_log";
	/** 即时搜索--清空搜索历史 */
	public final static String CLEAN_SEARCH = "clear_search_log";
	/** 大分类（一级分类） */	
	public final static String CATEGORY_FIRST = "brand_product_category_recommend";
	/** 二级分类（二级分类） */
	public final static String CATEGORY_SECOND = "brand_product_category_tag_v3_0_recommend";
	/** 大分类（二级分类 -》商品） */	
	public final static String GET_PRODUCT_BY_TAG = "json_brand/get_product_by_tag";
	/** 按编号订阅标签 */
	public final static String SUBSCRIBE_BY_ID = "json_brand2/book_tag_new";
	/** 按名称订阅标签 */
	public final static String SUBSCRIBE_BY_NAME = "json_brand/book_tag2";
	/** 取消订阅标签 */
	public final static String CANCEL_SUBSCRIBE = "json_brand/cancel_book_tag";
	/** 检查权限 */
	public static final String CHECK_PRIVILEGE = "msg_tips/auth_privilege_android";
	/** 搜索商品 */
	public static final String SEARCH_PRODUCT = "json_brand/search_product";
	/** 搜索商品 */
	public static final String RECORD_SEARCH = "json_brand/search_product";
	/** 检查微博授权token */
	public static final String CHECK_AUTH = "json_api/check_sina_access_token";
	/** 检查微博授权token */
	public static final String WEIBO_CHECK_TOKEN = "json_api/check_sina_access_token";
	/** 微博授权token */
	public static final String SUCCESS_AUTH = "json_api/sina_access_token";
	/** 微博授权地址 */
	public static final String WEIBO_AUTH_SINA = "json_api/sina_auth_url";
	/** 精选商品推荐 */
	public static final String CHOICENESS_GOODS_AUTH = "json_brand2/b2c_choose_list_stock_recommend";
	/** 原创推荐分享 */
	public static final String ORIGINAL_RECOMMEND = "json_brand/original_recommend_order";
	/** 添加咨询 */
	public static final String ADD_CONSULT = "user_question/add_question";
	/** 咨询列表 */
	public static final String CONSULT_LIST = "user_question/question_list";
	/********************************************* 商品详情部分 *************************************************/
	/** 购物车中商品详情*/
	public final static String CART_GOODS_DETAIL = "json_brand2/view_cart3_2";
	/** 购物车中商品实时价格*/
	public final static String CART_GOODS_REALDETAILS = "json_brand2/view_cart_real_time_price3_2";
	/** 删除购物车中的商品 */
	public final static String DELETE_CART_PRODUCT = "del_cart_confirm";
	/** 修改购物车中商品的数量 */
	public final static String MODIFY_CART_PRODUCT = "json_brand/change_cart_count";
	/** 合并临时购物车 */
	public final static String MERGE_CART = "json_brand2/merge_temp_cart";
	/** 选择支付方式 */
	public final static String CHOOSE_PAY_MODE = "json_brand/change_pay_mode";
	/** 添加更多商品 */
	public final static String ADD_CART_MORE_PRODUCT = "json_brand/add_cart_more_product_jump";
	/** 摇晃添加更多商品 */
	public final static String SHAKE_ADD_CART_MORE_PRODUCT = "json_brand/add_cart_more_product_jump/0/201";
	/** 待处理订单 */
	public static final String PENDING_ORDER = "json_brand2/untreated_order_list";
	/** 已处理订单 */
	public static final String PROCESSED_ORDER = "json_brand2/treated_order_list";
	/** 历史订单 */
	public static final String HISTORY_ORDER = "json_brand2/history_order_list";
	/** 订单详情 */
	public static final String ORDER_DETAIL = "order_detail";
	/** 商品分享2 */
	public final static String SEND_SHARE_WEIBO = "json_brand/share_product_to_sina_mblog2";
	/** 查看物流 */
	public final static String EXPRESS_DETAIL = "json_brand/express_detail_new";
	/** ipoint 登录*/
	public final static String I_ipoint = "ipoint2/login";
	/** ipoint 首页（无需登录）*/
	public final static String no_login_I_ipoint = "ipoint2/index";
	/** ipoint 爱心值历史*/
	public final static String I_POINT_HISTORY = "ipoint/ipoint_history_v3_0";
	/** ipoint 介绍*/
	public final static String I_POINT_INTRODUCE = "json_brand/ipoint_introduce";
	/** ipoint 注销*/
	public final static String del = "ipoint2/logout";
	/** 提交结算 */
	public final static String PAY_BILL = "json_brand2/cart_userinfo3_3";
	/** 已购商品列表*/
	public final static String SHARE_BUY	= "json_brand2/get_use_product_list/order"; 
	/** 购物车商品列表*/
	public final static String SHARE_CAR	= "json_brand2/get_use_product_list/cart"; 
	/** 喜欢商品列表*/ 
	public final static String SHARE_COLLECT= "json_brand2/get_use_product_list/like"; 
	/** 浏览商品列表*/
	public final static String SHARE_LOOK	= "json_brand2/get_use_product_list/view"; 
	/** 同步手机验证码*/
	public final static String LOGIN_BINDING_PHONE	= "json_brand2/sync_phonecode/"; 
	/** 获取相似商品*/
	public final static String PRODUCT_MORE	= "json_brand2/get_similar_list/";
	/** 商品分享微博*/
	public final static String SINGLE_GOODS_SHARE_WEIBO 	   = "json_brand/share_product_to_sina_mblog2_android";
	/** 更新购物车*/
	public final static String UPDATE_TEMP_CART	= "json_brand2/check_temp_cart_stock_price"; 
	/** 取消订单*/
	public final static String CANCEL_ORDER = "json_brand2/cancel_order"; 
	/** 商品详情- 获取优酷token*/
	public final static String YK_GET_CODE = "youku/get_code";
	/** 获取区域信息*/
	public final static String GET_ZONE_IFNO		=	"json_brand/send_zone";
	/** 地址信息  省市区*/
	public final static String LOCATION_ADDRESS = "json_location/baidu_map_api";
	/** 获取省份信息*/
	public final static String GET_PROVINCE_INFO =  "json_brand/province_list";
	/** 获取市级信息*/
	public final static String GET_CITY_INFO	=	"json_brand/province_get_city";
	/** 获取用户收货地址信息*/
	public final static String GET_ADDRESS_INFO		=	"json_brand/push_user_logist_info";
	/** 保存收货地址*/
	public final static String SAVE_LOGIST_ADDRESS_INFO		=	"json_brand/save_user_logist_info";
	/** 获取通讯录*/
	public final static String GET_CONTACTS		=	"json_profile/update_address_list_back_all";
	/** 提交通讯录 */
	public final static String ADD_CONTACT_FRIEND	= 	"json_profile/update_address_list_submit";
	/** 获取分享图片*/
	public final static String GET_SHARE_PIC	= "json_brand/share_product_pic";
	/** 活动详情页，获取商品*/
	public final static String ACTIVITY_DETAIL	= 	"json_brand/topic_detail";
	/** 百度定位坐标转换 */
	public final static String SAVE_LOCATION_CONVERT	= 	"/json_brand2/baidu_location_convert";
	/** 无需登录情况下保存地址 */
	public final static String SAVE_NOLOGIST_ADDRESS_INFO	= 	"json_brand2/nologin_order_userinfo";
	/** 所有订单列表 新接口 */
	public final static String NEW_ORDER_HISTORY = "orders";
	/** 所有订单列表 单个订单 */
	public final static String NEW_ORDER_SINGLE = "order";
	/** 所有订单列表 订单中商品获取接口 */
	public final static String NEW_SINGLE_ORDERPRODUCT = "order/item";
	/** 退货进度 */
	public final static String NEW_ORDER_RETURN_PROCESS = "return/progress";
	/** 退货参考数据 */
	public final static String NEW_REFERENCE_DATA = "reference_data";
	/** 退货列表 */
	public final static String NEW_RETURN_LIST = "return/list";
	/** 退货保存接口 */
	public final static String NEW_SAVE_ORDER_RETURN = "return/new";
	/** 提交评价*/
	public final static String SUBMIT_APPRAISE = "sys/appraise_v3_0";
	/** 通知中心 */
	public final static String NOTIFY_CENTER = "sys/get_all_sys_msg";
	/** 通知中心详情*/
	public final static String NOTIFY_CENTER_DETAIL = "sys/msg_read_v3_0";
	/** 新增视频 */
	public final static String NEW_VIDEO_INSERT = "video/insert";
	/** 删除视频*/
	public final static String NEW_MYSHARE_VIDEO_DEL = "video/del";
	/** 删除图片 */
	public final static String NEW_MYSHARE_PIC_DEL = "recommend/del";
	/** 视频 喜欢*/	
	public final static String NEW_VIDEO_LIKE = "video/like";
	/** 话题 喜欢*/	
	public final static String NEW_TOPIC_LIKE = "topic/like";
	/** 精选 喜欢*/	
	public final static String NEW_RECOMMEND_LIKE = "recommend/like";
	/** 基础清单 商品 喜欢*/	
	public final static String NEW_PRODUCT_LIKE = "product/like";
	/** 在线支付 */
	public final static String PAY_ONLINE;
	/** 手机网页在线支付 */
	public final static String PAY_WAP_ONLINE;

	static {
		// Unlike the relative paths above, this is a full address ending in cart_id=, so a cart id
		// is appended directly; for example, 123 gives a query ending cart_id=123. Because the
		// value is assigned in a static block rather than at declaration, PAY_ONLINE is not a
		// compile-time constant and is read from this class at run time instead of being copied
		// into callers.
		PAY_ONLINE = "http://pay.shop.example/trade.php?cart_id=";
		// Follows the same pattern for the mobile web payment page: the trade number is appended
		// straight after WIDout_trade_no=, so any character that is not URL-safe must be encoded
		// first. Both payment fields are blank finals, so Java requires this block to assign each
		// exactly once while the class initializes.
		PAY_WAP_ONLINE = "http://app.shop.example/alipay_wap_online/alipayapi.php?WIDout_trade_no=";
	}
	
}
