/*
 * Holds a byte array as an Encodable, keeping the given reference without copying it.
 */
package unnamed;

public final class BytesPayload implements Encodable {
   public final byte[] bytes;

   public BytesPayload(byte[] bytes) {
      this.bytes = bytes;
   }
}
