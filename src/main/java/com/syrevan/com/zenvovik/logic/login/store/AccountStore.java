/*
 * Persists the signed-in account as one JSON file at the path StoragePaths builds in the app's
 * files directory. saveCurrentAccount serializes an AcountStore holding the Account with Gson,
 * loadCurrentAccount reads it back, and deleteCurrentAccount removes the file. Each method catches
 * and logs its own errors, so callers see a null result or no effect instead of an exception.
 * Because Gson reads fields directly, the session id is written in the encrypted form that Account
 * keeps.
 */
package com.syrevan.com.zenvovik.logic.login.store;

import android.content.Context;
import android.support.annotation.Keep;

import com.syrevan.com.zenvovik.logic.login.AccountLog;
import com.syrevan.com.zenvovik.logic.login.api.Account;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

@Keep
public class AccountStore {

    /**
     * Returns null when the file is missing, unreadable or not valid JSON. An empty file also
     * gives null from Gson.
     */
    public static AcountStore loadCurrentAccount(Context context) {
        AccountLog.log("AccountStore->loadCurrentAccount");
        String accountFilePath = StoragePaths.getAccountFilePath(context);
        String line = null;
        StringBuilder strBuilder = new StringBuilder();
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(accountFilePath);
            br = new BufferedReader(new InputStreamReader(fis));
            // Lines are joined without their line breaks, which JSON parsing does not need.
            while ((line = br.readLine()) != null) {
                strBuilder.append(line);
            }
            return new Gson().fromJson(strBuilder.toString(), AcountStore.class);
        } catch (Exception e) {
            AccountLog.log("AccountStore->loadCurrentAccount, msg=%s", e.getMessage());
        } finally {

            // The finally block runs on every path, including the return right after parsing.
            try {
                if (fis != null) {
                    fis.close();
                }

                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void saveCurrentAccount(Context context, AcountStore acountStore) {
        try {
            AccountLog.log("AccountStore->saveCurrentAccount");
            String accountFilePath = StoragePaths.getAccountFilePath(context);
            Gson gson = new Gson();
            File accountFile = new File(accountFilePath);
            // Serialization happens before the file is opened, so a Gson failure leaves the old
            // file unchanged and is only logged by the outer catch.
            String line = gson.toJson(acountStore);
            BufferedWriter accountFileWriter = null;
            try {
                try {
                    if (!accountFile.exists()) {
                        accountFile.createNewFile();
                    }
                    // FileWriter truncates an existing file, so the new JSON replaces the old
                    // contents instead of being appended to them.
                    FileWriter fileWriter = new FileWriter(accountFile);
                    accountFileWriter = new BufferedWriter(fileWriter);
                    accountFileWriter.write(line);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (accountFileWriter != null) {
                        // Closing the BufferedWriter flushes the buffered JSON into the file; the
                        // text is not written out until this runs.
                        accountFileWriter.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AccountLog.log("AccountStore->saveCurrentAccount close =%s", e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AccountLog.log("AccountStore->saveCurrentAccount =%s", e.getMessage());
        }
    }

    public static void deleteCurrentAccount(Context context) {
        try {
            AccountLog.log("AccountStore->deleteCurrentAccount");
            String accountFilePath = StoragePaths.getAccountFilePath(context);
            File accountFile = new File(accountFilePath);
            // With no file present there is nothing to delete.
            if (accountFile.exists()) {
                accountFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AccountLog.log("AccountStore->deleteCurrentAccount =%s", e.getMessage());
        }
    }

    @Keep
    public static class AcountStore {
        /**
         * Saved as 1 in every file written by this class.
         */
        private int storeVer = 1;

        /**
         * Set when the store object is created, so a save records the time the AcountStore was
         * built, in epoch milliseconds.
         */
        private long lastLoginTime = System.currentTimeMillis();

        private Account account;

        public AcountStore(Account account) {
            this.account = account;
        }

        public int getStoreVer() {
            return storeVer;
        }

        public long getLastLoginTime() {
            return lastLoginTime;
        }

        public Account getAccount() {
            return account;
        }
    }

}
