package settings;

/** The settings a component is created with. */
public interface ComponentSettings {
}
