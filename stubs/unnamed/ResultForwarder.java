// Stand-in for flutter_secure_storage's result forwarder: answers the call of a ReminderStore storage handler.
package unnamed;

// kind says which call it answers: 0 write, 1 read, 2 readAll. Errors take the handler's own path.
public final class ResultForwarder implements ResultCallback2 {
    public final ReminderStore handler;
    public final int kind;

    public ResultForwarder(ReminderStore handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onResult(Object value) {
        ((MethodResult) ((StorageRequest) handler.primary).result).success(value);
    }

    @Override
    public void onError(Exception e) {
        handler.onError(e);
    }
}
