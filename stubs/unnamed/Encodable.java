// Stand-in for a Flutter codec's marker of values it can carry.
package unnamed;

public interface Encodable {
}
