// Stand-in for the LINE SDK (com.linecorp.linesdk): the result of an API call: its code and, on success, its data (b()).
package com.linecorp.linesdk;

public class LineApiResponse<R> {

    public final LineApiResponseCode a;
    private final R data;

    public LineApiResponse(LineApiResponseCode code, R data) {
        this.a = code;
        this.data = data;
    }

    /** The response data; null unless the call succeeded. */
    public R b() {
        return data;
    }

    @Override
    public String toString() {
        return "LineApiResponse{responseCode=" + a + ", responseData=" + data + "}";
    }
}
