/*
 * Holds an immutable result triple. The shorter constructors chain to the three-argument one and
 * fill the parts they lack with null.
 */
package result;

/**
 * The eCard API result triple: ResultMajor, ResultMinor and ResultMessage. Absent parts are null.
 */
public class Result {

    private final String resultMajor;
    private final String resultMinor;
    private final String resultMessage;

    /**
     * Result("ok") stores major "ok" with minor and message both null.
     */
    public Result(String resultMajor) {
        this(resultMajor, null, null);
    }

    public Result(String resultMajor, String resultMinor) {
        this(resultMajor, resultMinor, null);
    }

    public Result(String resultMajor, String resultMinor, String resultMessage) {
        this.resultMajor = resultMajor;
        this.resultMinor = resultMinor;
        this.resultMessage = resultMessage;
    }

    public String getResultMajor() {
        return resultMajor;
    }

    public String getResultMinor() {
        return resultMinor;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public String toString() {
        // Null parts print as the word null, so Result("ok") prints as Result{ok, null, null}.
        return "Result{" + resultMajor + ", " + resultMinor + ", " + resultMessage + "}";
    }
}
