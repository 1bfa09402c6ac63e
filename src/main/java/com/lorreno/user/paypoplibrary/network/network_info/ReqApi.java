/*
 * Mutable request holder. Each method fills the fields for one API call and leaves all other
 * fields as they were. An instance reused across calls therefore carries values over from earlier
 * calls. Several names exist twice with different capitalization: AppId/appId, Mid/mid,
 * TrackData/trackData, Psn/psn, Type/type and NoComp/noComp. Each pair is two separate fields.
 * nointCard and catId write the capitalized ones; the other methods write the lowercase ones.
 */
package com.lorreno.user.paypoplibrary.network.network_info;

public class ReqApi {

    /**
     * Only nointCard writes AppId, TrackData, Psn and EncType; Mid is written by nointCard and
     * catId.
     */
    private String AppId;
    private String Mid;
    private String TrackData;
    private String Psn;
    private String EncType;
    private String appId;
    private String mid;
    private String goodName;
    private String price;
    private String noTrade;
    private String resultCode;
    private String dtTrade;
    private String noStore;
    private String userId;
    private String resultMsg;
    private String orderKey;
    private String oid;
    private String tid;

    /**
     * CatId, NoComp and Type are written only by catId.
     */
    public String CatId;
    public String NoComp;
    public String Type;
    public String msg;
    public String buyerName;
    public String url;
    public String signData;

    public String notiUrl;
    public String authentification;
    public String buyeremail;
    public String buyertel;
    public String type;
    public String orderNum;
    public String reservedData;
    public String psn;
    public String signature;
    public String trackData;

    public String cancelReason;
    public String cardQuota;
    public String currency;
    public String quotainterest;
    public String clView;

    public String clpaymethod;
    public String noComp;


    /**
     * Fills only the capitalized fields; appId, mid, trackData and psn stay untouched.
     */
    public void nointCard(String AppId, String Mid, String TrackData, String Psn, String EncType) {
        this.AppId = AppId;
        this.Mid = Mid;
        this.TrackData = TrackData;
        this.Psn = Psn;
        this.EncType = EncType;
    }

    /**
     * All 22 parameters are Strings passed by position, so swapped arguments still compile. The
     * parameter geturl is stored in the field url.
     */
    public void cardPayNew(String appId, String mid, String userId, String noStore, String goodName, String price,
                           String cardQuota, String authentification, String currency, String quotainterest, String signature,
                           String geturl, String trackData, String psn, String type, String orderNum, String reservedData, String notiUrl, String orderKey, String buyerName, String buyeremail, String buyertel) {
        this.appId = appId;
        this.mid = mid;
        this.userId = userId;
        this.noStore = noStore;
        this.goodName = goodName;
        this.price = price;
        this.cardQuota = cardQuota;
        this.authentification = authentification;
        this.currency = currency;
        this.quotainterest = quotainterest;
        this.signature = signature;
        this.url = geturl;
        this.trackData = trackData;
        this.psn = psn;
        this.type = type;
        this.orderNum = orderNum;
        this.reservedData = reservedData;
        this.notiUrl = notiUrl;
        this.orderKey = orderKey;
        this.buyerName = buyerName;
        this.buyeremail = buyeremail;
        this.buyertel = buyertel;
    }

    /**
     * Sets the same six order fields that cardPayNew also sets, without any card or buyer data.
     */
    public void createOrder( String appId, String mid, String goodName, String price, String userId, String noStore) {
        this.appId = appId;
        this.mid = mid;
        this.goodName = goodName;
        this.price = price;
        this.userId = userId;
        this.noStore = noStore;
    }

    /**
     * The argument order differs from resultOrderUpdate: this takes dtTrade, noTrade, orderKey,
     * tid, while resultOrderUpdate takes orderKey, dtTrade, noTrade.
     */
    public void resultOrderUpdateKtc(String appId, String mid, String resultCode, String resultMsg, String dtTrade, String noTrade, String orderKey, String tid) {
        this.appId = appId;
        this.mid = mid;
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.dtTrade = dtTrade;
        this.noTrade = noTrade;
        this.orderKey = orderKey;
        this.tid = tid;
    }

    public void resultOrderUpdate(String appId, String mid, String resultCode, String resultMsg, String orderKey, String dtTrade, String noTrade) {
        this.appId = appId;
        this.mid = mid;
        this.resultCode = resultCode; //resultCode
        this.resultMsg = resultMsg; //resultMsg
        this.orderKey = orderKey; //orderKey
        this.dtTrade = dtTrade; //dtTrade(거래일시)
        this.noTrade = noTrade; //noTrade
    }

    /**
     * The argument newOid is stored in oid; appId and tid are shared with the payment and cancel
     * methods.
     */
    public void stmtStoreView( String appId, String newOid, String tid) {
        this.appId = appId;
        this.oid = newOid;
        this.tid = tid;
    }


    /**
     * Writes the lowercase noComp, not the NoComp that catId sets.
     */
    public void midAliasList(String appId, String noComp, String clView) {
        this.appId = appId;
        this.noComp = noComp;
        this.clView = clView;
    }


    public void payCancel(String appId, String tid, String mid, String msg, String cancelReason, String signData, String clpaymethod) {
        this.appId = appId;
        this.tid = tid;
        this.mid = mid;
        this.msg = msg;
        this.cancelReason = cancelReason;
        this.signData = signData;
        this.clpaymethod = clpaymethod;
    }

    /**
     * Same assignments as payCancel, plus noTrade.
     */
    public void payCancelKtc(String appId, String tid, String mid, String msg, String cancelReason, String signData, String clpaymethod, String noTrade) {
        this.appId = appId;
        this.tid = tid;
        this.mid = mid;
        this.msg = msg;
        this.cancelReason = cancelReason;
        this.signData = signData;
        this.clpaymethod = clpaymethod;

        this.noTrade = noTrade;
    }


    /**
     * Writes the capitalized Type, Mid, CatId and NoComp, leaving type, mid and noComp as they
     * were.
     */
    public void catId(String type, String mid, String catId, String noComp) {
        this.Type = type;
        this.Mid = mid;
        this.CatId = catId;
        this.NoComp = noComp;
    }

}
