package net.rennelia.brac.bmfpoerptup.BkashColl;

import o.a0.b;
import o.a0.d;
import o.a0.l_2;

/**
 * Each argument is sent under the key string in its annotation. Keep those keys exactly as
 * written, including the mixed casing of qsoftid, orgno and BranchCode.
 */
public interface BkashValidationService {
    @d
    @l_2("bKashValidation")
    o.d<BkashResponse> validateBkash(
            @b("ApiKey") String apiKey,
            @b("AppId") String appId,
            @b("AppVersionCode") String appVersionCode,
            @b("qsoftid") long renneliaId,
            @b("BranchCode") String branchCode,
            @b("PIN") String pin,
            @b("orgno") String orgNo,
            @b("orgmemno") String orgMemNo,
            @b("walletno") String walletNo,
            @b("amount") int amount,
            @b("date") String date,
            @b("CurrentTime") String CurrentTime
    );
}
