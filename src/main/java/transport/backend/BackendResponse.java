/*
 * Value object for a backend's reply: an int status code and how long to wait before the next
 * request. Equality and hashing cover both fields.
 */
package transport.backend;

public final class BackendResponse {
    public final int status;
    public final long nextRequestWaitMillis;

    public BackendResponse(long nextRequestWaitMillis, int status) {
        // A status of 0 is rejected with a NullPointerException. toString names codes 1, 2 and 3,
        // and prints any other nonzero code as null.
        if (status == 0) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != this) {
            if (!(o instanceof BackendResponse)) {
                return false;
            }
            BackendResponse other = (BackendResponse) o;
            if (status != other.status || nextRequestWaitMillis != other.nextRequestWaitMillis) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The status is mixed with the constant 1000003, and the product wraps on overflow. The
        // wait is folded to an int by XORing its two halves, so 5000 ms contributes 5000.
        int hashStatus = (Integer.hashCode(status) ^ 1000003) * 1000003;
        long millis = this.nextRequestWaitMillis;
        return hashStatus ^ ((int) (millis ^ (millis >>> 32)));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BackendResponse{status=");
        String statusName = "null";
        int i = status;
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    statusName = "FATAL_ERROR";
                }
            } else {
                statusName = "TRANSIENT_ERROR";
            }
        } else {
            statusName = "OK";
        }
        sb.append(statusName);
        sb.append(", nextRequestWaitMillis=");
        sb.append(nextRequestWaitMillis);
        sb.append("}");
        return sb.toString();
    }
}
