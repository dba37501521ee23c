/*
 * Base class for handlers that ask the UI for a password and block until it answers. Each method
 * gives CallbackDispatcher.execute a function that builds a runnable, which calls the certificate
 * listener with the pending CallbackResult. The returned PasswordEntry is then checked with
 * ResultChecks.check. A stop, a timeout or a missing answer comes out as the exception thrown by
 * execute.
 */
package app.card;

import common.CertificateDescription;

import eid.client2.CertificateListener;
import eid.client2.CertificateListenerProvider;

import input.PasswordEntry;

import result.ResultChecks;

import x9.Slf4jLogger;
import x9.Slf4jLoggers;

public abstract class PasswordHandler {

    private static final Slf4jLogger LOG = Slf4jLoggers.getLogger(PasswordHandler.class);
    private final CallbackDispatcher callbacks;
    private final CertificateListenerProvider presenter;

    public PasswordHandler(CallbackDispatcher callbacks,
                           CertificateListenerProvider presenter) {
        this.callbacks = callbacks;
        this.presenter = presenter;
    }

    public PasswordEntry requirePassword() {
        LOG.info("Calling password required");
        return ResultChecks.check((PasswordEntry) callbacks.execute(given0 -> (Runnable) () ->
                presenter.getCertificateListener().onCertificate((CertificateDescription) given0)));
    }

    /**
     * The limit is captured by the lambda and handed to the listener together with the result
     * holder.
     */
    public PasswordEntry wrongPassword(final CertificateListener.Limit limit) {
        LOG.info("Calling password wrong");
        return ResultChecks.check((PasswordEntry) callbacks.execute(given0 -> (Runnable) () ->
                presenter.getCertificateListener().onCertificateWithLimit(limit, (CertificateDescription) given0)));
    }
}
