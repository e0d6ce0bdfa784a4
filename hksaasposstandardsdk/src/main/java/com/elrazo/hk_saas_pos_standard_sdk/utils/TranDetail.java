/*
 * Holds one payment transaction's record as a mutable bean: identifiers, type, amount, timing,
 * card and bank details, merchant and terminal numbers, and settlement and invoice data. Every
 * text field starts as an empty string, id starts as null, and insertDate starts at construction
 * time, so a fresh instance reads as blank rather than null. The setters store whatever they are
 * given, and getBatchNo also rewrites a null. toString prints a short summary that leaves out card
 * and merchant data.
 */
package com.elrazo.hk_saas_pos_standard_sdk.utils;

import java.util.Date;

public class TranDetail {

    /**
     * This is the only field with no default. It stays null until setId is called, and toString
     * then prints "id=null".
     */
    private Long id;

    /**
     * 交易号
     */
    private String tradeId = "";

    /**
     * 交易号-原交易号
     */
    private String originalTradeId = "";

    /**
     * 交易类型
     */
    private String tradeType = "";

    /**
     * 交易金额
     */
    private String amount = "";

    /**
     * 交易开始时间
     */
    private String tradeBeginTime = "";

    /**
     * 交易结果
     */
    private String tradeResult = "";


    /**
     * 卡号
     */
    private String cardNo = "";

    /**
     * 银行名称
     */
    private String bankName = "";

    /**
     * 授权号
     */
    private String f38 = "";

    /**
     * 交易方式
     */
    private String f22 = "";

    /**
     * 终端交易流水号
     */
    private String f11 = "";

    /**
     * 卡有效期
     */
    private String expDate = "";

    /**
     * 批次号
     */
    private String batchNo = "";

    /**
     * 原交易信息
     */
    private String f61 = "";

    /**
     * 商户号
     */
    private String shopNumber = "";

    /**
     * 商户名
     */
    private String shopName = "";

    /**
     * 银联码
     */
    private String unionPayCode = "";

    /**
     * 终端号
     */
    private String  terminalSn = "";

    /**
     * 银联号
     */
    private String unionTerminalSn = "";


    /**
     * 收单机构
     */
    private String acquiringBank = "";


    /**
     * 发卡机构
     */
    private String bankIssno = "";

    private String unionRefNo = "";

    /**
     * 检索参考号
     */
    private String terminalTxNo = "";

    /**
     * 清算卡号
     */
    private String settleCradNum = "";

    /**
     * 外部订单号
     */
    private String outTradeNo= "";
    /**
     * 关联交易号
     */
    private String relativeTradeId= "";
    /**
     * 发票二维码
     */
    private String invoiceQrCode= "";
    /**
     * 发票申请单号
     */
    private String invoiceOrderID= "";

    /**
     * 交易时间
     */
    private Date insertDate = new Date();


    /**
     * Reports only id, tradeId, tradeType, amount, tradeBeginTime and tradeResult. Text values are
     * wrapped in single quotes, so an unset field prints as '' and a null one as 'null'.
     */
    @Override
    public String toString() {
        return "TranDetail{" +
                "id=" + id +
                ", tradeId='" + tradeId + '\'' +
                ", tradeType='" + tradeType + '\'' +
                ", amount='" + amount + '\'' +
                ", tradeBeginTime='" + tradeBeginTime + '\'' +
                ", tradeResult='" + tradeResult + '\'' +
                '}';
    }

    public String getCardNo() {
        return cardNo;
    }

    /**
     * Stores null as given, and getCardNo will then return null, unlike getBatchNo. Callers must
     * not assume the blank default survives a setter.
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getF38() {
        return f38;
    }

    public void setF38(String f38) {
        this.f38 = f38;
    }

    public String getF22() {
        return f22;
    }

    public void setF22(String f22) {
        this.f22 = f22;
    }

    public String getF11() {
        return f11;
    }

    public void setF11(String f11) {
        this.f11 = f11;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    /**
     * This is the only getter that repairs null. It replaces a null batch number with "" and
     * writes that back, so reading changes state and a later call sees the empty string.
     */
    public String getBatchNo() {
        if(batchNo == null){
            batchNo = "";
        }
        return batchNo;
    }

    /**
     * Accepts null, which stays in the field until the next getBatchNo call turns it into "".
     */
    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getF61() {
        return f61;
    }

    public void setF61(String f61) {
        this.f61 = f61;
    }

    public String getShopNumber() {
        return shopNumber;
    }

    public void setShopNumber(String shopNumber) {
        this.shopNumber = shopNumber;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getUnionPayCode() {
        return unionPayCode;
    }

    public void setUnionPayCode(String unionPayCode) {
        this.unionPayCode = unionPayCode;
    }

    public String getTerminalSn() {
        return terminalSn;
    }

    public void setTerminalSn(String terminalSn) {
        this.terminalSn = terminalSn;
    }

    public String getUnionTerminalSn() {
        return unionTerminalSn;
    }

    public void setUnionTerminalSn(String unionTerminalSn) {
        this.unionTerminalSn = unionTerminalSn;
    }

    public String getAcquiringBank() {
        return acquiringBank;
    }

    public void setAcquiringBank(String acquiringBank) {
        this.acquiringBank = acquiringBank;
    }

    public String getBankIssno() {
        return bankIssno;
    }

    public void setBankIssno(String bankIssno) {
        this.bankIssno = bankIssno;
    }

    public String getUnionRefNo() {
        return unionRefNo;
    }

    public void setUnionRefNo(String unionRefNo) {
        this.unionRefNo = unionRefNo;
    }

    public String getTerminalTxNo() {
        return terminalTxNo;
    }

    public void setTerminalTxNo(String terminalTxNo) {
        this.terminalTxNo = terminalTxNo;
    }

    public String getSettleCradNum() {
        return settleCradNum;
    }

    public void setSettleCradNum(String settleCradNum) {
        this.settleCradNum = settleCradNum;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOriginalTradeId() {
        return originalTradeId;
    }

    /**
     * Stores the trade id this record refers back to. It is independent of tradeId and
     * relativeTradeId, and nothing here links or checks them.
     */
    public void setOriginalTradeId(String originalTradeId) {
        this.originalTradeId = originalTradeId;
    }

    public String getRelativeTradeId() {
        return relativeTradeId;
    }

    public void setRelativeTradeId(String relativeTradeId) {
        this.relativeTradeId = relativeTradeId;
    }

    /**
     * Returns the stored Date itself, and Date is mutable, so changing the returned object changes
     * this record's time.
     */
    public Date getInsertDate() {
        return insertDate;
    }

    /**
     * Keeps the caller's Date object, not a copy, and stores null as is. Until this is called, the
     * field holds the time the object was constructed.
     */
    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getTradeType() {
        return tradeType;
    }

    /**
     * Any string is accepted, and nothing ties it to TradeConstant or TransTypeEnum values.
     */
    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The amount is kept as text with no parsing or format check, so units and decimal places are
     * whatever the caller supplies.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTradeBeginTime() {
        return tradeBeginTime;
    }

    /**
     * The begin time is a free-form string, separate from insertDate, and nothing keeps the two
     * consistent.
     */
    public void setTradeBeginTime(String tradeBeginTime) {
        this.tradeBeginTime = tradeBeginTime;
    }

    public String getTradeResult() {
        return tradeResult;
    }

    /**
     * tradeResult is also free text, and no allowed values are enforced here.
     */
    public void setTradeResult(String tradeResult) {
        this.tradeResult = tradeResult;
    }

    public String getInvoiceQrCode() {
        return invoiceQrCode;
    }

    public void setInvoiceQrCode(String invoiceQrCode) {
        this.invoiceQrCode = invoiceQrCode;
    }

    public String getInvoiceOrderID() {
        return invoiceOrderID;
    }

    public void setInvoiceOrderID(String invoiceOrderID) {
        this.invoiceOrderID = invoiceOrderID;
    }
}
