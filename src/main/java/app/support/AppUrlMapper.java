/*
 * Translates web page references into in-app route paths and picks the server address for the
 * current build prefix. Two static tables, filled once when the class loads, map exact web strings
 * (relative page paths with their query strings, or script call names) to app paths or to a script
 * call, so lookups must use a string exactly as stored. resolveAroLink handles pages that are not
 * in the tables by substring tests. baseUrl is derived from getServerUrl at class load, so it
 * reflects Logger.logPrefix as it was at that moment.
 */
package app.support;

import android.text.TextUtils;

import app.helper.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class AppUrlMapper {

    /**
     * Keys are compared whole, so a key with a query string matches only that exact query; several
     * keys share a value, e.g. the point and coupon pages both lead to ReadMyMileage.
     */
    public static final Map webToAppLinks = new HashMap();
    /**
     * Maps a web page to a script call to run instead of an app path; it holds a single entry.
     */
    public static final Map webToScriptCalls = new HashMap();
    /**
     * Built by concatenation when the class is initialized; the field is not final, so it keeps
     * that value unless something reassigns it.
     */
    public static String baseUrl = getServerUrl() + "/app";
    public static final String fileSeparator = File.separator;



    static {

        webToAppLinks.put("../members/members_web_obtain_certification.html", "/app/mo/SetupWeb");
        webToAppLinks.put("../bizcalendar/seminar_list.html", "/app/bz/SeminarList");
        webToAppLinks.put("../myoffice/myPoint.html", "/app/my/ReadMyMileage");
        webToAppLinks.put("../myoffice/myoffice_coupon_discount.html", "/app/my/ReadMyMileage");
        webToAppLinks.put("../starPotentialSchoolReservation/starPotentialReservationMain.html", "/app/bz/SchoolCalendar");
        // The notice number in the web key reappears as boardSeq in the app path, e.g. 201875 on
        // both sides.
        webToAppLinks.put("../notice/notice01.html?noticeNo=201875", "/app/board/cr/CustNoticeDetail?boardSeq=201875&boardWkCd=041&page=1");
        webToAppLinks.put("../members/members_update_auth.html", "/app/my/ChangeCheck");
        webToAppLinks.put("../myoffice/myoffice03.html", "/app/my/OrderList");
        webToAppLinks.put("goMemberBenefits()", "/app/mo/newMemberBenefits");
        webToAppLinks.put("../notice/notice01.html?noticeNo=205519", "/app/board/cr/CustNoticeDetail?boardSeq=205519&boardWkCd=041&page=1");
        webToAppLinks.put("../notice/notice01.html?noticeNo=203016", "/app/board/cr/CustNoticeDetail?boardSeq=203016&boardWkCd=041&searchKey=all&searchValue=&page=5");
        webToAppLinks.put("../login/login04.html", "/app/mo/FindPassword");

        webToAppLinks.put("../bustime/bustime.html", "/app/cr/Lounge");
        webToAppLinks.put("../login/login03.html", "/app/mo/FindId");
        webToAppLinks.put("../myoffice/myoffice_loi_apply.html", "/app/bz/MofficeAgreeList");
        webToAppLinks.put("goMemberJoinFromNative()", "/app/mo/simple/invite?channel=MOBILE");
        webToAppLinks.put("../information/information02.html", "/app/board/ab/NtcChildInfoList?boardWkCd=011&searchEtc1=03&searchEtc2=0104");
        webToAppLinks.put("../information/information01.html", "/app/view/ab/greetings");
        webToAppLinks.put("../information/information03.html", "/app/view/ab/NuskinInfo");

        webToAppLinks.put("../reservation/reservation_wic_pusan.html?wicCd=MDM%3D", "/app/bz/ExperienceSelect?wic_cd=03");
        webToAppLinks.put("../reservation/reservation_wic_daegu.html?wicCd=MDI%3D", "/app/bz/ExperienceSelect?wic_cd=02");
        webToAppLinks.put("../reservation/reservation_wic_buchun.html?wicCd=MDc%3D", "/app/bz/ExperienceSelect?wic_cd=07");
        webToAppLinks.put("../reservation/reservation_wic_seoul.html?wicCd=MDE%3D", "/app/bz/ExperienceSelect?&wic_cd=01");
        webToAppLinks.put("../reservation/reservation_wic_gwangju.html?wicCd=MDk%3D", "/app/bz/ExperienceSelect?&wic_cd=09");
        webToAppLinks.put("../reservation/reservation_my_reserv.html", "/app/bz/ReservationHistory?res_cd=04");
        webToAppLinks.put("../reservation/reservation_main.html", "/app/bz/ExperienceSelect");

        webToScriptCalls.put("../myoffice/myoffice13_01.html", "goVolumeChatbot()");
    }




    /**
     * Returns the app path for the first substring test the URL passes, or an empty string when
     * none passes or a nested test fails; the branches are exclusive, so their order decides which
     * branch wins when one URL holds two markers.
     */
    public static String resolveAroLink(String webUrl  ) {

        String link = "";
        if(TextUtils.isEmpty(webUrl)) {
            // the result is not used; an empty URL matches nothing below
        }
        // webUrl must be non-null here, since contains is called on it whatever the check above
        // found.
        if(webUrl.contains("AgeLocLumisSpaAccentFoPlOnIntro.html")) {
            link = "/app/ro/aroShop/fourplusIntroduce04";
        }else if(webUrl.contains("aro_retention_gal_introduce.nse")) {
            link = "/app/ro/aroShop/fourplusIntroduce03";
        }else if(webUrl.contains("AgeLocMeRetentionIntro.html")) {
            link = "/app/ro/aroShop/fourplusIntroduce02";
        }else if(webUrl.contains("LumiSpaRetentionIntro.html")) {
            link = "/app/ro/aroShop/fourplusIntroduce01";
        }else if(webUrl.contains("ShoppingProductDetail.html")) {
            // Both product ids lead to the same detail path, e.g. pd_id=18103292 gives
            // detail/18155396; any other id leaves the link empty because the chain stops at this
            // branch.
            if(webUrl.contains("pd_id=18155396") || webUrl.contains("pd_id=18103292")) {
                link = "/app/ro/aroShop/detail/18155396";
            }
        }else if(webUrl.contains("aro_index.html")) {
            link = "/app/ro/aroShop/list?division_code=N";
        }else if(webUrl.contains("MyAroHistoryList.html")) {
            // ARO 내역
            link = "/app/ro/aroShop/aroHistoryList";
        }else if(webUrl.contains("NtcOrderAgree.html")) {
            link = "/app/ro/aroShop/listNtc";
        }else if(webUrl.contains("MyAroList.html")) {
            link = "/app/ro/aroShop/aroList";
        }else if(webUrl.contains("MyAro15AroOrderAgree.html")) {
            link = "/app/ro/aroShop/list15Per";
        }else if(webUrl.contains("ShoppingCategory.html")) {
            link = "/app/ro/aroShop/list?division_code=N";
        }else if(webUrl.contains("AROAgeLocMeMyAgeLocMeReward.html")) {
            // 에이지로 유스리워드
            link = "/app/ro/aroShop/agelocCurrentList";
        }else if(webUrl.contains("MyAroIntro.html")) {
            // Without the tab flag this branch still matches but sets nothing, so the result stays
            // empty.
            if(webUrl.contains("isYnSelectTab15Aro=Y")) {
                // 15% 아로 페이지
                link = "/app/ro/aroShop/fifteenthIntroduce";
            }
        }else if(webUrl.contains("/cs/cms_rule.nse")) {
        }

        Logger.logDebugObjects("aroLink = ", webUrl, " ->  link = ", link);

        return link;
    }


    /**
     * Chooses the server by the build prefix in Logger.logPrefix; any prefix not listed falls to
     * default, which gives the same server as TEST.
     */
    public static String getServerUrl() {
        String serverUrl;
        switch (Logger.logPrefix) {
            // Only LOCAL can be redirected at run time; the other cases return fixed strings.
            case "LOCAL":
                // the setting "app.localServer" points a run at a server on this machine
                serverUrl = System.getProperty("app.localServer", "http://192.168.10.62");
                break;
            case "STAGE":
                serverUrl = "https://stage.shop.example";
                break;
            case "DEV":
                serverUrl = "https://dev.shop.example";
                break;
            case "TEST":
                serverUrl = "https://test.shop.example";
                break;
            case "REAL":
                serverUrl = "https://www.shop.example";
                break;
            case "REAL_TEST":
                serverUrl = "https://realtest.shop.example";
                break;
            default:
                serverUrl = "https://test.shop.example";
                break;
        }
        return serverUrl;
    }

}
