// Stand-in for a plug-in's two-way completion callback (flutter_secure_storage's).
package unnamed;

public interface ResultCallback2 {
    void onResult(Object value);

    void onError(Exception e);
}
