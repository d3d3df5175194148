// Stand-in for Flutter's FlutterJNI, the engine's native side: it records the semantics actions dispatched to it.
package io.flutter.embedding.engine;

import java.util.ArrayList;

import unnamed.SemanticsAction;

public final class FlutterJNI {
    public final ArrayList<Object[]> semanticsActions = new ArrayList<>();

    public void dispatchSemanticsAction(int virtualViewId, SemanticsAction action) {
        dispatchSemanticsAction(virtualViewId, action, null);
    }

    public void dispatchSemanticsAction(int virtualViewId, SemanticsAction action, Object arguments) {
        // Only recorded here; Flutter's FlutterJNI passes the action to the native engine.
        semanticsActions.add(new Object[] {virtualViewId, action, arguments});
    }
}
