package com.cyvivia.taskup;

import unnamed.ActivityBinding;

/**
 * Declares no members; all behavior is inherited from ActivityBinding.
 */
public final class MainActivity extends ActivityBinding {
}
