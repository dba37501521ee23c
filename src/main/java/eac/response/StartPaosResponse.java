/*
 * Turns the session handles, a user agent and the supported API versions into response fields. The
 * user agent's name and version parts are flattened into separate keys, and the versions become a
 * list of maps.
 */
package eac.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StartPaosResponse extends AbstractResponse {

  private StartPaosResponse(String contextHandle, String slotHandle, String sessionIdentifier, UserAgent userAgent, Iterable<ApiVersion> supportedApiVersions) {
    responseFields.put("sessionIdentifier", sessionIdentifier);
    responseFields.put("userAgentName", userAgent.getName());
    responseFields.put("contextHandle", contextHandle);
    responseFields.put("slotHandle", slotHandle);
    // The user agent and its version must be non-null here, or this line throws
    // NullPointerException.
    responseFields.put("userAgentMajor", userAgent.getVersion().getMajor());

    // The minor and sub-minor keys are added only when present, so readers must allow for them to
    // be missing.
    userAgent.getVersion().getMinor().ifPresent(
      v -> responseFields.put("userAgentMinor", v)
    );

    userAgent.getVersion().getSubMinor().ifPresent(
      v -> responseFields.put("userAgentSubminor", v)
   );

    // Each version becomes its own map. Unlike the user agent fields, an absent minor or sub-minor
    // is stored as a null value, so those keys are always present.
    final Collection<Map<String, Object>> versions = new ArrayList<>();
    for (final ApiVersion v : supportedApiVersions) {
      final Map<String, Object> map = new HashMap<>();
      map.put("major", v.getMajor());
      map.put("minor", v.getMinor().orElse(null));
      map.put("subMinor", v.getSubMinor().orElse(null));
      versions.add(map);
    }

    responseFields.put("supportedApiVersions", versions);
  }

  static StartPaosResponse create(String contextHandle, String slotHandle, String sessionIdentifier, UserAgent userAgent, List<ApiVersion> supportedApiVersions) {
    return new StartPaosResponse(contextHandle, slotHandle, sessionIdentifier, userAgent, supportedApiVersions);
  }
}
