// Stand-in for flutter_secure_storage's method call with its result.
package unnamed;

import android.util.Log;

public final class StorageRequest {
    public final Object call;
    public final Object result;

    public StorageRequest(Object call, Object result) {
        this.call = call;
        this.result = result;
    }

    // Answers the call with an error naming the method and the failure.
    public void fail(Throwable error) {
        String method = ((MethodCallMessage) call).method;
        Log.e("FlutterSecureStorage", method + " failed", error);
        ((MethodResult) result).error("storage_error", method + ": " + error, null);
    }
}
