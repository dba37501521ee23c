package card;

import app.auth.cvc.OidHolder;

import java.util.Optional;

/**
 * Picks the first security info of a list that a subclass accepts by type and that carries the
 * expected version.
 */
public abstract class ErrorResult {
    private final Iterable infos;
    private final int version;

    protected ErrorResult(Iterable infos, int version) {
        this.infos = infos;
        this.version = version;
    }

    protected abstract boolean isTypeSupported(OidHolder info);

    protected boolean isSupported(OidHolder info) {
        return info.getSize() == version;
    }

    public Optional<OidHolder> findPaceInfo() {
        for (Object info : infos) {
            OidHolder holder = (OidHolder) info;
            if (isTypeSupported(holder) && isSupported(holder)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }
}
