package sdk.account.config;

/**
 * Stand-in for the account SDK's config (not served): holds the account prefs that the account
 * management page clears on logout.
 */
public final class AccountConfig {

    private static final AccountConfig INSTANCE = new AccountConfig();

    public final Prefs prefs = new Prefs();

    public static AccountConfig getInstance() {
        return INSTANCE;
    }

    /** The signed-in account's values. */
    public static final class Prefs {
        public String userId = "";
        public String nickName = "";
        public boolean loggedIn;
        public boolean autoLogin;
        public String accessToken = "";
        public String openId = "";

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        /** Also the app's phone-login flag (PrefsManager.isPhoneLogin), which a code login sets. */
        public void setLoggedIn(boolean loggedIn) {
            this.loggedIn = loggedIn;
            app.sdk.GameSdk.getInstance().requestManager.setLoggedIn(loggedIn);
        }

        public void setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }
    }
}
