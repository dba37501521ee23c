/*
 * Two getters, for a curve map and an OID list, that SecurityConfigBuilder's results implement.
 */
package app.pace3;

import java.util.List;
import java.util.Map;

public interface SecurityConfig {
   Map getPaceIdCurveMap();

   List getValidPaceOids();
}
