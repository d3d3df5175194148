// Stand-in for Flutter's deferred component manager; kind 1 has no components to install.
package unnamed;

public final class ComponentProvider {
    public final int kind;

    public ComponentProvider(int kind) {
        this.kind = kind;
    }
}
