package paos;

import app.auth.cvc.CvcRequest;

/**
 * The inputs that the PAOS steps take from the server's messages.
 */
public final class PaosRequests {

    private PaosRequests() {
    }

    /** The EAC1InputType together with the terminal certificate found in it. */
    public static final class Eac1Input {
        private final CvcRequest terminalCertificate;
        private final messages.Eac1Input eac1Message;

        public Eac1Input(CvcRequest terminalCertificate, messages.Eac1Input eac1Message) {
            this.terminalCertificate = terminalCertificate;
            this.eac1Message = eac1Message;
        }

        public CvcRequest getTerminalCertificate() {
            return terminalCertificate;
        }

        public messages.Eac1Input getEac1Message() {
            return eac1Message;
        }
    }
}
