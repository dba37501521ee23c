/*
 * Converts this NetworkInfo subtype to and from JSON through JsonSerializer. fromJson has the
 * serializer create an empty instance and pass each property name and value to
 * deserializeProperties, and toJson passes the output map to serializeProperties. Both overrides
 * only call super, so the JSON holds exactly the properties the superclasses read and write.
 */
package fm.liveswitch;

import java.util.HashMap;

public class InternalNetworkInfo extends NetworkInfo {
    public static InternalNetworkInfo fromJson(String json) {
        // The factory supplies a fresh instance, and the action sends each property pair to the
        // override below.
        return JsonSerializer.deserializeObject(json, new IFunction0<InternalNetworkInfo>() {
            @Override
            public InternalNetworkInfo invoke() {
                return new InternalNetworkInfo();
            }
        }, new IAction3<InternalNetworkInfo, String, String>() {
            @Override
            public void invoke(InternalNetworkInfo info, String p, String v) {
                info.deserializeProperties(p, v);
            }
        });
    }

    public static String toJson(final InternalNetworkInfo networkInfo) {
        // The action fills the map, and the serializer then turns it into the JSON string.
        return JsonSerializer.serializeObject(networkInfo, new IAction2<InternalNetworkInfo, HashMap<String, String>>() {
            @Override
            public void invoke(InternalNetworkInfo networkInfo, HashMap<String, String> data) {
                networkInfo.serializeProperties(data);
            }
        });
    }

    @Override
    protected void deserializeProperties(String name, String value) {
        // Adds no keys of its own, so unknown names are left to the superclasses.
        super.deserializeProperties(name, value);
    }

    @Override
    protected void serializeProperties(HashMap<String, String> data) {
        super.serializeProperties(data);
    }
}
