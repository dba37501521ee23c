package network;

import java.util.Map;

import de.valvidex.sdk.models.Models_Customer;
import de.valvidex.sdk.models.Models_Email;
import de.valvidex.sdk.models.Models_EmptyJson;
import de.valvidex.sdk.models.Models_MobileNumber;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * REST calls of the SDK to the identification backend ({@code SdkConfig.server.getApiHost(token)}).
 * Where the callers pass the company id before the token, it goes as a header: Retrofit takes no
 * path parameter after a query parameter.
 */
public interface ApiService {

    /** The identification's state for its token; 4xx for an unknown token. */
    @GET("api/v1/identifications/{token}")
    Call<Models_Customer> getCustomer(@Path("token") String token, @Query("companyId") String companyId);

    /** The server's texts for a language, key to text. */
    @GET("api/v1/messages")
    Call<Map<String, String>> getMessages(@Query("companyId") String companyId, @Query("lang") String language);

    /** The server's Lottie animations, name to JSON. */
    @GET("api/v1/animations")
    Call<Map<String, String>> getAnimations(@Query("companyId") String companyId);

    /** Sends the ident code to the customer by e-mail. */
    @POST("api/v1/identifications/{token}/identcode/email")
    Call<Models_EmptyJson> sendEmailCode(@Body Models_Email email, @Header("companyId") String companyId, @Path("token") String token);

    /** Sends the ident code to the customer by SMS. */
    @POST("api/v1/identifications/{token}/identcode/sms")
    Call<Models_EmptyJson> sendSmsCode(@Body Models_MobileNumber mobileNumber, @Header("companyId") String companyId, @Path("token") String token);

    /** Opens the e-signing transaction of the identification. */
    @POST("api/v1/identifications/{token}/esign/transaction")
    Call<Models_EmptyJson> sendTransactionRequest(@Body Models_EmptyJson body, @Header("companyId") String companyId, @Path("token") String token, @Query("lang") String language);
}
