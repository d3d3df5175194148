// Stand-in for Kotlin's lazy delegate: the initializer runs once, on the first getValue.
package unnamed;

public final class LazyCodec {
    private Initializer initializer;
    private Object value;

    public LazyCodec(Initializer initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (initializer != null) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }
}
