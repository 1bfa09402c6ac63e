/*
 * Integer identifiers for the API calls, one per endpoint named in the trailing comment, numbered
 * downward from -101 to -112 with no gaps.
 */
package com.lorreno.user.paypoplibrary.network.network_info;

public interface API {

    int GETVERSION   = -101; // getVersion
    int CREATEORDER  = -102; // createOrder
    int NOINTCARD    = -103; // nointCard
    int CARDPAY      = -104; // cardPay
    int RESULTORDERUPDATE = -105; // resultOrderUpdate
    int STMTSTOREVIEW = -106;     // stmtStoreView
    int CARDPAYCANCEL = -107;     // cardPayCancel
    int MIDALIASLIT   = -108;     //midAliasList
    int PAYCANCEL     = -109;         //payCancel
    int PAYCANCELKTC  = -110;          //cardPayCancel_KTC
    int CATID         = -111;          //catId
    int CARDPAYKEYIN  = -112;          //cardPayKeyin

}
