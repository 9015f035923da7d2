/*
 * Exposes a shared "userinfo" table through a content provider under one authority with two URI
 * patterns: "user/#" (code 1) addresses one row by numeric id, and "user" (code 2) addresses the
 * whole table. Query, update and delete on an id URI join the caller's selection with an accountId
 * equality, while on the table URI they pass the selection through unchanged. Insert accepts only
 * the table URI, stamps the row, and then hands it to a background task that may fetch an access
 * token before writing it. Every database call goes through the helper created in onCreate.
 */
package com.cmcm.cn.loginsdk.newstorage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.cn.loginsdk.callback.AccessTokenObtentionCallback;
import com.cmcm.cn.loginsdk.login.cloud.CloudLoginManager;
import com.cmcm.cn.loginsdk.util.ExecutorHolder;
import com.cmcm.cn.loginsdk.util.SdkUtil;
import com.cmcm.cn.loginsdk.util.codec.TokenCodec;

/** 用户账号信息共享，对外提供实现类 **/
public class AccountSourceProvider extends ContentProvider {
    /**
     * Maps URIs to codes 1 and 2; any other URI yields NO_MATCH, which every method below treats
     * as unsupported.
     */
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    private TransactionalDatabase dbHelper = null;

    static {
        uriMatcher.addURI("com.alterel.mguard_cn.accountshare",
                "user/#",
                1);
        uriMatcher.addURI("com.alterel.mguard_cn.accountshare",
                "user",
                2);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new TransactionalDatabase(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        switch(uriMatcher.match(uri)) {
            case 1:
                // The id from the URI is ANDed with any caller selection, e.g. ".../user/7" with
                // selection "login=1" gives "login=1 and accountId=7"; selectionArgs still bind
                // only the caller's placeholders.
                String where = "accountId" + "="
                        + ContentUris.parseId(uri);
                where = !TextUtils.isEmpty(selection) ? selection + " and " + where : where;
                return dbHelper.query("userinfo",
                        projection, where, selectionArgs, sortOrder);
            case 2:
                return dbHelper.query("userinfo",
                        projection, selection, selectionArgs, sortOrder);
        }
        // An unmatched URI returns a null cursor rather than throwing, unlike getType.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch(uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.item"
                        + "/user";
            case 2:
                return "vnd.android.cursor.dir"
                        + "/user";
            default:
                // Unknown URIs throw here, while query, update and delete return null or 0 for
                // them.
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Only the collection URI is accepted; an id URI gets null back.
        if(uriMatcher.match(uri) != 2) {
            return null;
        }
        if (values != null && getContext() != null) {
            // A row inserted while no user is logged in is flagged with login "1".
            if (UserInfoStore.getInstance(getContext()).getLoggedInUser() == null && values != null) {
                //没有登录用户时,自动登录插入用户
                values.put("login", "1");
            }
            // "userflag" always holds this provider's own package name, overwriting any value the
            // caller supplied.
            values.put("userflag", getContext().getPackageName());
            boolean result = fetchAccessTokenAsync(values);
            // The direct insert runs only when scheduling the background task threw; otherwise any
            // insert happens inside the token callback.
            if (!result) {
                dbHelper.insert("userinfo", values);
            }
        }
        // Returns the incoming URI unchanged, not a URI carrying the new row id.
        return uri;
    }

    /**
     * Returns true once the task is handed to the executor, before it has run, and false only if
     * scheduling threw.
     */
    private boolean fetchAccessTokenAsync(final ContentValues values) {
        try {
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    // values is non-null here because insert checked it before calling.
                    final String accessToken = values != null ? (String) values.get("accestoken") : "";
                    // A token is fetched only when the row has no "accestoken" and
                    // SdkUtil.isMguardApp is true for this context.
                    if (TextUtils.isEmpty(accessToken) && SdkUtil.isMguardApp(getContext())) {
                        // The stored "token" is encoded before being sent, and the returned access
                        // token is decoded before being written into the row.
                        new CloudLoginManager(getContext()).fetchAccessToken(TokenCodec.encode(values.getAsString("token")), new AccessTokenObtentionCallback() {
                            @Override
                            public void onObtention(String accessToken) {
                                // An empty returned token leaves the row unwritten.
                                if (!TextUtils.isEmpty(accessToken)) {
                                    values.put("accestoken", TokenCodec.decode(accessToken));
                                    dbHelper.insert("userinfo", values);
                                }
                            }
                        });
                    }
                }
            });
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch(uriMatcher.match(uri)) {
            case 1:

                String where = "accountId" + "="
                        + ContentUris.parseId(uri);
                where = !TextUtils.isEmpty(selection) ? selection + " and " + where : where;
                return dbHelper.delete("userinfo",
                        where, selectionArgs);
            case 2:
                return dbHelper.delete("userinfo", selection, selectionArgs);
        }
        // Unmatched URIs delete nothing and report 0 rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        switch(uriMatcher.match(uri)) {
            case 1:
                String where = "accountId" + "="
                        + ContentUris.parseId(uri);
                where = !TextUtils.isEmpty(selection) ? selection + " and " + where : where;
                return dbHelper.update("userinfo",
                        values, where, selectionArgs);
            case 2:
                return dbHelper.update("userinfo", values,
                        selection, selectionArgs);
        }
        // Unmatched URIs update nothing and report 0 rows.
        return 0;
    }
}
