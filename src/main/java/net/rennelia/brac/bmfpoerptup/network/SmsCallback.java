package net.rennelia.brac.bmfpoerptup.network;

/**
 * Sends a collection SMS through the server's SMS gateway; pendingId names the entries it tells
 * of.
 */
public interface SmsCallback {
    void sendSms(String branchCode, String projectCode, String poNo, String orgNo, String orgMemNo, String toNo, String msg, String pendingId);
}
