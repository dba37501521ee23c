/*
 * Wraps the backend's REST calls for one identification, addressed by the SDK's transaction token
 * under api/v1/identifications/, behind callback-style methods. Each call builds a fresh Retrofit
 * client whose callback executor posts onto the main looper, and enqueue reduces each answer to a
 * body string or an ApiError before a method-specific lambda maps it onto the caller's callback. A
 * ready flag, set when /start or /connect succeeds, releases the Runnables queued through
 * whenReady. The active flag gates what update and fetchCustomer report, and loadApprovalPhrases
 * writes its results into static SdkConfig fields before it downloads the contract.
 */
package base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import app.http.ApiError;
import callbacks.Action;
import callbacks.ApprovalCallback;
import callbacks.ApprovalPhrasesCallback;
import callbacks.CancelCallback;
import callbacks.ChatSendCallback;
import callbacks.ConfirmationCodeCallback;
import callbacks.ContractListener;
import callbacks.CustomerCallback;
import callbacks.ResultCallback;
import callbacks.RetryAction;
import callbacks.SessionManager;
import callbacks.SmsConfirmationCallback;
import callbacks.UploadCallback;
import com.google.gson.Gson;
import de.valvidex.android.eid.models.ApprovalPhrase;
import de.valvidex.android.eid.models.ApprovalPhraseUrl;
import de.valvidex.sdk.IDnowSDK;
import de.valvidex.sdk.SdkConfig;
import de.valvidex.sdk.SdkEventListener;
import de.valvidex.sdk.models.Models_Customer;
import de.valvidex.sdk.models.Models_PDFDocument;
import de.valvidex.sdk.models.Models_Password;
import de.valvidex.sdk.models.Models_RegistrationeSign;
import de.valvidex.sdk.util.AppLogger;
import de.valvidex.sdk.util.CaptureTypes;
import de.valvidex.sdk.util.ErrorFormatter;
import de.valvidex.sdk.util.SessionHandler;
import helpers.ConnectionHelper;
import session.SessionListener;
import transfer.SessionTokenHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The ident session of the video activity on the backend ({@code SdkConfig.server.getApiHost}):
 * customer state and queue, session start, uploads of the captures, chat, TAN, waiting list and
 * the e-signing calls. Every answer is delivered on the main thread.
 */
public class CameraPreviewController {
    /**
     * Request content types: JSON for the bodies built by post and by updateRegistration, raw JPEG
     * bytes for the image uploads.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType JPEG = MediaType.get("image/jpeg");

    private final Context context;
    /**
     * Serves as Retrofit's callback executor and as the target of whenReady posts, so answers and
     * released runnables run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Runnables waiting for ready; markReady empties it, and once ready is set, whenReady posts
     * runnables instead of adding them here.
     */
    private final List<Runnable> whenReady = new ArrayList<>();
    private WeakReference<Activity> activity = new WeakReference<>(null);
    /**
     * Starts true; setActive changes it, and update and fetchCustomer check it before reporting.
     */
    private boolean active = true;
    private boolean ready;

    public CameraPreviewController(Context context) {
        this.context = context;
    }

    /**
     * Paths are declared with encoded = true, so the slashes in a path such as
     * api/v1/identifications/abc/chat stay slashes and are not percent-encoded into one segment.
     */
    interface Rest {
        @GET("{path}")
        Call<ResponseBody> get(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> query);

        @POST("{path}")
        Call<ResponseBody> post(@Path(value = "path", encoded = true) String path, @Body RequestBody body);

        @PUT("{path}")
        Call<ResponseBody> put(@Path(value = "path", encoded = true) String path, @Body RequestBody body);

        @GET
        Call<ResponseBody> download(@Url String url);
    }

    /** Answer of one call: the body text on success, else the error. */
    private interface Reply {
        /**
         * enqueue passes a null body whenever error is set and a null error on success; an empty
         * success body arrives as "".
         */
        void done(String body, ApiError error);
    }

    /**
     * A new client is built on every call, so the host follows the current transaction token; the
     * slash is appended because Retrofit requires a base URL that ends in "/".
     */
    private Rest rest() {
        String base = SdkConfig.server.getApiHost(IDnowSDK.getTransactionToken());
        return new Retrofit.Builder()
                .baseUrl(base.endsWith("/") ? base : base + "/")
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Rest.class);
    }

    /**
     * Example: suffix "/chat" with token abc gives api/v1/identifications/abc/chat; the empty
     * suffix used by get("") addresses the identification itself.
     */
    private static String path(String suffix) {
        return "api/v1/identifications/" + IDnowSDK.getTransactionToken() + suffix;
    }

    /**
     * Each call ends in one reply.done: a non-2xx answer gives an error built from the response,
     * success gives the body text, and a read or transport failure gives an error built from the
     * throwable.
     */
    private void enqueue(Call<ResponseBody> call, Reply reply) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    reply.done(null, ApiError.fromResponse(response));
                    return;
                }
                // try-with-resources closes the body after reading it; body.string() can throw
                // IOException, which becomes an error reply.
                try (ResponseBody body = response.body()) {
                    reply.done(body == null ? "" : body.string(), null);
                } catch (IOException e) {
                    reply.done(null, ApiError.fromThrowable(e));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                reply.done(null, ApiError.fromThrowable(t));
            }
        });
    }

    /**
     * Every GET made through this helper carries companyId as a query parameter.
     */
    private void get(String suffix, Reply reply) {
        Map<String, String> query = new HashMap<>();
        query.put("companyId", IDnowSDK.getCompanyId());
        enqueue(rest().get(path(suffix), query), reply);
    }

    private void post(String suffix, Object body, Reply reply) {
        // A null body is sent as the JSON object {} rather than as an empty request.
        enqueue(rest().post(path(suffix), RequestBody.create(gson.toJson(body == null ? Collections.emptyMap() : body), JSON)), reply);
    }

    /**
     * Builds a map from alternating keys and values: fields("text", "hi") gives {text=hi}. Keys
     * must be Strings and the argument count even, or the cast or the index fails.
     */
    private static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Reply for calls whose outcome is dropped on both success and error.
     */
    private static void ignore(String body, ApiError error) {
    }

    /**
     * Sets ready first, so whenReady calls made by these runnables post to the main handler
     * instead of re-queueing; copying and clearing leaves the queue empty before any runnable
     * runs.
     */
    private void markReady() {
        ready = true;
        List<Runnable> pending = new ArrayList<>(whenReady);
        whenReady.clear();
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    // --- session -----------------------------------------------------------------------------

    public void attach(Activity activity) {
        // Held weakly, so the controller does not keep a finished activity alive.
        this.activity = new WeakReference<>(activity);
    }

    /** While inactive (activity in the background, not in picture-in-picture) no answer is handed on. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * A successful /start marks the session ready; on failure nothing is called and queued
     * runnables stay queued.
     */
    public void startSession(SessionHandler handler, CancelCallback cancelCallback) {
        post("/start", null, (body, error) -> {
            if (error == null) {
                markReady();
            }
        });
    }

    /**
     * Same as startSession, but a failure goes to the helper with the formatted error text.
     */
    public void connect(ConnectionHelper helper) {
        post("/connect", null, (body, error) -> {
            if (error != null) {
                helper.onError(error, ErrorFormatter.formatError(error));
            } else {
                markReady();
            }
        });
    }

    /** Reads the customer state again; a failure goes to the helper. */
    public void update(ConnectionHelper helper) {
        get("", (body, error) -> {
            // Success is not reported; an error is reported only while active.
            if (error != null && active) {
                helper.onError(error, ErrorFormatter.formatError(error));
            }
        });
    }

    /**
     * onReady runs only once the customer state can be read again; on failure nothing runs.
     */
    public void retry(Context context, Runnable onReady) {
        get("", (body, error) -> {
            if (error == null) {
                onReady.run();
            }
        });
    }

    /**
     * Reads the customer state. A request in REQUESTED_CHAT (an agent takes the call) goes to
     * onSuccess; while the customer still waits, the state with its queue position goes to
     * onError and then to onSuccess too; a failed call goes to onError with no customer.
     */
    public void fetchCustomer(SdkEventListener listener, Context context, boolean isStartVideo, CustomerCallback callback) {
        get("", (body, error) -> {
            // Answers that arrive while inactive are dropped without calling the callback at all.
            if (!active) {
                return;
            }
            // Gson returns null for an empty body, so an empty answer is handled like a failed
            // call.
            Models_Customer customer = error == null ? gson.fromJson(body, Models_Customer.class) : null;
            // Worked cases: status REQUESTED_CHAT gives onSuccess once; any other status, or no
            // request, gives onError(customer) and then onSuccess(customer); a failure with no
            // customer gives onError(null) only.
            if (customer != null && customer.getRequest() != null && "REQUESTED_CHAT".equals(customer.getRequest().getStatus())) {
                callback.onSuccess(customer);
            } else {
                callback.onError(customer);
                if (customer != null) {
                    callback.onSuccess(customer);
                }
            }
        });
    }

    public void runWhenReady(Action action) {
        whenReady(action::run);
    }

    /**
     * Once ready, the runnable is posted rather than run inline, so it runs later on the main
     * thread even when called from it.
     */
    public void whenReady(Runnable runnable) {
        if (ready) {
            mainHandler.post(runnable);
        } else {
            whenReady.add(runnable);
        }
    }

    /** The text of a message key in the user's language from the backend; unknown keys give nothing. */
    public void fetchText(String key, Consumer<String> consumer) {
        Map<String, String> query = new HashMap<>();
        query.put("companyId", IDnowSDK.getCompanyId());
        // lang is the device locale's language code, such as "de" for a German locale.
        query.put("lang", java.util.Locale.getDefault().getLanguage());
        enqueue(rest().get("api/v1/messages", query), (body, error) -> {
            if (error == null) {
                // The body is read as a flat JSON object; a non-string value is passed on through
                // toString.
                Map<?, ?> texts = gson.fromJson(body, Map.class);
                Object text = texts == null ? null : texts.get(key);
                if (text != null) {
                    consumer.accept(text.toString());
                }
            }
        });
    }

    // --- uploads -----------------------------------------------------------------------------

    private void uploadStep(byte[] jpeg, CaptureTypes.CaptureStep step, UploadCallback callback, boolean frontSideFirst) {
        // The step's enum name becomes the path: step idfrontside posts to .../images/idfrontside.
        enqueue(rest().post(path("/images/" + step.name()), RequestBody.create(jpeg, JPEG)), (body, error) -> {
            if (error != null) {
                // An upload error shows the "something went wrong" screen with its retry.
                callback.onFailure(true);
            } else if (frontSideFirst) {
                // The startCapture path reports only this callback, without onStepCompleted or the
                // options check.
                callback.onFrontSideUploaded();
            } else {
                callback.onStepCompleted(step);
                // In the self-capture with rerouting, the front side leads to the choice of eID or video.
                if (step == CaptureTypes.CaptureStep.idfrontside && SdkConfig.isPreviewing && SdkConfig.reroutingEnabled) {
                    callback.onShowOptions();
                }
            }
        });
    }

    /** Uploads the front side of the document, which starts the capture on the backend. */
    public void startCapture(Context context, Activity activity, byte[] jpeg, CaptureTypes.CaptureStep step, UploadCallback callback) {
        // Same upload as the other variants; only the frontSideFirst flag differs.
        uploadStep(jpeg, step, callback, true);
    }

    /**
     * uploadImage, uploadCapture and upload share this path: onStepCompleted, then onShowOptions
     * when the conditions below hold.
     */
    public void uploadImage(Context context, Activity activity, byte[] jpeg, CaptureTypes.CaptureStep step, UploadCallback callback) {
        uploadStep(jpeg, step, callback, false);
    }

    public void uploadCapture(Context context, Activity activity, byte[] jpeg, CaptureTypes.CaptureStep step, UploadCallback callback) {
        uploadStep(jpeg, step, callback, false);
    }

    public void upload(Context context, Activity activity, byte[] jpeg, CaptureTypes.CaptureStep step, UploadCallback callback) {
        uploadStep(jpeg, step, callback, false);
    }

    /** Uploads a picture of the session named by its token; done runs after the call either way. */
    public void uploadImage(byte[] jpeg, String sessionToken, Runnable done) {
        // A null picture is sent as an empty JPEG body; done runs on success and failure alike.
        enqueue(rest().post(path("/images/session/" + sessionToken), RequestBody.create(jpeg == null ? new byte[0] : jpeg, JPEG)),
                (body, error) -> done.run());
    }

    // --- chat --------------------------------------------------------------------------------

    public void sendChatMessage(String text, ChatSendCallback callback) {
        // Posts {"text": text}; the callback learns success or failure but not the error.
        post("/chat", fields("text", text), (body, error) -> {
            if (error == null) {
                callback.onSendSuccess();
            } else {
                callback.onSendFailure();
            }
        });
    }

    public void sendMessage(String companyId, String token, CharSequence text, SessionHandler handler, SessionTokenHolder sessionToken) {
        // Posts the text to the same /chat endpoint as sendChatMessage and drops the outcome;
        // CharSequence is turned into a String so Gson writes it as text.
        post("/chat", fields("text", String.valueOf(text)), CameraPreviewController::ignore);
    }

    // --- waiting list ------------------------------------------------------------------------

    public void sendWaitingSms(String companyId, String token, String phoneNumber, SessionHandler handler, SessionManager callback) {
        // The callback may be null; on failure nothing is called.
        post("/waitinglist/sms", fields("phoneNumber", phoneNumber), (body, error) -> {
            if (error == null && callback != null) {
                callback.onConfirmed();
            }
        });
    }

    public void registerWaitingNotification(String companyId, String token, SessionListener listener) {
        // The push token is read from the SDK at the time of the call.
        post("/waitinglist/push", fields("pushToken", IDnowSDK.getFirebaseToken()), (body, error) -> {
            if (error == null && listener != null) {
                listener.onRegistered();
            }
        });
    }

    public void registerWaiting(String companyId, String token, SessionHandler handler, ContractListener listener) {
        // Joins the waiting list with an empty JSON body; the outcome is dropped.
        post("/waitinglist", null, CameraPreviewController::ignore);
    }

    /** The reason (or none) why the user stops the identification. */
    public void sendAbortReason(String reason) {
        post("/abort", fields("reason", reason), CameraPreviewController::ignore);
    }

    // --- codes and signing -------------------------------------------------------------------

    private void confirm(String suffix, String code, ConfirmationCodeCallback callback) {
        // init runs before the request is sent; the error branch passes the formatted text, the
        // error key and the status code to the callback.
        callback.init();
        post(suffix, fields("code", code), (body, error) -> {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error, ErrorFormatter.formatError(error), ErrorFormatter.getErrorKey(error), error.getStatus().getCode());
            }
        });
    }

    public void submitTan(String code, ConfirmationCodeCallback callback) {
        // TAN and signature codes share confirm and differ only in the endpoint.
        confirm("/tan", code, callback);
    }

    public void submitSignature(String code, ConfirmationCodeCallback callback) {
        confirm("/signing/confirm", code, callback);
    }

    public void sendApproval(String offerUrl, CancelCallback cancelCallback) {
        post("/signing/approval", fields("offerUrl", offerUrl), CameraPreviewController::ignore);
    }

    public void start(ApprovalCallback callback) {
        post("/signing/start", null, (body, error) -> {
            if (error == null && callback != null) {
                callback.approve();
            }
        });
    }

    /**
     * Reads the approval phrases of the signing transaction into {@code SdkConfig.approvalPhrases},
     * downloads the contract that a phrase links (action DOWNLOAD_SIGNATURE_CONTRACT) and hands it
     * to the callback, then lets it build the phrases. The contracts are the documents to sign
     * ({@code SdkConfig.pdfDocuments}).
     */
    public void loadApprovalPhrases(ApprovalPhrasesCallback callback) {
        get("/signing/approvalphrases", (body, error) -> {
            // Each path of this method ends with onPhrasesLoaded: a failed call, no contract link,
            // a downloaded or failed contract. On a failed call the SdkConfig fields keep their
            // earlier values.
            if (error != null) {
                callback.onPhrasesLoaded();
                return;
            }
            SdkConfig.approvalPhrases = gson.fromJson(body, ApprovalPhrase[].class);
            String contract = null;
            List<Models_PDFDocument> documents = new ArrayList<>();
            // contract keeps the link of the last matching URL seen, while documents gets one
            // entry per match, labelled from the URL with an empty second argument.
            for (ApprovalPhrase phrase : SdkConfig.approvalPhrases) {
                Map<String, ApprovalPhraseUrl> urls = phrase.getUrls();
                for (ApprovalPhraseUrl url : urls == null ? Collections.<ApprovalPhraseUrl>emptyList() : urls.values()) {
                    if ("DOWNLOAD_SIGNATURE_CONTRACT".equals(url.getAction())) {
                        contract = url.getLink();
                        documents.add(new Models_PDFDocument(url.getLabel(), ""));
                    }
                }
            }
            // Written even when empty, so a run without contracts replaces earlier documents.
            SdkConfig.pdfDocuments = documents.toArray(new Models_PDFDocument[0]);
            if (contract == null) {
                callback.onPhrasesLoaded();
                return;
            }
            // Retrofit resolves a relative link against the API host; an absolute link is used as
            // it is.
            rest().download(contract).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                    try {
                        // A non-2xx answer hands null to onContractDownloaded; an IOException from
                        // handling the contract is logged, and the flow continues.
                        callback.onContractDownloaded(response.isSuccessful() ? response.body() : null);
                    } catch (IOException e) {
                        AppLogger.error("CameraPreviewController", "Contract not stored", e);
                    }
                    callback.onPhrasesLoaded();
                }

                @Override
                public void onFailure(Call<ResponseBody> c, Throwable t) {
                    callback.onPhrasesLoaded();
                }
            });
        });
    }

    /** Logs in to the signing account; the result is the HTTP status (0 without an answer). */
    public void loginSigningAccount(Context context, String password, Dialog dialog, Consumer<Integer> result) {
        // Success reports 200 even for another 2xx code such as 204; an HTTP error reports its own
        // status, so a 403 answer reports 403.
        post("/signing/login", fields("password", password), (body, error) ->
                result.accept(error == null ? 200 : error.getStatus().getCode()));
    }

    public void authenticate(Context context, Models_Password password, Dialog dialog, ResultCallback callback) {
        // The Models_Password object is serialized by Gson as the whole JSON body.
        post("/signing/password", password, (body, error) -> {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }

    public void startVerification(Context context, String phoneNumber, Dialog dialog, RetryAction action) {
        // action runs only on success; failures are not reported.
        post("/signing/verification", fields("phoneNumber", phoneNumber), (body, error) -> {
            if (error == null) {
                action.run();
            }
        });
    }

    public void register(Context context, Models_RegistrationeSign registration, Dialog dialog, WebView webView, boolean active) {
        // The dialog is dismissed on success and stays open on failure or when it is null.
        post("/signing/registration", registration, (body, error) -> {
            if (error == null && dialog != null) {
                dialog.dismiss();
            }
        });
    }

    public void updateRegistration(Context context, String phoneNumber, boolean active, WebView webView,
                                   Models_RegistrationeSign registration, Dialog dialog) {
        // Uses PUT, so it builds its own JSON body with registration and phoneNumber instead of
        // calling post; it skips the companyId query that get adds.
        enqueue(rest().put(path("/signing/registration"), RequestBody.create(
                gson.toJson(fields("registration", registration, "phoneNumber", phoneNumber)), JSON)), (body, error) -> {
            if (error == null && dialog != null) {
                dialog.dismiss();
            }
        });
    }

    public void requestSmsConfirmation(String companyId, String token, SessionHandler handler, SmsConfirmationCallback callback) {
        // The SessionHandler is handed back through onSmsSent; failures are not reported.
        post("/signing/sms", null, (body, error) -> {
            if (error == null) {
                callback.onSmsSent(handler);
            }
        });
    }

    /** Asks for the confirmation by push; without an answer the confirmation falls back to SMS. */
    public void requestPushConfirmation(String companyId, String token, SessionManager callback) {
        // Any failure, HTTP or transport, leads to onFallbackToSms with the caller's companyId and
        // token.
        post("/signing/push", null, (body, error) -> {
            if (error == null) {
                callback.onConfirmed();
            } else {
                callback.onFallbackToSms(companyId, token);
            }
        });
    }

    public void confirmCompletion(SessionHandler handler, ResultCallback callback) {
        // Final /complete call; its outcome reaches the callback without error details.
        post("/complete", null, (body, error) -> {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        });
    }
}
