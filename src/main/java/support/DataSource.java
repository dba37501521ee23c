package support;

/** A source of data for IntArrayHolder. */
public interface DataSource {
}
