/*
 * Builds and compares reminder receipts and wraps the platform trace checks. A receipt copies the
 * reminder's id, server revision, profile and epoch, and derives its occurrence id through
 * ReminderJson. It then adds the caller's revision, status and reason, a fresh random id and the
 * current time. isSameReceipt compares only the fields listed in RECEIPT_FIELDS, so two receipts
 * of the same event count as duplicates.
 */
package unnamed;

import android.os.Trace;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class StringUtil {
    /**
     * A field added to buildReceipt that should tell receipts apart must be added here as well.
     */
    private static final String[] RECEIPT_FIELDS = {"reminder_id", "revision", "server_revision", "occurrence_id", "status", "reason", "command_id", "profileId", "activationEpoch"};

    /**
     * One receipt for the Flutter side: what happened to which occurrence of a reminder, stamped
     * with the reminder's profile and epoch so that a receipt of another account can be dropped.
     */
    public static JSONObject buildReceipt(JSONObject reminder, long revision, String status, String reason) throws JSONException {
        // The revision comes from the caller, not from the reminder. A null reason leaves the
        // reason key out, because JSONObject.put removes the key for a null value.
        return new JSONObject()
                .put("receipt_id", UUID.randomUUID().toString())
                .put("reminder_id", reminder.optString("id"))
                .put("revision", revision)
                .put("server_revision", reminder.optLong("serverRevision"))
                .put("occurrence_id", ReminderJson.computeOccurrenceId(reminder))
                .put("status", status)
                .put("reason", reason)
                .put("profileId", reminder.optString("profileId"))
                .put("activationEpoch", reminder.optLong("activationEpoch"))
                .put("recorded_at_epoch_ms", System.currentTimeMillis());
    }

    // Receipts are the same when all but their own id and time agree.
    public static boolean isSameReceipt(JSONObject first, JSONObject second) {
        for (String field : RECEIPT_FIELDS) {
            // optString turns numbers into text, so revision 3 and "3" compare equal, and a field
            // missing from both receipts counts as equal.
            if (!first.optString(field).equals(second.optString(field))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTraceEnabled() {
        return Trace.isEnabled();
    }

    // Trace section names are limited to 127 characters.
    public static String traceSectionName(String name) {
        // For example, a 130-character name keeps its first 127 characters.
        return Strings.truncate(name, 127);
    }
}
