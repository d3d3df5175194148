// Stand-in for flutter_secure_storage's method call with its result (compile shell; issue 9 fills it).
package unnamed;

public final class StorageRequest {
    public final Object call;
    public final Object result;

    public StorageRequest(Object call, Object result) {
        this.call = call;
        this.result = result;
    }

    public void fail(Throwable error) {
        throw new UnsupportedOperationException();
    }
}
