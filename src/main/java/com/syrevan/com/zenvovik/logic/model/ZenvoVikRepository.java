/*
 * Singleton gateway for server calls, built lazily and holding the application context and a
 * RequestSender. It builds the common request parameters and defines Volley listener classes that
 * turn JSON replies into ResultCallback calls. Each success listener reads "code" and "msg".
 * ErrorCodes.CODE_OK leads to onSuccess with the JSON or a parsed model. Any other code leads to
 * onError with the server's code and message. Read or parse failures and every Volley error become
 * ErrorCodes.CODE_REQUEST_FAILED with networkErrorMessage. A null reply produces no callback at
 * all.
 */
package com.syrevan.com.zenvovik.logic.model;

import android.content.Context;

import app.sdk.GameSdk;

import com.alterel.PrefsManager;
import com.alterel.security.util.AppInfoUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.ad.utils.AppChannelUtils;
import com.cmcm.cn.loginsdk.bean.UserInfoBean;
import com.cmcm.cn.loginsdk.newstorage.AppSaveAccountInfoUtils;
import com.cmcm.cn.loginsdk.newstorage.UserInfoStore;
import com.cmcm.cn.loginsdk.util.SdkUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZenvoVikRepository {

    /**
     * Shared text for every locally detected failure. It is public and non-final, so changing it
     * changes what all listeners report.
     */
    public static String networkErrorMessage = "网络错误";
    /**
     * volatile so threads that read it without the lock see a fully constructed repository.
     */
    private static volatile ZenvoVikRepository instance;
    public Context context;
    /**
     * Created in the constructor with the same context. The field is public and can be replaced.
     */
    public RequestSender requestSender;

    private ZenvoVikRepository(Context context) {
        this.context = context;
        requestSender = new RequestSender(context);
    }

    /**
     * The first call takes GameSdk's application context as it is at that moment. Later calls
     * return the same instance whatever that context has become.
     */
    public static ZenvoVikRepository getInstance() {
        if (instance == null) {
            synchronized (ZenvoVikRepository.class) {
                if (instance == null) {
                    instance = new ZenvoVikRepository(GameSdk.getInstance().appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Same rule as AccountBase.getAccessToken. It returns an empty string unless the store reports
     * a logged-in user and also returns a non-null one.
     */
    public final String getAccessToken() {
        UserInfoStore store = UserInfoStore.getInstance(context);
        boolean loggedIn = store.hasLoggedInUser();

        UserInfoBean info = UserInfoStore.getInstance(context).getLoggedInUser();

        if (info != null && loggedIn) {
            return info.getAccessToken();
        }
        return "";
    }

    /**
     * Device id as supplied by GameSdk's request manager.
     */
    public static String getDeviceId() {
        PrefsManager.getInstance();
        return GameSdk.getInstance().requestManager.getDeviceId();
    }

    /**
     * Version code as a decimal string, so 57 becomes "57".
     */
    public static String getAppVersion() {
        return String.valueOf(AppInfoUtil.getVersionCode(GameSdk.getInstance().appContext));
    }

    public static String getApkChannel() {
        return String.valueOf(AppChannelUtils.getChannelId());
    }


    /**
     * Builds the common request body: Android id, business id, access token, app version, channel,
     * device-login token and a fixed task_conf_id. An exception while filling it is printed, and
     * the object is returned with only the keys put before the failure. On Android, putting a null
     * value removes the key instead of storing null.
     */
    public final JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("xaid", SdkUtil.getAndroidId(context));
            params.put("businessid", getBusinessId());
            // An empty string when nobody is logged in, so the key is still present.
            params.put("app_token", getAccessToken());
            params.put("apkversion", getAppVersion());
            params.put("apkchannel", getApkChannel());
            params.put("device_token", AppSaveAccountInfoUtils.getDeviceLoginAccessToken(context));
            params.put("task_conf_id", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Fixed value, the same in every request.
     */
    public static String getBusinessId() {
        return "395855142";
    }

    /**
     * Generic success listener. It passes the raw JsonObject to onSuccess when code is OK, and
     * otherwise calls onError with the server's code and msg.
     */
    static final class CodeRoutingListener implements Response.Listener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public CodeRoutingListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public final void onResponse(final Object response) {
            // The cast is outside the try, so a reply that is not a JsonObject throws back to
            // Volley instead of reaching the callback.
            final JsonObject json = (JsonObject) response;
            // A null reply is dropped, and the callback is never called.
            if (json != null) {
                try {
                    // A missing code or msg, or a value of the wrong type, throws into the catch,
                    // which reports it as a failed request.
                    final int code = json.get("code").getAsInt();
                    final String message = json.get("msg").getAsString();

                    // onSuccess runs inside the try, so an exception it throws is caught and
                    // onError follows.
                    if (code == ErrorCodes.CODE_OK) {
                        this.callback.onSuccess(json);
                    } else {
                        this.callback.onError(code, message);
                    }
                } catch (final Exception ignore) {
                    this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
                }
            }
        }
    }

    public static final class DownloadReportErrorListener implements Response.ErrorListener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public DownloadReportErrorListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(final VolleyError error) {
            // Every Volley error is reported as ErrorCodes.CODE_REQUEST_FAILED with the shared network
            // error text. The VolleyError itself is not passed on.
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
        }
    }

    static final class NetworkErrorListener implements Response.ErrorListener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public NetworkErrorListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(final VolleyError error) {
            // Every Volley error is reported as ErrorCodes.CODE_REQUEST_FAILED with the shared network
            // error text. The VolleyError is dropped.
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
        }
    }

    /**
     * Success listener for the withdraw history. On code OK it turns "list" into WithdrawRecord
     * objects and passes that List to onSuccess.
     */
    public static final class WithdrawRecordsListener implements Response.Listener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public WithdrawRecordsListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        /**
         * 解析提现记录列表 (list: money / status / time)
         */
        @Override
        public final void onResponse(final Object response) {
            final JsonObject json = (JsonObject) response;
            if (json != null) {
                try {
                    final int code = json.get("code").getAsInt();
                    final String message = json.get("msg").getAsString();
                    // A non-OK code is reported before "list" is read, so error replies need not
                    // carry one.
                    if (code != ErrorCodes.CODE_OK) {
                        this.callback.onError(code, message);
                        return;
                    }
                    // The list is built only after code is OK. A reply without "list", or with
                    // an incomplete entry, ends in the catch and is reported as a failed request.
                    final List<WithdrawRecord> list = new ArrayList<>();
                    final JsonArray array = json.get("list").getAsJsonArray();
                    // Each entry must be an object whose money, status and time can be read as
                    // strings. An empty array gives an empty list to onSuccess.
                    for (int i = 0; i < array.size(); i++) {
                        final JsonObject item = array.get(i).getAsJsonObject();
                        final WithdrawRecord record = new WithdrawRecord();
                        // getAsString also accepts JSON numbers, so a money value of 10 arrives as
                        // "10".
                        record.money = item.get("money").getAsString();
                        record.status = item.get("status").getAsString();
                        record.time = item.get("time").getAsString();
                        list.add(record);
                    }

                    // Inside the try, so an exception thrown by onSuccess is caught and reported
                    // through onError.
                    this.callback.onSuccess(list);
                } catch (final Exception ignore) {
                    this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
                }
            }
        }
    }

    public static final class WithdrawRecordsErrorListener implements Response.ErrorListener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public WithdrawRecordsErrorListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(final VolleyError error) {
            // Every Volley error is reported as ErrorCodes.CODE_REQUEST_FAILED with the shared network
            // error text. The VolleyError is dropped.
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
        }
    }

    /**
     * Success listener for the withdraw page. It parses the balance, the exchange rate and the
     * withdraw options into a WithdrawInfo.
     */
    public static final class WithdrawInfoListener implements Response.Listener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public WithdrawInfoListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        /**
         * 解析提现信息 (total_coin, exchange_rate, withdraw_conf: money / discount)
         */
        @Override
        public final void onResponse(final Object response) {
            final JsonObject json = (JsonObject) response;
            if (json != null) {
                try {
                    final int code = json.get("code").getAsInt();
                    final String message = json.get("msg").getAsString();
                    if (code != ErrorCodes.CODE_OK) {
                        this.callback.onError(code, message);
                        return;
                    }
                    final WithdrawInfo info = new WithdrawInfo();
                    // Values are read as strings and then parsed, so "12.5" gives 12.5f. A
                    // non-numeric string throws NumberFormatException into the catch.
                    info.totalCoin = Float.parseFloat(json.get("total_coin").getAsString());
                    info.exchangeRate = Float.parseFloat(json.get("exchange_rate").getAsString());
                    final ArrayList<WithdrawOption> withdrawOptions = new ArrayList<>();
                    // getAsJsonArray returns null for a missing key, and array.size() then throws
                    // into the catch. A value that is not an array throws ClassCastException.
                    final JsonArray array = json.getAsJsonArray("withdraw_conf");
                    for (int i = 0; i < array.size(); i++) {
                        final JsonObject item = array.get(i).getAsJsonObject();
                        final WithdrawOption option = new WithdrawOption();
                        option.money = Float.parseFloat(item.get("money").getAsString());
                        option.discount = Float.parseFloat(item.get("discount").getAsString());
                        withdrawOptions.add(option);
                    }
                    // Options keep the server's order, and none starts checked.
                    info.withdrawOptions = withdrawOptions;

                    // Reached only with code OK and every field parsed. A field that fails prints the
                    // stack trace and is reported as a failed request.
                    this.callback.onSuccess(info);
                } catch (final Exception e) {
                    e.printStackTrace();
                    this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
                }
            }
        }
    }

    public static final class WithdrawInfoErrorListener implements Response.ErrorListener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public WithdrawInfoErrorListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(final VolleyError error) {
            // Every Volley error is reported as ErrorCodes.CODE_REQUEST_FAILED with the shared network
            // error text. The VolleyError is dropped.
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
        }
    }

    /**
     * Same code routing as CodeRoutingListener. It passes the raw JsonObject on code OK, and
     * otherwise the server's code and msg.
     */
    public static final class AdEventReportListener implements Response.Listener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public AdEventReportListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public final void onResponse(final Object response) {
            final JsonObject json = (JsonObject) response;
            if (json != null) {
                try {
                    final int code = json.get("code").getAsInt();
                    final String message = json.get("msg").getAsString();

                    // Nothing beyond code and msg is checked, so any OK reply counts as a success.
                    if (code == ErrorCodes.CODE_OK) {
                        this.callback.onSuccess(json);
                    } else {
                        this.callback.onError(code, message);
                    }
                } catch (final Exception ignore) {
                    // Reached on a missing or non-numeric code, a missing msg, or an exception
                    // thrown from onSuccess.
                    this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
                }
            }
        }
    }

    public static final class AdEventReportErrorListener implements Response.ErrorListener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public AdEventReportErrorListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public final void onErrorResponse(final VolleyError error) {
            // Every Volley error is reported as ErrorCodes.CODE_REQUEST_FAILED with the shared network
            // error text. The VolleyError is dropped.
            this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
        }
    }

    /**
     * Same routing again, with the whole JsonObject as the success value.
     */
    public static final class DownloadReportListener implements Response.Listener {

        final ZenvoVikRepository repository;
        final ResultCallback callback;

        public DownloadReportListener(final ZenvoVikRepository repository, final ResultCallback callback) {
            this.repository = repository;
            this.callback = callback;
        }

        @Override
        public final void onResponse(final Object response) {
            final JsonObject json = (JsonObject) response;
            if (json != null) {
                try {
                    final int code = json.get("code").getAsInt();
                    // msg is read even for OK replies, so an OK reply without msg is reported as a
                    // failed request.
                    final String message = json.get("msg").getAsString();

                    if (code == ErrorCodes.CODE_OK) {
                        this.callback.onSuccess(json);
                    } else {
                        this.callback.onError(code, message);
                    }
                } catch (final Exception ignore) {
                    this.callback.onError(ErrorCodes.CODE_REQUEST_FAILED, ZenvoVikRepository.networkErrorMessage);
                }
            }
        }
    }
}
