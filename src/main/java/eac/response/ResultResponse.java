/*
 * Response that holds only a result's major, minor and message; subclasses call this constructor
 * first and then add their own fields.
 */
package eac.response;

import result.Result;

public class ResultResponse extends AbstractResponse {

  ResultResponse(final Result result) {
    responseFields.put("resultMajor", result.getResultMajor());
    responseFields.put("resultMinor", result.getResultMinor());
    responseFields.put("resultMessage", result.getResultMessage());
  }

  static ResultResponse create(final Result result) {
    return new ResultResponse(result);
  }
}
