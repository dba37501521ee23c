package inject;

/** Told when a provider becomes available. */
public interface ProviderListener {
    void onProviderAvailable(Provider provider);
}
