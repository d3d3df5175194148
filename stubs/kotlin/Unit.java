// Stand-in for Kotlin's kotlin.Unit: the single "no value" object.
package kotlin;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
