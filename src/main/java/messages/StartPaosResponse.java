package messages;

import result.Result;

/**
 * The server's StartPAOSResponse, which ends the PAOS run with its result.
 */
public class StartPaosResponse extends PaosResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
