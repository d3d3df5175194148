/*
 * Produces the boxed form of a failed kotlin.Result from a throwable.
 */
package unnamed;

import kotlin.Result;

public final class ResultUtil {
    // A failed Result holding the error.
    public static Object fromError(Throwable error) {
        return Result.constructor_impl(new Result.Failure(error));
    }
}
