/*
 * Holds an opened socket together with the host name and port it was meant to reach, and is the
 * concrete connection that SocketConnector returns. Instances come only from the strict Builder,
 * which demands each of the three attributes exactly once and rejects a null host or socket, so
 * every built object has non-null fields. Equality and hashing combine all three fields.
 */
package app.eid.connection;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class BaseConnection extends SocketConnector.SocketConnection {

    private final String host;

    private final int port;

    private final Socket socket;

    private BaseConnection(final String host,
                           final int port,
                           final Socket socket
    ) {
        this.host = host;
        this.port = port;
        this.socket = socket;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Assumes other is non-null; equals ensures that through its instanceof test, which is false
     * for null.
     */
    private boolean equalTo(BaseConnection other) {
        return host.equals(other.host) && port == other.port && socket.equals(other.socket);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof BaseConnection && equalTo((BaseConnection) o);
    }

    @Override
    public int hashCode() {
        // Mixes the fields as hash = hash * 33 + next, since (hash << 5) + hash is 33 times hash;
        // int overflow simply wraps around.
        int hash = host.hashCode() + 177573;
        hash += (hash << 5) + port;
        hash += (hash << 5) + socket.hashCode();
        return hash;
    }

    @Override
    public String getAddress() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "BaseConnection{host=" + host + ", port=" + port + ", socket=" + socket + "}";
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    /**
     * Strict builder: each setter may run once per builder, and a second call throws
     * IllegalStateException naming the attribute.
     */
    public static final class Builder {

                                   private static void checkNotSet(boolean alreadySet, String name) {
            if (alreadySet) throw new IllegalStateException("Builder of BaseConnection is strict, attribute is already set: " + name);
        }

        /**
         * One bit per unset attribute, 0b1 host, 0b10 port and 0b100 socket, so 7 means none set
         * and 0 means all set.
         */
        private long missingAttributes = 7;
                                   private String host;
                                   private int port;
                                   private Socket socket;
                                   private Builder() {
        }

                                   private void ensureAllSet() {
            if (missingAttributes != 0) {
                throw new IllegalStateException(describeMissing());
            }
        }

                                   /**
                                    * Example: after only setPort the mask is 7 & ~0b10 = 5, so the
                                    * message lists [host, socket].
                                    */
                                   private String describeMissing() {
            List<String> missing = new ArrayList<>();
            if (!isHostSet())
                missing.add("host");
            if (!isPortSet())
                missing.add("port");
            if (!isSocketSet())
                missing.add("socket");

            return "Cannot build BaseConnection, some of required attributes are not set " + missing;
        }

                                   private boolean isHostSet() {
            return (missingAttributes & 0b1) == 0;
        }

                                   private boolean isPortSet() {
            return (missingAttributes & 0b10) == 0;
        }

                                   private boolean isSocketSet() {
            return (missingAttributes & 0b100) == 0;
        }

                                   public BaseConnection build() {
            ensureAllSet();
            return new BaseConnection(host, port, socket);
        }

                                   /**
                                    * The duplicate check runs before the null check, so a repeated
                                    * call fails as a duplicate even with a null argument; the bit
                                    * is cleared only after both checks pass.
                                    */
                                   public Builder setHost(String host) {
            checkNotSet(isHostSet(),"host");
            Objects.requireNonNull(host, "host");
            this.host = host;
            missingAttributes &= (~0b1);
            return this;
        }

                                   public Builder setPort(int port) {
            checkNotSet(isPortSet(),"port");
            this.port = port;
            missingAttributes &= (~0b10);
            return this;
        }

                                   public Builder setSocket(Socket socket) {
            checkNotSet(isSocketSet(),"socket");
            Objects.requireNonNull(socket, "socket");
            this.socket = socket;
            missingAttributes &= (~0b100);
            return this;
        }
    }
}
