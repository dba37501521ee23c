/*
 * Keeps one lazily created Steps record per token in a concurrent map, and handle() moves that
 * record's flags forward while the public getters read it back. A getter called for a token never
 * seen creates an empty record. sendSigningCodeOnce sends the signing code once both consentGiven
 * and signatureUploaded hold. Because of that, signing/approval and the signature upload may come
 * in either order, and a code already set is never replaced there.
 */
package backend;

import static backend.IdentificationBackend.error;
import static backend.IdentificationBackend.send;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the identification backend stand-in: the calls of the video ident steps on one
 * identification ({@code identifications/<token>/...}). It keeps per token the uploaded images,
 * the ident and signing codes it sent (its outbox, where a test reads them as the user would from
 * the SMS or e-mail), the customer's chat messages, the waiting-list registration and the e-signing transaction, and
 * answers each call from that state: a wrong code gets 400 WRONG_CONFIRMATION_TOKEN, a step out of
 * order 409.
 */
public final class VideoStepHandlers {

    /** A code sent to the customer: channel (EMAIL, SMS, PUSH), address and the code. */
    public static final class Sent {
        public final String channel;
        public final String address;
        public final String code;

        Sent(String channel, String address, String code) {
            this.channel = channel;
            this.address = address;
            this.code = code;
        }
    }

    /** Where the video ident steps of one identification stand. */
    static final class Steps {
        final Map<String, byte[]> images = new ConcurrentHashMap<>();
        final List<Sent> outbox = Collections.synchronizedList(new ArrayList<>());
        final List<String> chat = Collections.synchronizedList(new ArrayList<>());
        String identCode;
        boolean identCodeConfirmed;
        String waitingSmsNumber;
        String waitingPushToken;
        boolean waitingRegistered;
        String transactionId;
        boolean consentGiven;
        boolean signatureUploaded;
        String signingCode;
        boolean signingConfirmed;
        boolean completed;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Steps> steps = new ConcurrentHashMap<>();

    private Steps of(String token) {
        return steps.computeIfAbsent(token, t -> new Steps());
    }

    /** The codes sent for the identification, oldest first. */
    public List<Sent> outbox(String token) {
        return new ArrayList<>(of(token).outbox);
    }

    /** The image uploaded under the name (the capture step), or null. */
    public byte[] image(String token, String name) {
        return of(token).images.get(name);
    }

    /** The chat messages that the customer sent, oldest first. */
    public List<String> chat(String token) {
        return new ArrayList<>(of(token).chat);
    }

    /** How the customer asked to be told when an agent is free: "SMS:<number>", "PUSH:<token>" or null. */
    public String waitingRegistration(String token) {
        Steps s = of(token);
        if (!s.waitingRegistered) {
            return null;
        }
        // A push token wins over an SMS number. Registering by SMS clears the push token, but
        // registering by push keeps an earlier number.
        return s.waitingPushToken != null ? "PUSH:" + s.waitingPushToken : "SMS:" + s.waitingSmsNumber;
    }

    public boolean identCodeConfirmed(String token) {
        return of(token).identCodeConfirmed;
    }

    /** True once the signed contract was confirmed and the identification completed. */
    public boolean signingCompleted(String token) {
        return of(token).completed;
    }

    /**
     * Answers the call if it is one of the video steps; {@code action} is the path after the
     * token. Returns false for calls that the rest of the stand-in answers.
     */
    boolean handle(HttpExchange exchange, String token, String action, String status) throws IOException {
        Steps s = of(token);
        String method = exchange.getRequestMethod();
        if (method.equals("GET")) {
            switch (action) {
                case "signing/approvalphrases":
                    if (s.transactionId == null) {
                        send(exchange, 409, error("NO_TRANSACTION"));
                    } else {
                        send(exchange, 200, approvalPhrases(exchange, token));
                    }
                    return true;
                case "signing/contract":
                    if (s.transactionId == null) {
                        send(exchange, 404, error("NO_TRANSACTION"));
                    } else {
                        sendBytes(exchange, "application/pdf", contract(token, s.transactionId));
                    }
                    return true;
                default:
                    return false;
            }
        }
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if (action.startsWith("images/")) {
            if (raw.length == 0) {
                send(exchange, 400, error("EMPTY_IMAGE"));
                return true;
            }
            String name = action.substring("images/".length());
            s.images.put(name, raw);
            // An image sent once the signing transaction is open is the drawn signature; with the
            // consent given, the signing code goes out by SMS.
            s.signatureUploaded |= s.transactionId != null;
            sendSigningCodeOnce(s);
            Map<String, Object> stored = new LinkedHashMap<>();
            stored.put("name", name);
            stored.put("size", raw.length);
            send(exchange, 200, stored);
            return true;
        }
        // An empty body becomes an empty object, so text() gives "" for every field and the format
        // checks below reject it. A body that is not a JSON object makes Gson throw out of handle.
        JsonObject body = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        switch (action) {
            case "identcode/email": {
                String email = text(body, "email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    send(exchange, 400, error("INVALID_EMAIL"));
                    return true;
                }
                s.identCode = code();
                s.outbox.add(new Sent("EMAIL", email, s.identCode));
                send(exchange, 200, Collections.emptyMap());
                return true;
            }
            case "identcode/sms": {
                String number = text(body, "mobileNumber");
                if (!number.matches("\\+?[0-9 ]{6,}")) {
                    send(exchange, 400, error("INVALID_MOBILE_NUMBER"));
                    return true;
                }
                s.identCode = code();
                s.outbox.add(new Sent("SMS", number, s.identCode));
                send(exchange, 200, Collections.emptyMap());
                return true;
            }
            case "tan": {
                // The TAN is the last code sent: the ident code, or the signing code by SMS.
                String code = text(body, "code");
                // The signing code is checked first, so if both codes happen to match, only the
                // signing is confirmed.
                if (s.signingCode != null && s.signingCode.equals(code)) {
                    s.signingConfirmed = true;
                } else if (s.identCode != null && s.identCode.equals(code)) {
                    s.identCodeConfirmed = true;
                } else {
                    send(exchange, 400, error("WRONG_CONFIRMATION_TOKEN"));
                    return true;
                }
                send(exchange, 200, Collections.emptyMap());
                return true;
            }
            case "chat":
                s.chat.add(text(body, "text"));
                send(exchange, 200, Collections.emptyMap());
                return true;
            case "waitinglist/sms": {
                String number = text(body, "phoneNumber");
                if (!number.matches("\\+?[0-9 ]{6,}")) {
                    send(exchange, 400, error("INVALID_MOBILE_NUMBER"));
                    return true;
                }
                s.waitingSmsNumber = number;
                s.waitingPushToken = null;
                s.waitingRegistered = true;
                send(exchange, 200, Collections.emptyMap());
                return true;
            }
            case "waitinglist/push": {
                String pushToken = text(body, "pushToken");
                if (pushToken.isEmpty()) {
                    send(exchange, 400, error("MISSING_PUSH_TOKEN"));
                    return true;
                }
                s.waitingPushToken = pushToken;
                s.waitingRegistered = true;
                send(exchange, 200, Collections.emptyMap());
                return true;
            }
            case "waitinglist":
                if (!s.waitingRegistered) {
                    send(exchange, 409, error("NO_WAITING_LIST_CONTACT"));
                } else {
                    send(exchange, 200, Collections.emptyMap());
                }
                return true;
            case "esign/transaction":
                if (s.transactionId == null) {
                    // Only the first call creates the id, for example TX-abc-042917 for token abc.
                    // Later calls keep it.
                    s.transactionId = "TX-" + token + "-" + code();
                }
                send(exchange, 200, Collections.emptyMap());
                return true;
            case "signing/start":
            case "signing/approval":
                if (s.transactionId == null) {
                    send(exchange, 409, error("NO_TRANSACTION"));
                    return true;
                }
                if (action.equals("signing/approval")) {
                    s.consentGiven = true;
                    sendSigningCodeOnce(s);
                }
                send(exchange, 200, Collections.singletonMap("transactionId", s.transactionId));
                return true;
            case "signing/sms":
            case "signing/push":
                // signing/sms issues a fresh code, replacing any code that sendSigningCodeOnce
                // already sent.
                if (s.transactionId == null || !s.consentGiven || !s.signatureUploaded) {
                    send(exchange, 409, error("SIGNATURE_MISSING"));
                    return true;
                }
                if (action.equals("signing/push")) {
                    // A push confirmation needs a device that registered for push.
                    if (s.waitingPushToken == null) {
                        send(exchange, 409, error("NO_PUSH_TOKEN"));
                        return true;
                    }
                    s.outbox.add(new Sent("PUSH", s.waitingPushToken, s.transactionId));
                    s.signingConfirmed = true;
                } else {
                    s.signingCode = code();
                    s.outbox.add(new Sent("SMS", "signing", s.signingCode));
                }
                send(exchange, 200, Collections.emptyMap());
                return true;
            case "signing/confirm":
                if (s.signingCode == null || !s.signingCode.equals(text(body, "code"))) {
                    send(exchange, 400, error("WRONG_CONFIRMATION_TOKEN"));
                } else {
                    s.signingConfirmed = true;
                    send(exchange, 200, Collections.emptyMap());
                }
                return true;
            case "complete":
                if (!s.signingConfirmed) {
                    send(exchange, 409, error("SIGNING_NOT_CONFIRMED"));
                } else {
                    s.completed = true;
                    send(exchange, 200, Collections.singletonMap("status", status));
                }
                return true;
            default:
                return false;
        }
    }

    /** Once the consent is given and the signature is there, the signing code goes out by SMS. */
    private void sendSigningCodeOnce(Steps s) {
        if (s.consentGiven && s.signatureUploaded && s.signingCode == null) {
            s.signingCode = code();
            s.outbox.add(new Sent("SMS", "signing", s.signingCode));
        }
    }

    /** The approval phrases of the transaction; the contract phrase links the contract download. */
    private List<Map<String, Object>> approvalPhrases(HttpExchange exchange, String token) {
        String contract = "http://" + exchange.getRequestHeaders().getFirst("Host")
                + "/api/v1/identifications/" + token + "/signing/contract";
        Map<String, Object> url = new LinkedHashMap<>();
        url.put("link", contract);
        url.put("translationKey", "js.signing.contract");
        url.put("label", "Signature Contract");
        url.put("action", "DOWNLOAD_SIGNATURE_CONTRACT");
        Map<String, Object> contractPhrase = new LinkedHashMap<>();
        contractPhrase.put("name", "contract");
        contractPhrase.put("translationKey", "js.signing.approval.contract");
        contractPhrase.put("value", "I have read the $(contract) and agree to it.");
        contractPhrase.put("urls", Collections.singletonMap("contract", url));
        Map<String, Object> signPhrase = new LinkedHashMap<>();
        signPhrase.put("name", "sign");
        signPhrase.put("translationKey", "js.signing.approval.sign");
        signPhrase.put("value", "I want to sign <b>electronically</b>.");
        signPhrase.put("urls", Collections.emptyMap());
        List<Map<String, Object>> phrases = new ArrayList<>();
        phrases.add(contractPhrase);
        phrases.add(signPhrase);
        return phrases;
    }

    /** A one-page PDF naming the transaction. */
    static byte[] contract(String token, String transactionId) {
        String text = "Signature contract " + transactionId + " for identification " + token;
        String stream = "BT /F1 12 Tf 40 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            // Each offset counts chars, which equal bytes because ISO-8859-1 turns every char into
            // one byte (unmappable ones become '?'). Object 1 starts at 9, right after the
            // 9-character "%PDF-1.4\n" header.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private String code() {
        // nextInt(1_000_000) gives 0 to 999999 and %06d pads it, so 42 becomes 000042.
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private static void sendBytes(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
