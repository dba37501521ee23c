/*
 * Wraps a command processor so that each command is protected before it is sent and its response
 * is handed on afterwards. process() encodes the APDU through SecureCommandEncoder and passes it
 * to the delegate. It then casts the delegate's result to ResponseApdu, logs it in hex, and
 * finally runs the original APDU's response handler on it.
 */
package app.securechannel;

import card.apdu.DataProcessException;
import card.apdu.CommandProcessor;
import stopRecorders.CardChannel;
import card.apdu.CommandApdu;
import card.apdu.ResponseApdu;

import org.bouncycastle.util.encoders.Hex;

import logging.Logger2;
import logging.Loggers;

public class SecureCommandChannel implements CommandProcessor, CardChannel {
    private static final Logger2 log = Loggers.getLogger(SecureCommandChannel.class);
    private final CommandProcessor delegate;
    private final SecureCommandEncoder smHandler;

    public SecureCommandChannel(CommandProcessor delegate, SessionKeys keys) {
        this(delegate, new CbcSecureMessaging(keys));
    }

    private SecureCommandChannel(CommandProcessor delegate, SecureMessagingCodec codec) {

        this.delegate = delegate;
        this.smHandler = new SecureCommandEncoder(codec);
    }

    @Override
    public Object process(CommandApdu protectedApdu) throws DataProcessException {


        final CommandApdu encodedApduMessage = smHandler.encode(protectedApdu);
        log.logArg("Encrypted apdu {}", Hex.toHexString(encodedApduMessage.getBytes().getBytes()));

        // The encoded APDU carries a SecureResponseUnwrapper as its handler; this cast throws
        // ClassCastException if the delegate returns anything other than a ResponseApdu.
        final ResponseApdu rpdu = (ResponseApdu) delegate.process(encodedApduMessage);
        log.logArgs("Decrypted rpdu sw {} data {}", Integer.toHexString(rpdu.getStatusWord()),
                rpdu.getData().map(data -> Hex.toHexString((byte[]) data)).orElse(null));
        return protectedApdu.getResponseHandler().process(rpdu);
    }

    public CommandProcessor getDelegate() {
        return delegate;
    }
}
