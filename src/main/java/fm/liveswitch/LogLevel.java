package fm.liveswitch;

/** Log levels, from the most detailed. */
public enum LogLevel {
    Verbose, Debug, Info, Warn, Error, Fatal, None
}
