/*
 * Robolectric tests of the support code reached through ReminderStore and ReminderBridge. They
 * cover startup initializer discovery, per-activity layout callbacks, service lifecycle dispatch,
 * observed-value activation, WorkSpec migrations, worker creation, work info records and native
 * library lookup in APKs. The nested classes are fixtures: initializers that log their creation or
 * depend on themselves, workers whose constructors are plain or set used, and an ObservedValue
 * that logs its activation changes. Every test builds its own objects, except the static created
 * list, which the startup test clears first.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.LifecycleEventType.*;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.foreground.SystemForegroundService;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AndroidxTest {
    /**
     * Records the order in which initializers are created. It is static so that create() can reach
     * it.
     */
    static final List<Object> created = new ArrayList<>();

    /**
     * Has no dependencies. create returns the add result, which is true.
     */
    public static class Clock implements StartupInitializer {
        public Object create(Context context) { return created.add("Clock"); }
        public List dependencies() { return List.of(); }
    }

    /**
     * Depends on Clock, so Clock must be created before it.
     */
    public static class Alarms implements StartupInitializer {
        public Object create(Context context) { return created.add("Alarms"); }
        public List dependencies() { return List.of(Clock.class); }
    }

    /**
     * Depends on itself, which makes discovery report a cycle.
     */
    public static class Loop implements StartupInitializer {
        public Object create(Context context) { return null; }
        public List dependencies() { return List.of(Loop.class); }
    }

    public static class Job extends ListenableWorker {
        public Job(Context c, WorkerParameters p) { super(c, p); }
    }

    /**
     * Once its constructor sets used, the factory refuses the worker with IllegalStateException,
     * as failuresAreReportedOrSettled shows.
     */
    public static class Used extends ListenableWorker {
        public Used(Context c, WorkerParameters p) { super(c, p); used = true; }
    }

    /**
     * Logs activation changes into calls, the same list its observers append values to, so one
     * list shows their order. dropOnActive deactivates a toggle from inside onActive.
     */
    static class Watched extends ObservedValue {
        final List<Object> calls = new ArrayList<>();
        SubscriptionToggle dropOnActive;
        public void onActive() { calls.add("active"); if (dropOnActive != null) dropOnActive.setActive(false); }
        public void onInactive() { calls.add("inactive"); }
    }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Only entries whose value is "androidx.startup" are taken as initializers. Loop under "other"
     * is skipped, while under that value it throws.
     */
    static Bundle startup(String name, String value) {
        Bundle metadata = new Bundle();
        metadata.putString(name, value);
        return metadata;
    }

    @Test
    public void startupCreatesNamedInitializersOnceDependenciesFirst() {
        created.clear();
        // Only Alarms is named; Clock is created through the dependency.
        Bundle metadata = startup(Alarms.class.getName(), "androidx.startup");
        // If this entry were taken, Loop's self-dependency would throw.
        metadata.putString(Loop.class.getName(), "other");
        ReminderStore store = ReminderStore.getInstance(app());
        store.discoverInitializers(metadata);
        // A second discovery creates nothing more, so created still holds two entries.
        store.discoverInitializers(metadata);
        assertSame(store, ReminderStore.getInstance(app()));
        // The dependency is created before its dependent.
        assertEquals(List.of("Clock", "Alarms"), created);
    }

    @Test
    public void layoutChangeReachesOnlyThatActivitysCallbacks() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutComponent component = new LayoutComponent();
        List<LayoutInfo> seen = new ArrayList<>(), other = new ArrayList<>();
        // This callback is bound to the first activity and records into seen; the next one is
        // bound to a second activity and records into other.
        LayoutCallback callback = new LayoutCallback(first, seen::add);
        component.registry.callbacks.add(callback);
        component.registry.callbacks.add(new LayoutCallback(Robolectric.buildActivity(Activity.class).setup().get(), other::add));
        ReminderStore store = new ReminderStore(component);
        LayoutInfo folded = new LayoutInfo(List.of("fold")), flat = new LayoutInfo(List.of());
        store.onLayoutChanged(first, folded);
        // The info is a new object with equal content, and it is not delivered again. So changes
        // are detected by value, not by identity.
        store.onLayoutChanged(first, new LayoutInfo(List.of("fold")));
        store.onLayoutChanged(first, flat);
        assertEquals(List.of(folded, flat), seen);
        // The callback keeps the latest info it was given.
        assertSame(flat, callback.lastInfo);
        // The second activity's callback never receives the first activity's layout.
        assertEquals(List.of(), other);
    }

    @Test
    public void serviceLifecycleGetsEachEventOnceInOrder() {
        ReminderStore dispatcher = new ReminderStore(Robolectric.buildService(SystemForegroundService.class).get());
        dispatcher.postDispatch(ON_CREATE);
        dispatcher.postDispatch(ON_START);
        List events = ((ServiceLifecycle) dispatcher.secondary).events;
        // ON_CREATE is recorded before the looper runs, while ON_START appears only after the main
        // looper is idled.
        assertEquals(List.of(ON_CREATE), events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ON_CREATE, ON_START), events);
    }

    @Test
    public void observedValueIsActiveFromFirstToLastObserver() {
        Watched value = new Watched();
        // The value is set before any observer becomes active.
        value.value = "ring";
        SubscriptionToggle first = new SubscriptionToggle(value, value.calls::add), second = new SubscriptionToggle(value, value.calls::add);
        first.setActive(true);
        second.setActive(true);
        first.setActive(false);
        second.setActive(false);
        // Traced: the first activation gives "active" and then "ring". The second gives only
        // "ring". The first deactivation gives nothing, and the last gives "inactive".
        assertEquals(List.of("active", "ring", "ring", "inactive"), value.calls);
    }

    static String workSpecs(SQLiteDatabase db, long now) {
        // Renders each row as period_count/last_enqueue_time. A time at or after now shows as
        // "now", since a migration may stamp the current time.
        return DatabaseUtils.stringForQuery(db, "SELECT group_concat(period_count || '/' || CASE WHEN last_enqueue_time >= ? THEN 'now' ELSE last_enqueue_time END) FROM WorkSpec", new String[]{"" + now});
    }

    @Test
    public void migrationsRewriteWorkSpecRows() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE WorkSpec (interval_duration INTEGER, last_enqueue_time INTEGER, period_count INTEGER)");
        // The rows are a periodic one with enqueue time 5, a periodic one with time 0, and a
        // one-time one with interval 0.
        db.execSQL("INSERT INTO WorkSpec VALUES (900000, 5, 0), (900000, 0, 0), (0, 0, 0)");
        long now = System.currentTimeMillis();
        new ReminderBridge(13).migrate(new FrameworkSQLiteDatabase(db));
        // The first row's period_count becomes 1, the second row's time becomes now, and the third
        // row is untouched.
        assertEquals("1/5,0/now,0/0", workSpecs(db, now));
        new ReminderBridge(14).migrate(new FrameworkSQLiteDatabase(db));
        // The second migration changes only the third row, whose time becomes -1.
        assertEquals("1/5,0/now,0/-1", workSpecs(db, now));
    }

    @Test
    public void workerFactoryBuildsAFreshWorker() throws Exception {
        WorkerParameters parameters = new WorkerParameters();
        // The worker is built by class name and gets the given parameters.
        ListenableWorker worker = ReminderBridge.VARIANT_1.createWorker(app(), Job.class.getName(), parameters);
        assertSame(parameters, worker.workerParameters);
        // Every call builds a new worker instance.
        assertNotSame(worker, ReminderBridge.VARIANT_1.createWorker(app(), Job.class.getName(), parameters));
    }

    static WorkInfoRecord record(List tags) {
        // Every value is fixed except the tags, so tags alone decide equality between two records.
        return new WorkInfoRecord("sync", WorkState.ENQUEUED, new Data(Map.of("k", 1)), 0, 900000, 300000, new Constraints(true, false),
                2, BackoffPolicy.LINEAR, 30000, 5, 1, 0, Long.MAX_VALUE, -256, tags, List.of());
    }

    @Test
    public void workInfoRecordsCompareByValue() {
        WorkInfoRecord record = record(List.of("a"));
        assertEquals(record, record(List.of("a")));
        // Equal records also give equal hash codes.
        assertEquals(record.hashCode(), record(List.of("a")).hashCode());
        assertNotEquals(record, record(List.of("b")));
        // The text form uses the WorkInfoPojo prefix and lists the fields in constructor order.
        assertTrue(record.toString().startsWith("WorkInfoPojo(id=sync, state=ENQUEUED, output=Data {k=1}, initialDelay=0,"));
    }

    /**
     * Writes a zip with a one-byte entry at each given path, which is enough for lookup by entry
     * name.
     */
    static String apk(File dir, String name, String... entries) throws IOException {
        File file = new File(dir, name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(1);
            }
        }
        return file.getPath();
    }

    @Test
    public void nativeLibraryIsFoundInBaseOrSplitApksInAbiOrder() throws IOException {
        File dir = Files.createTempDirectory("apks").toFile();
        ApplicationInfo info = app().getApplicationInfo();
        // The base APK holds only a library with another name.
        info.sourceDir = apk(dir, "base.apk", "lib/x86/libother.so");
        info.splitSourceDirs = new String[]{apk(dir, "split.apk", "lib/arm64-v8a/libtask.so", "lib/x86_64/libtask.so")};
        // The base APK comes first, then the splits.
        assertArrayEquals(new String[]{info.sourceDir, info.splitSourceDirs[0]}, ReminderBridge.getApkPaths(app()));
        // ABIs are tried in the given order, so x86_64 wins over arm64-v8a. The result carries the
        // open ZipFile in first and the matching entry in second.
        MethodCallMessage found = ReminderBridge.findNativeLibrary(app(), new String[]{"x86_64", "arm64-v8a"}, "libtask.so", new MethodCallMessage(0));
        ZipFile zip = (ZipFile) found.first;
        assertEquals(info.splitSourceDirs[0], zip.getName());
        assertEquals("lib/x86_64/libtask.so", ((ZipEntry) found.second).getName());
        // The first log line shows the base APK was searched before the split.
        assertEquals("Looking for lib/x86_64/libtask.so in APK " + info.sourceDir + "...", ShadowLog.getLogsForTag("ReLinker").get(0).msg);
        ReminderBridge.closeQuietly(zip);
        // closeQuietly really closed the zip, so a later read throws.
        assertThrows(IllegalStateException.class, zip::entries);
        // Both ABIs that hold libtask.so are listed, and the x86 entry of the other library is
        // not.
        assertEquals(Set.of("arm64-v8a", "x86_64"), Set.of(ReminderBridge.listLibraryAbis(app(), "libtask.so")));
        // With only x86 allowed, nothing matches, because the base's x86 entry is a different
        // library.
        assertNull(ReminderBridge.findNativeLibrary(app(), new String[]{"x86"}, "libtask.so", new MethodCallMessage(0)));
    }

    @Test
    public void failuresAreReportedOrSettled() {
        StartupException cycle = assertThrows(StartupException.class, () -> new ReminderStore(app(), 0).discoverInitializers(startup(Loop.class.getName(), "androidx.startup")));
        // A self-dependency surfaces as a StartupException whose cause reports the cycle.
        assertTrue(cycle.getCause().getMessage().endsWith("Cycle detected."));
        StartupException unknown = assertThrows(StartupException.class, () -> new ReminderStore(app(), 0).discoverInitializers(startup("unnamed.Missing", "androidx.startup")));
        // An unknown initializer class is wrapped, with ClassNotFoundException as the cause.
        assertTrue(unknown.getCause() instanceof ClassNotFoundException);
        assertThrows(IllegalStateException.class, () -> ReminderBridge.VARIANT_1.createWorker(app(), Used.class.getName(), new WorkerParameters()));
        // An unknown worker class throws ClassNotFoundException directly, with no wrapping.
        assertThrows(ClassNotFoundException.class, () -> ReminderBridge.VARIANT_1.createWorker(app(), "unnamed.Missing", new WorkerParameters()));

        // Dropped inside onActive: settles inactive, gets no value.
        Watched value = new Watched();
        value.dropOnActive = new SubscriptionToggle(value, value.calls::add);
        value.dropOnActive.setActive(true);
        // The toggle was dropped inside onActive, so it settles inactive and no value is
        // delivered.
        assertEquals(List.of("active", "inactive"), value.calls);
        ReminderBridge.closeQuietly(null);
        // closeQuietly accepts null and swallows an IOException thrown by close.
        ReminderBridge.closeQuietly(() -> { throw new IOException(); });
    }
}
