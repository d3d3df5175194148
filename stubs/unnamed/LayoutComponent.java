// Stand-in for AndroidX Window's extension component: it holds the registry of layout callbacks.
package unnamed;

public final class LayoutComponent {
    public final CallbackRegistry registry = new CallbackRegistry();
}
