/*
 * Callback that receives one untyped result value through onResult.
 */
package unnamed;

public interface ResultCallback {
   void onResult(Object value);
}
