package parts;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import files.FileUtils;

import org.json.JSONObject;


import pl.norletec.mobile.MainActivity;
import pl.norletec.mobile.RecorderService;

import recording.StreamUpdateCallback;

import results.CallResult;

import session.SessionConfigBuilder;

/**
 * Kind 15 closes the parts a dead session left open in a folder (first: the folder, second: the
 * activity, third: the result); kind 17 drops a stream-update listener once its request is
 * cancelled (first: the completed flag, second: the output, third: the listener).
 */
public final class OrphanRecovery implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public OrphanRecovery(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 15:
                recoverOrphans((File) first, (MainActivity) second, (CallResult) third);
                return;
            case 17:
                // A listener that already completed its request has nothing left to remove.
                if (!((AtomicBoolean) first).get()) {
                    ((SessionConfigBuilder) second).captureConfig.removeCameraCaptureCallback((StreamUpdateCallback) third);
                }
                return;
            default:
        }
    }

    private static void recoverOrphans(File dir, MainActivity activity, CallResult result) {
        try {
            File[] files = dir.listFiles();
            if (files == null) throw new IllegalStateException("Nie można odczytać folderu " + dir);
            TreeMap<Integer, Map<String, Object>> closed = new TreeMap<>();
            // Parts of a session still writing to this folder are not orphans.
            RecorderService running = RecorderService.instance;
            if (running != null && running.outputDir.getAbsoluteFile().equals(dir.getAbsoluteFile())) {
                files = new File[0];
            }
            for (File file : files) {
                String name = file.getName();
                if (!name.startsWith("part_") || !name.endsWith(".json")) continue;
                JSONObject descriptor = new JSONObject(FileUtils.readText(file));
                if (!"open".equals(descriptor.optString("status"))) continue;
                int index = descriptor.getInt("index");
                descriptor = PartTask.closePart(dir, index);
                Map<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = descriptor.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, descriptor.get(key));
                }
                closed.put(index, map);
            }
            List<Map<String, Object>> list = new ArrayList<>(closed.values());
            activity.runOnUiThread(() -> result.success(list));
        } catch (Exception e) {
            activity.runOnUiThread(() -> result.error("recover_failed", e.getMessage(), null));
        }
    }
}
