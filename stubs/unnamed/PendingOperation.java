// Stand-in for flutter_secure_storage's pending cipher operation (compile shell; issue 9 fills it).
package unnamed;

public final class PendingOperation implements ResultCallback2 {
    public final Object storage;
    public final Object config;
    public final Object value;
    public final Object callback;
    public final int kind;

    public PendingOperation(Object storage, Object config, Object value, Object callback, int kind) {
        this.storage = storage;
        this.config = config;
        this.value = value;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onResult(Object result) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onError(Exception e) {
        throw new UnsupportedOperationException();
    }
}
