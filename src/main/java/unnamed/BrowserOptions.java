/*
 * Immutable value holding one showTitle flag, compared and hashed by that flag alone.
 */
package unnamed;

public final class BrowserOptions {
   public final boolean showTitle;

   public BrowserOptions(boolean showTitle) {
      this.showTitle = showTitle;
   }

   @Override
   public final boolean equals(Object other) {
      // Matches the exact class instead of using instanceof; null and any other type return false.
      if (other != null && other.getClass().equals(BrowserOptions.class)) {
         if (this == other) {
            return true;
         } else {
            BrowserOptions p = (BrowserOptions)other;
            return AppUtil.sameFlag(this.showTitle, p.showTitle);
         }
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Seeds from the Class object's hash, then folds in the flag through AppUtil.flagHash with
      // the usual 31 multiplier.
      int result = BrowserOptions.class.hashCode();
      return result * 31 + AppUtil.flagHash(this.showTitle);
   }

   @Override
   public final String toString() {
      return "BrowserOptions(showTitle=" + this.showTitle + ")";
   }
}
