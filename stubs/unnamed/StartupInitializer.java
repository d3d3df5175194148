// Stand-in for AndroidX Startup's Initializer.
package unnamed;

import android.content.Context;

import java.util.List;

public interface StartupInitializer {
    Object create(Context context);

    List dependencies();
}
