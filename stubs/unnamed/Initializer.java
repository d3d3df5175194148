// Stand-in for a Kotlin lambda that makes a lazy value; kind 8 is the pigeon codec of WorkmanagerFlutterApi.
package unnamed;

public final class Initializer {
    public final int kind;

    public Initializer(int kind) {
        this.kind = kind;
    }

    public Object invoke() {
        switch (kind) {
            case 8:
                return StandardChannelCodec.INSTANCE;
            default:
                throw new IllegalStateException("No initializer of kind " + kind);
        }
    }
}
