/*
 * Holds the reply to a bKash validation request: a numeric status, a message, a transaction id,
 * the amount and the wallet number. Gson fills these from the JSON keys named in each
 * SerializedName, and callers read them through getters only.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BkashResponse {
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("trxId")
    private String trxId;
    @Expose
    @SerializedName("amount")
    private Double amount;
    @Expose
    @SerializedName("wallet")
    private String wallet;

    public Double getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTrxId() {
        return trxId;
    }

    public String getWallet() {
        return wallet;
    }

}
