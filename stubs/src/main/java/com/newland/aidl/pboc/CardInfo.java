package com.newland.aidl.pboc;

/** Stand-in for the Newland SDK (no device here): only what the project calls. */
public class CardInfo {
    private String balance;
    private String acctNo;
    private String cardExpirationDate;

    public String getBalance() {
        return balance;
    }

    public String getAcctNo() {
        return acctNo;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }
}
