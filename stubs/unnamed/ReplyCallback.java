// Stand-in for the Kotlin callback a pigeon API takes: it receives a boxed kotlin.Result.
package unnamed;

public interface ReplyCallback {
    void invoke(Object result);
}
