/*
 * Describes the bKash validation call as a Retrofit interface. validateBkash posts its arguments
 * as form fields to "bKashValidation", relative to the client's base URL, and returns a Call whose
 * body is parsed into BkashResponse.
 */
package net.rennelia.brac.bmfpoerptup.BkashColl;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BkashValidationService {
    @FormUrlEncoded
    @POST("bKashValidation")
    Call<BkashResponse> validateBkash(
            @Field("ApiKey") String apiKey,
            @Field("AppId") String appId,
            @Field("AppVersionCode") String appVersionCode,
            @Field("qsoftid") long renneliaId,
            @Field("BranchCode") String branchCode,
            @Field("PIN") String pin,
            @Field("orgno") String orgNo,
            @Field("orgmemno") String orgMemNo,
            @Field("walletno") String walletNo,
            @Field("amount") int amount,
            @Field("date") String date,
            @Field("CurrentTime") String currentTime
    );
}
