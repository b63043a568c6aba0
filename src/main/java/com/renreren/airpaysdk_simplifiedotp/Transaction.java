package com.renreren.airpaysdk_simplifiedotp;

import java.util.Map;

/*
 * One transaction of the gateway's transaction answer, as ParseTransAction fills it.
 */
public class Transaction {
    /**
     * Every field is a String and stays null until its setter runs. No setter parses, trims or
     * checks its value, so amounts, dates, codes and flags are kept exactly as the text that was
     * passed in.
     */
    private String STATUS;
    private String STATUSMSG;
    private String TXN_MODE;
    private String TRANSACTIONID;
    /**
     * TRANSACTIONAMT, SURCHARGE and BILLEDAMOUNT are text as well. Parse them before comparing or
     * adding, because string order is not numeric order: "10.00" sorts before "9.00".
     */
    private String TRANSACTIONAMT;
    private String TRANSACTIONSTATUS;
    private String MERCHANTTRANSACTIONID;
    private String MERCHANTPOSTTYPE;
    private String MERCHANTKEY;
    private String CUSTOMVAR;
    /**
     * Stored as given, like every other field. This class never compares it with the other values.
     */
    private String SECUREHASH;
    private String TXN_DATE_TIME;
    private String TXN_CURRENCY_CODE;
    private String TRANSACTIONVARIANT;
    private String CHMOD;
    private String BANKNAME;
    private String CARDISSUER;
    private String FULLNAME;
    private String EMAIL;
    private String CONTACTNO;
    private String MERCHANT_NAME;
    private String SETTLEMENT_DATE;
    private String SURCHARGE;
    private String BILLEDAMOUNT;
    private String ISRISK;
    /**
     * The map is stored and returned by reference, not copied. A change made through the map given
     * to setMyMap, or through the one returned by getMyMap, shows up in this transaction too.
     */
    private Map<String, String> myMap;

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getSTATUSMSG() {
        return STATUSMSG;
    }

    public void setSTATUSMSG(String STATUSMSG) {
        this.STATUSMSG = STATUSMSG;
    }

    public String getTXN_MODE() {
        return TXN_MODE;
    }

    public void setTXN_MODE(String TXN_MODE) {
        this.TXN_MODE = TXN_MODE;
    }

    public String getTRANSACTIONID() {
        return TRANSACTIONID;
    }

    public void setTRANSACTIONID(String TRANSACTIONID) {
        this.TRANSACTIONID = TRANSACTIONID;
    }

    public String getTRANSACTIONAMT() {
        return TRANSACTIONAMT;
    }

    public void setTRANSACTIONAMT(String TRANSACTIONAMT) {
        this.TRANSACTIONAMT = TRANSACTIONAMT;
    }

    public String getTRANSACTIONSTATUS() {
        return TRANSACTIONSTATUS;
    }

    public void setTRANSACTIONSTATUS(String TRANSACTIONSTATUS) {
        this.TRANSACTIONSTATUS = TRANSACTIONSTATUS;
    }

    public String getMERCHANTTRANSACTIONID() {
        return MERCHANTTRANSACTIONID;
    }

    public void setMERCHANTTRANSACTIONID(String MERCHANTTRANSACTIONID) {
        this.MERCHANTTRANSACTIONID = MERCHANTTRANSACTIONID;
    }

    public String getMERCHANTPOSTTYPE() {
        return MERCHANTPOSTTYPE;
    }

    public void setMERCHANTPOSTTYPE(String MERCHANTPOSTTYPE) {
        this.MERCHANTPOSTTYPE = MERCHANTPOSTTYPE;
    }

    public String getMERCHANTKEY() {
        return MERCHANTKEY;
    }

    public void setMERCHANTKEY(String MERCHANTKEY) {
        this.MERCHANTKEY = MERCHANTKEY;
    }

    public String getCUSTOMVAR() {
        return CUSTOMVAR;
    }

    public void setCUSTOMVAR(String CUSTOMVAR) {
        this.CUSTOMVAR = CUSTOMVAR;
    }

    public String getSECUREHASH() {
        return SECUREHASH;
    }

    public void setSECUREHASH(String SECUREHASH) {
        this.SECUREHASH = SECUREHASH;
    }

    public String getTXN_DATE_TIME() {
        return TXN_DATE_TIME;
    }

    public void setTXN_DATE_TIME(String TXN_DATE_TIME) {
        this.TXN_DATE_TIME = TXN_DATE_TIME;
    }

    public String getTXN_CURRENCY_CODE() {
        return TXN_CURRENCY_CODE;
    }

    public void setTXN_CURRENCY_CODE(String TXN_CURRENCY_CODE) {
        this.TXN_CURRENCY_CODE = TXN_CURRENCY_CODE;
    }

    public String getTRANSACTIONVARIANT() {
        return TRANSACTIONVARIANT;
    }

    public void setTRANSACTIONVARIANT(String TRANSACTIONVARIANT) {
        this.TRANSACTIONVARIANT = TRANSACTIONVARIANT;
    }

    public String getCHMOD() {
        return CHMOD;
    }

    public void setCHMOD(String CHMOD) {
        this.CHMOD = CHMOD;
    }

    public String getBANKNAME() {
        return BANKNAME;
    }

    public void setBANKNAME(String BANKNAME) {
        this.BANKNAME = BANKNAME;
    }

    public String getCARDISSUER() {
        return CARDISSUER;
    }

    public void setCARDISSUER(String CARDISSUER) {
        this.CARDISSUER = CARDISSUER;
    }

    public String getFULLNAME() {
        return FULLNAME;
    }

    public void setFULLNAME(String FULLNAME) {
        this.FULLNAME = FULLNAME;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getCONTACTNO() {
        return CONTACTNO;
    }

    public void setCONTACTNO(String CONTACTNO) {
        this.CONTACTNO = CONTACTNO;
    }

    public String getMERCHANT_NAME() {
        return MERCHANT_NAME;
    }

    public void setMERCHANT_NAME(String MERCHANT_NAME) {
        this.MERCHANT_NAME = MERCHANT_NAME;
    }

    public String getSETTLEMENT_DATE() {
        return SETTLEMENT_DATE;
    }

    public void setSETTLEMENT_DATE(String SETTLEMENT_DATE) {
        this.SETTLEMENT_DATE = SETTLEMENT_DATE;
    }

    public String getSURCHARGE() {
        return SURCHARGE;
    }

    public void setSURCHARGE(String SURCHARGE) {
        this.SURCHARGE = SURCHARGE;
    }

    public String getBILLEDAMOUNT() {
        return BILLEDAMOUNT;
    }

    public void setBILLEDAMOUNT(String BILLEDAMOUNT) {
        this.BILLEDAMOUNT = BILLEDAMOUNT;
    }

    public String getISRISK() {
        return ISRISK;
    }

    public void setISRISK(String ISRISK) {
        this.ISRISK = ISRISK;
    }

    public Map<String, String> getMyMap() {
        return myMap;
    }

    /**
     * Passing null here makes getMyMap return null. No empty map is put in its place.
     */
    public void setMyMap(Map<String, String> myMap) {
        this.myMap = myMap;
    }
}
