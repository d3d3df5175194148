/*
 * Orders receipt objects by their recorded time, for sorting.
 */
package unnamed;

import java.util.Comparator;

import org.json.JSONObject;

public final class ReceiptComparator implements Comparator {
    // 0: receipts in the order they were recorded, oldest first.
    public final int kind;

    public ReceiptComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        // A missing time reads as 0 and sorts first. Long.compare finds the order without
        // subtracting, so large values can't overflow.
        return Long.compare(((JSONObject) first).optLong("recorded_at_epoch_ms"), ((JSONObject) second).optLong("recorded_at_epoch_ms"));
    }
}
