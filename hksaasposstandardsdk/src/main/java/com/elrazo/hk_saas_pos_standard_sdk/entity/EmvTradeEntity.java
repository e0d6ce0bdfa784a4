package com.elrazo.hk_saas_pos_standard_sdk.entity;

/**
 * 描述：一笔刷卡交易读到的卡片数据
 */
public class EmvTradeEntity {

    /**
     * 服务点输入方式码（第 22 域）
     */
    public String f22;
    public String terminalNo;
    /**
     * 金额（分）
     */
    private int amount;
    /**
     * 1 磁条卡，2 IC 卡，3 非接卡（CardTypeConstant）
     */
    private int cardType;
    private String cardNo;
    private String cardSerialNo;
    private String track2;
    private String track3;
    private String EXPDate;
    private String ICC55;
    private String PINCipher;

    public String getTerminalNo() {
        return terminalNo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardSerialNo() {
        return cardSerialNo;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSerialNo = cardSerialNo;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getEXPDate() {
        return EXPDate;
    }

    public void setEXPDate(String EXPDate) {
        this.EXPDate = EXPDate;
    }

    public String getICC55() {
        return ICC55;
    }

    public void setICC55(String ICC55) {
        this.ICC55 = ICC55;
    }

    public String getPINCipher() {
        return PINCipher;
    }

    public void setPINCipher(String PINCipher) {
        this.PINCipher = PINCipher;
    }
}
