package fm.liveswitch;

/** Base of objects that carry dynamic properties; none are used here. */
public class Dynamic {
}
