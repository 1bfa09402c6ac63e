package app.support;

/**
 * Holds one brand's flags for the quick menu, the top message and the quick-select popup.
 */
public class BrandSettings {

    /**
     * There is no setter, so every instance keeps this default brand code.
     */
    private String brand = "NUSKIN";           // 브랜드 구별 코드
    private String code;                       // 브랜드 코드
    private String label = "";                 // 페이지용 브랜드 라벨
    private String message = "";               // 최상단 메시지
    private String hint = "";                  // 브랜드 간편 선택 팝업용 메시지
    private boolean active = true;             // 브랜드 간편 선택 대상
    private boolean selected;                  // 퀵 메뉴 선택 상태
    private boolean shown;                     // 최상단 메시지 보여주는 상태
    private boolean checked;                   // 브랜드 간편 선택 CheckBox 상태
    private boolean visible = true;            // 최상단 메시지 보기 설정 값

    // Session state of the main screen
    private String layoutType = "";            // "ARO" selects the ARO dialog layouts
    private String appMode = "";               // "ARO" mode, handed to the barcode screen
    private boolean login;
    private String currentUrlToProgress = "";  // URL whose loading back may cancel
    private String mainNoticeFlag = "";
    private boolean supported;                 // calls are supported on this device

    public String getBrand() {
        return brand;
    }

    public String getMessage() {
        return message;
    }

    public String getCode() {
        return code;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShown() {
        return shown;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getAppMode() {
        return appMode;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getCurrentUrlToProgress() {
        return currentUrlToProgress;
    }

    public void setCurrentUrlToProgress(String url) {
        this.currentUrlToProgress = url;
    }

    public String getMainNoticeFlag() {
        return mainNoticeFlag;
    }

    /** Calls are available where the device supports them (setSupported). */
    public boolean isCallAvailable() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    /** The tablet check is the selected flag, which isSelected() reads. */
    public void setTablet(boolean tablet) {
        this.selected = tablet;
    }


}
