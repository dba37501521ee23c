/*
 * Network categories, each carrying a fixed display label returned by getLabel.
 */
package network.type;

public enum NetworkType {

  WiFi("WIFI"), Cellular("Mobile Data"), Unknown("TelephonyManager.NETWORK_TYPE_UNKNOWN");

  private final String label;

  NetworkType(String label) {
    this.label = label;
  }

  public final String getLabel() {
    return label;
  }

}
