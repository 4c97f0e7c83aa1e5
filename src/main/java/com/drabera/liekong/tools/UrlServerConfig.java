/*
 * Collects backend addresses as public static strings. BaseUrl comes from the system property
 * liekong.baseUrl, or a built-in default, and each other constant is that base joined to a
 * relative path once at class initialization. Static fields initialize in textual order, so
 * BaseUrl must stay declared first, and reassigning it later does not rebuild the derived strings.
 * No separator is inserted, so the base must end with a slash: base "h/" plus
 * "kongjie/json/sms/sendsms.json" gives "h/kongjie/json/sms/sendsms.json". Several names share one
 * path, such as POPULARRANK and QUERYZANVOTER, or FLIGHTDETAIL, ATTENDANTDETAIL and EMPLOYDETAIL,
 * so changing one leaves the others untouched.
 */
package com.drabera.liekong.tools;

/**
 * 后台接口地址集合
 */
public class UrlServerConfig {

    /**
     * 投票项目头部
     */
    public static String BaseUrl = System.getProperty("liekong.baseUrl", "http://api.example/");
    /**
     * 票选界面-获得充值卡订单号接口
     */
    public static String GETORDERNUMBER = BaseUrl + "kongjie/json/charge/saveCharge.json";
    /**
     * 票选界面-支付宝支付（下单）
     */
    public static String GOTOALIPAY = BaseUrl + "kongjie/json/pay/alipay/gopay.json";
    /**
     * 点赞排行接口
     */
    public static String POPULARRANK = BaseUrl + "kongjie/json/vote/queryZanVoter.json";
    /**
     * 粉丝中心接口
     */
    public static String FANSCENTER = BaseUrl + "kongjie/json/fan/toFanCenter.json";
    /**
     * 空姐心情列表接口
     */
    public static String ATTENDANT = BaseUrl + "kongjie/json/flighter/flighterCenter.json";
    /**
     * 空姐资料接口
     */
    public static String GETINFORMATION = BaseUrl + "kongjie/json/flighter/flighterInfo.json";
    /**
     * 民航小姐票选，城市列表
     */
    public static String VOTECITYLIST = BaseUrl + "kongjie/json/recruitment/cityList.json";
    /**
     * 民航小姐票选中各个城市的空姐列表
     */
    public static String FLIGHTLIST = BaseUrl + "kongjie/json/vote/queryVoter.json";
    /**
     * 飞行员详细信息接口
     */
    public static String ATTENDANTDETAIL = BaseUrl + "kongjie/json/vote/queryVotersInfo.json";
    /**
     * 仅赞接口
     */
    public static String ONLYZAN = BaseUrl + "kongjie/json/vote/saveZanInfoOnly.json";
    /**
     * 赞投票接口
     */
    public static String GOTOZAN = BaseUrl + "kongjie/json/vote/saveZanInfo.json";
    /**
     * 我的报名查看排名接口
     */
    public static String MYAUDITION = BaseUrl + "kongjie/json/vote/queryMineRank.json";
    /**
     * 空姐详情页
     */
    public static String FLIGHTDETAIL = BaseUrl + "kongjie/json/vote/queryVotersInfo.json";
    /**
     * 空姐票投票接口，获取当前空姐的总票数
     */
    public static String VOTERINFO = BaseUrl + "kongjie/json/vote/queryVoteNumInfo.json";
    /**
     * 空姐详情页投票赞
     */
    public static String GOTOVOTE = BaseUrl + "kongjie/json/vote/voteTiket.json";
    /**
     * 员工详细信息接口
     */
    public static String EMPLOYDETAIL = BaseUrl + "kongjie/json/vote/queryVotersInfo.json";

    /**
     * 我的界面保存个人信息接口(保存空姐个人信息)
     */
    public static String SAVEATTENDANTINFO = BaseUrl + "kongjie/json/flighter/flighterInfoSave.json";
    /**
     * 空姐发送心情接口
     */
    public static String SENDDYNAMIC = BaseUrl + "kongjie/json/flighter/saveorupdatecard.json";
    /**
     * 意见发送接口
     */
    public static String COMMITADVICE = BaseUrl + "kongjie/json/suggest/sendSuggest.json";
    /**
     * 我的界面保存个人信息接口(保存粉丝个人信息)
     */
    public static String SAVEFANSINFO = BaseUrl + "kongjie/json/fan/saveFanInfo.json";
    /**
     * 我的界面更改密码接口
     */
    public static String MODIFYPSW = BaseUrl + "kongjie/json/part/passwordUpdate.json";

    /**
     * 获取票选的城市列表
     */
    public static String GETRECRUITMENTLISTVOTE = BaseUrl + "kongjie/json/vote/getrecruitmentlistVote.json";
    /**
     * 获取报名和以后的城市列表
     */
    public static String GETBEFORECITYLIST = BaseUrl + "kongjie/json/recruitment/getBeforeCityList.json";
    /**
     * 查询投票用户
     */
    public static String QUERYVOTER = BaseUrl + "kongjie/json/vote/queryVoter.json";
    /**
     * 保存点赞信息
     */
    public static String SAVEZANINFO = BaseUrl + "kongjie/json/vote/saveZanInfo.json";
    /**
     * 查询点赞用户  精力球 排名
     */
    public static String QUERYZANVOTER = BaseUrl + "kongjie/json/vote/queryZanVoter.json";
    /**
     * 仅赞接口
     */
    public static String SAVEZANINFOONLY = BaseUrl + "kongjie/json/vote/saveZanInfoOnly.json";
    /**
     * 查询投票用户信息 安全球
     */
    public static String QUERYVOTENUMINFO = BaseUrl + "kongjie/json/vote/queryVoteNumInfo.json";
    /**
     * 保存点赞信息 安全球 精力球
     */
    public static String FLIGHTEXCHANGE = BaseUrl + "kongjie/json/flight/flightExchange.json";
    /**
     * 投票请求接口
     */
    public static String VOTETIKET = BaseUrl + "kongjie/json/vote/voteTiket.json";
    /**
     * 充值卡列表
     */
    public static String QUERYCHARGEPAGE = BaseUrl + "kongjie/json/charge/queryChargePage.json";
    /**
     * 代金券列表
     */
    public static String QUERYCOUPONSPAGE = BaseUrl + "kongjie/json/partnerAccount/queryCouponsPage.json";
    /**
     * 我的空姐列表
     */
    public static String TOMYCAREFLIGHTER = BaseUrl + "kongjie/json/fan/toMyCareFlighter.json";
    /**
     * 查询报名用户信息
     */
    public static String QUERYMINERANK = BaseUrl + "kongjie/json/vote/queryMineRank.json";
    /**
     * 我的界面
     */
    public static String TOFANCENTER = BaseUrl + "kongjie/json/fan/toFanCenter.json";
    /**
     * 空姐个人信息
     */
    public static String FLIGHTERCENTER = BaseUrl + "kongjie/json/flighter/flighterCenter.json";
    /**
     * 粉丝个人信息
     */
    public static String SAVEFANINFO = BaseUrl + "kongjie/json/fan/saveFanInfo.json";
    /**
     * 空姐个人信息保存
     */
    public static String FLIGHTERINFOSAVE = BaseUrl + "kongjie/json/flighter/flighterInfoSave.json";
    /**
     * 修改密码接口(修改之前的密码)
     */
    public static String PASSWORDUPDATE = BaseUrl + "kongjie/json/part/passwordUpdate.json";
    /**
     * 注册接口
     */
    public static String REGISTERACCOUNT = BaseUrl + "kongjie/json/part/registeraccount.json";
    /**
     * 登录接口
     */
    public static String REGISTERORLOGINACCOUNT = BaseUrl + "kongjie/json/part/registerorloginaccount.json";
    /**
     * 找回密码接口(修改密码)
     */
    public static String FINDPASSWORD = BaseUrl + "kongjie/json/part/findpassword.json";
    /**
     * 发送验证码接口(登录界面)
     */
    public static String SENDSMS = BaseUrl + "kongjie/json/sms/sendsms.json";
    /**
     * 发送验证码(重置密码界面)
     */
    public static String SENDSMSPASSWORD = BaseUrl + "kongjie/json/sms/sendsmspassword.json";
    /**
     * 广场的接口
     */
    public static String TOSQUARELIST = BaseUrl + "kongjie/json/square/toSquareList.json";
    /**
     * 热点的评论信息列表的接口
     */
    public static String TOHOTDETAILCOMMENTS = BaseUrl + "kongjie/json/square/toHOtDetailcomments.json";
    /**
     * 发送热点评论的接口
     */
    public static String SENDHOTCOMMENT = BaseUrl + "kongjie/json/square/sendHotComment.json";
    /**
     * 热点详细的接口
     */
    public static String TOHOTDETAIL = BaseUrl + "kongjie/json/square/toHOtDetail.json";
    /**
     * 关注空姐或取消关注接口
     */
    public static String CAREFLIGHTER = BaseUrl + "kongjie/json/square/careFlighter.json";
    /**
     * 广场空间取消关注飞行员
     */
    public static String CANCELFOLLOWFLIGHTER = BaseUrl + "kongjie/json/flighter/cancelFollowFlighter.json";
    /**
     * 热点点赞
     */
    public static String ZANWO = BaseUrl + "kongjie/json/square/zanwo.json";
    /**
     * 赞交接口
     */
    public static String QUERYFLIGHTER = BaseUrl + "kongjie/json/flighter/queryFlighter.json";
    /**
     * 动态信息接口
     */
    public static String QUERYDYNAMICNEW = BaseUrl + "kongjie/json/flighter/queryDynamicNew.json";

    /**
     * 最新动态（粉丝端）
     */
    public static String QUERYDYNAMICFOLLOWNEW = BaseUrl + "kongjie/json/flighter/queryDynamicFollowNew.json";

    /**
     * 个人动态（空姐端）
     */
    public static String QUERYPERSONNALDYNAMIC = BaseUrl + "kongjie/json/flighter/queryPersonnalDynamic.json";

    /**
     * 个人点赞
     */
    public static String ADDDYNAMICZAN = BaseUrl + "kongjie/json/flighter/addDynamicZan.json";


    /**
     * 动态/心情 详情
     */
    public static String QUERYDYNAMICINFO = BaseUrl + "kongjie/json/flighter/queryDynamicInfo.json";

    /**
     * 动态/心情 评论列表
     */
    public static String QUERYDYNAMICINFOCOMMENTLIST = BaseUrl + "kongjie/json/flighter/queryDynamicInfoCommentList.json";
    /**
     * 发表动态、心情评论
     */
    public static String SENDDYNAMICCOMMENT = BaseUrl + "kongjie/json/square/sendDynamicComment.json";

    /**
     * 报名接口之分享界面
     */
    public static String TOEDITSHARE = BaseUrl + "kongjie/json/recruitment/toEditShare.json";

    /**
     * 参加报名接口
     */
    public static String SAVEREGISTER = BaseUrl + "kongjie/json/recruitment/saveRegister.json";

    /**
     * 是否报名参加接口
     */
    public static String ISRECARD = BaseUrl + "kongjie/json/recruitment/isrecard.json";

    /**
     * 活动简介接口
     */
    public static String GETACTIVITYINFO = BaseUrl + "kongjie/json/recruitment/getActivityInfo.json";

    /**
     * 城市列表
     */
    public static String CITYLIST = BaseUrl + "kongjie/json/recruitment/cityList.json";
    /**
     * 分享进来 查询飞行员详细信息接口
     */
    public static String QUERYVOTERSINFOONLY = BaseUrl + "kongjie/json/vote/queryVotersInfoOnly.json";

    /**
     * 初审接口
     */
    public static String SENDFIRSTSIGNCHECK = BaseUrl + "kongjie/json/enroll/sendfirstSignCheck.json";

    /**
     * 复审接口
     */
    public static String SENDSECONDSIGNCHECK = BaseUrl + "kongjie/json/enroll/sendSecondSignCheck.json";

    /**
     * 报名接口 -初审结果接口
     */
    public static String GETMYFIRSTCHECKINFO = BaseUrl + "kongjie/json/enroll/getmyFirstcheckinfo.json";

    /**
     * 复审结果
     */
    public static String GETMYSECONDCHECKINFO = BaseUrl + "kongjie/json/enroll/getmySecondcheckinfo.json";

    /**
     * 用户所有消息数量
     */
    public static String ALLMESSAGECOUNT = BaseUrl + "kongjie/json/syscardnotice/allMessageCount.json";

    /**
     * 用户消息，申请好友，参加比赛通用——未读消息数量
     */
    public static String MYSYSCARDNOTICENOTREADCOUNT = BaseUrl + "kongjie/json/syscardnotice/mySysCardNoticeNotReadCount.json";

    /**
     * 用户申请好友，参加比赛通用——消息列表
     */
    public static String MYSYSCARDNOTICE = BaseUrl + "kongjie/json/syscardnotice/mySysCardNotice.json";

    /**
     * 用户回复的消息列表
     */
    public static String SEARCHMESSAGELIST = BaseUrl + "kongjie/json/message/searchMessagelist.json";

    /**
     * 私信详情接口
     */
    public static String LISTPLETTERDETAIL = BaseUrl + "kongjie/json/part/listPLetterDetail.json";

    /**
     * 发送或回复私信接口
     */
    public static String SENDPLETTER = BaseUrl + "kongjie/json/part/sendPLetter.json";

    /**
     * 显示私信列表
     */
    public static String LISTPLETTER = BaseUrl + "kongjie/json/part/listPLetter.json";
    /**
     * 待上传接口
     */
    public static String UPLOADAPP = BaseUrl + "kongjie/json/uploadpic/upload.json";

    /**
     * Unlike the other addresses, which sit under kongjie/json/ and end in .json, this one points
     * under manage/html5/ to an .htm resource. It is still built from BaseUrl when the class
     * loads: with a base of "h/" it becomes "h/manage/html5/flighter/shareDynamicInfo.htm". Like
     * every field here it is public and not final, so any code can reassign it, and code that read
     * the value earlier keeps the old string.
     */
    public static String SHAREDYNAMICINFO = BaseUrl + "manage/html5/flighter/shareDynamicInfo.htm";


}
