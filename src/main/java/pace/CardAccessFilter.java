/*
 * Filters card-access protocol entries. An entry's OID must be in the allowed type list, and it
 * must pass the inherited support check with its version value as a key in the allowed map. Both
 * overrides cast the OidHolder to ProtocolInfo, so other holder types fail with
 * ClassCastException.
 */
package pace;

import app.auth.asn1.ProtocolInfo;
import app.auth.cvc.OidHolder;
import card.ErrorResult;

import java.util.List;
import java.util.Map;

public class CardAccessFilter extends ErrorResult {
  private final List allowedTypes;
  private final Map allowedKeys;

  public CardAccessFilter(List allowedTypes, Map allowedKeys, Iterable ignoredOids) {
    super(ignoredOids, 2);
    this.allowedTypes = allowedTypes;
    this.allowedKeys = allowedKeys;
  }

  private boolean hasAllowedKey(ProtocolInfo info) {
    return this.allowedKeys.containsKey(info.getVersion().getValue());
  }

  @Override
  protected boolean isTypeSupported(OidHolder info) {
    return this.matchesAllowedType((ProtocolInfo) info);
  }

  @Override
  protected boolean isSupported(OidHolder info) {
    return this.matchesFilter((ProtocolInfo) info);
  }

  protected boolean matchesAllowedType(ProtocolInfo info) {
    return this.allowedTypes.contains(info.getOid());
  }

  protected boolean matchesFilter(ProtocolInfo info) {
    // This calls super.isSupported because isSupported is overridden here, and calling it without
    // super would recurse forever.
    return super.isSupported(info) && this.hasAllowedKey(info);
  }
}
