package util.lazy;

/** Base of the Lazy factories. */
abstract class LazyBase {
}
