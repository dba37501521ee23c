/*
 * Logger contract with one method family per level, from verbose to fatal; overloads add a scope,
 * an exception, or both. The two getters report whether verbose and debug lines are enabled.
 */
package fm.liveswitch;

public interface ILog {
    boolean getIsVerboseEnabled();
    boolean getIsDebugEnabled();
    void verbose(String message);
    void verbose(String scope, String message);
    void debug(String message);
    void debug(String scope, String message);
    void debug(String message, Exception ex);
    void info(String message);
    void info(String scope, String message);
    void warn(String message);
    void warn(String scope, String message);
    void warn(String scope, String message, Exception ex);
    void error(String message);
    void error(String message, Exception ex);
    void error(String scope, String message, Exception ex);
    void fatal(String message);
}
