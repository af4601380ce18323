package net.rennelia.brac.bmfpoerptup.BkashColl;

import j.b.b.x.a;
import j.b.b.x.c;

/**
 * All fields are boxed types, so each getter can return null. Check before unboxing status or
 * amount.
 */
public class BkashResponse {
    @a
    @c("status")
    private Integer status;
    @a
    @c("message")
    private String message;
    @a
    @c("trxId")
    private String trxId;
    @a
    @c("amount")
    private Double amount;
    @a
    @c("wallet")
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
