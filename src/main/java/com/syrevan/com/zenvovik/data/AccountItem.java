package com.syrevan.com.zenvovik.data;

/**
 * One row of the account management list. type: 1 head, 2 nickname, 3 phone, 4 WeChat.
 */
public class AccountItem {

    public int iconRes;
    public int rightIconRes;
    public int type;
    public String title;

    public static class Builder {
        public int iconRes;
        public int rightIconRes;
        /** The right image under the name the account page sets it by; read as rightIconRes. */
        public int errorIcon;
        public int type;
        public String title;

        public AccountItem build() {
            AccountItem item = new AccountItem();
            item.iconRes = iconRes;
            item.rightIconRes = rightIconRes != 0 ? rightIconRes : errorIcon;
            item.type = type;
            item.title = title;
            return item;
        }
    }
}
