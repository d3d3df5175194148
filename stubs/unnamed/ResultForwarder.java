// Stand-in for flutter_secure_storage's result forwarder (compile shell; issue 9 fills it).
package unnamed;

public final class ResultForwarder implements ResultCallback2 {
    public final ReminderStore handler;
    public final int kind;

    public ResultForwarder(ReminderStore handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void onResult(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onError(Exception e) {
        throw new UnsupportedOperationException();
    }
}
