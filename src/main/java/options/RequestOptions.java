/*
 * The Builder takes no settings, so every instance has the same fixed timeouts: 10 seconds to
 * connect and 15 to read.
 */
package options;

/** A request's timeouts, in milliseconds, at their defaults. */
public class RequestOptions {

    public final int connectTimeout = 10000;
    public final int readTimeout = 15000;

    private RequestOptions() {}

    public static class Builder {
        public RequestOptions build() { return new RequestOptions(); }
    }
}
