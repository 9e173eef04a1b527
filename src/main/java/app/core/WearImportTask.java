/*
 * Syncs keyboard designs and settings between the handheld and a Wear device through the Wearable
 * DataClient. Run with code 0, doInBackground registers this instance as a data listener. It then
 * pushes every design from getSpecialKeys, the settings and a "fired" status, and arms a 10-second
 * timer. onDataChanged reads /wear_status replies and ends the sync; the timer ends it with a
 * timeout toast if no ending reply arrives first. Run with code 1 and a list of KeyValuePair, it
 * imports /design and /settings entries. lastRequest is static, so the latest run decides whether
 * completeImport messages the Wear side.
 */
package app.core;

import android.os.AsyncTask;

import app.keyboard.KeyboardDesign;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.EditorConnector;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class WearImportTask extends AsyncTask implements DataClient.OnDataChangedListener {
    /**
     * The first execute argument is compared against these after parsing its toString as an int.
     */
    public static int importRequest = 1, startRequest = 0;
    /**
     * Set by every doInBackground run. completeImport sends a status to Wear only when the latest
     * run was not a start request.
     */
    private static Integer lastRequest;
    /**
     * Only one timer is live at a time, because startTimeout cancels the previous one first.
     */
    private Timer syncTimer = null;

    /**
     * Puts one data item at the given path holding a single string. It is skipped when no activity
     * is available. Callers append "@" and a timestamp, which splitPayload and onDataChanged cut
     * off again.
     */
    private void sendMessage(String path, String name, String message) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putString(name, message);
        PutDataRequest data = request.asPutDataRequest();
        if (DesignerApp.getActivity() != null)
            Wearable.getDataClient(DesignerApp.getActivity()).putDataItem(data);
    }

    private void removeListener() {
        if (DesignerApp.getActivity() != null) Wearable.getDataClient(DesignerApp.getActivity()).removeListener(this);
    }

    /**
     * Both branches show the same toast. Only when the latest run was not a start request is
     * import_completed also sent to /wear_status.
     */
    private void completeImport() {
        if (lastRequest == startRequest) {
            DesignerApp.showToastAsync(ResourceIds2.IMPORT_COMPLETED);
        } else {
            // Import completed, notify Wear
            sendMessage("/wear_status", "STATUS", "import_completed" + "@" + FileUtils.currentTimestampString());
            DesignerApp.showToastAsync(ResourceIds2.IMPORT_COMPLETED);
        }
    }

    /**
     * The timeout path, called from the timer thread. It unregisters the listener, tells the
     * designer activity the sync ended and shows the timed-out toast.
     */
    private void finishSync() {
        removeListener();
        if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getActivity() != null)
            DesignerApp.getDesignerOrNull().getActivity().onSyncFinished();
        DesignerApp.showToastAsync(ResourceIds2.SYNC_TIMED_OUT);
    }

    /**
     * "abc@42" gives ["abc", "42"]. Only the last "@" splits, so "a@b@42" gives ["a@b", "42"].
     * Text without "@" comes back whole as one element.
     */
    private String[] splitPayload(Object data) {
        if (data.toString().contains("@")) {
            int at = data.toString().lastIndexOf('@');
            return new String[]{data.toString().substring(0, at), data.toString().substring(at + 1)};
        } else return new String[]{data.toString()};
    }

    /**
     * A new Timer is made each time because a cancelled java.util.Timer cannot schedule again.
     * After 10 s without an ending status, the task cancels itself and runs finishSync.
     */
    private void startTimeout() {
        cancelTimeout();
        // Captured because inside the anonymous TimerTask, this refers to the TimerTask.
        WearImportTask task = this;
        syncTimer = new Timer();
        syncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.cancelTimeout();
                task.finishSync();
            }
        }, 10000); // 10 sec timeout period
    }

    private void cancelTimeout() {
        if (syncTimer != null) syncTimer.cancel();
    }

    protected void onProgress(Integer... values) {
    }

    protected void onResult(Boolean result) {
    }

    /**
     * AsyncTask is raw here, so these overrides cast the Object-typed callbacks to the typed no-op
     * hooks. doInBackground returns true whenever it returns normally.
     */
    @Override
    protected void onPostExecute(Object result) {
        onResult((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgress((Integer[]) values);
    }

    /**
     * Codes other than startRequest and importRequest only update lastRequest.
     */
    @Override
    protected Boolean doInBackground(Object[] objects) {
        try {
            int requestCode = Integer.parseInt(objects[0].toString());
            lastRequest = requestCode;
            if (requestCode == startRequest) {
                // Start Wear import process
                Wearable.getDataClient(Objects.requireNonNull(DesignerApp.getActivity())).addListener(this);
                // Each design goes to its own path, "/design|" plus its id, as JSON followed by
                // "@" and a timestamp.
                for (KeyboardDesign design : (List<KeyboardDesign>) KeyboardDatabase.getSpecialKeys()) {
                    sendMessage("/design|" + design.getId().toString(), "JSON", design.toJsonDesign(0, 1).toString() + "@" + FileUtils.currentTimestampString());
                }

                // Send settings
                sendMessage("/settings", "SETTINGS", KeyboardDatabase.joinSettings());

                // Notify app
                sendMessage("/handheld_status", "STATUS", "fired" + "@" + FileUtils.currentTimestampString());
                DesignerApp.showToastAsync(ResourceIds2.SYNC_STARTED);

                //And start timeout
                startTimeout();
            } else if (requestCode == importRequest) {
                // Process request
                boolean importedDesigns = false;
                // objects[1] must be a List of KeyValuePair whose keys are data item paths.
                for (KeyValuePair pair : (List<KeyValuePair>) objects[1]) {
                    if (pair.key.toString().startsWith("/design")) {
                        final String designName;
                        // Inform the Wear app that import is starting
                        if (!importedDesigns) {
                            DesignerApp.showToastAsync(ResourceIds2.IMPORTING);
                            sendMessage("/wear_status", "STATUS", "import_start" + "@" + FileUtils.currentTimestampString());
                        }
                        // Drops the first eight characters, "/design" plus one separator. Example:
                        // "/design|42" gives "42".
                        designName = pair.key.toString().substring(8);
                        // Do import
                        KeyboardDatabase.importFromText(new ArrayList<String>() {
                            {
                                add(designName);
                            }
                        }, splitPayload(pair.value)[0]);
                        if (DesignerApp.getEditor() != null) {
                            DesignerApp.getEditor();
                            EditorConnector.updateInputState(1);
                        }
                        // Refresh keyboard views, if possible
                        if (DesignerApp.getActivity() != null)
                            DesignerApp.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KeyboardView.invalidateViewById(ResourceIds.KEYBOARD_VIEW);
                                    KeyboardView.invalidateViewById(ResourceIds.PREVIEW_VIEW);
                                }
                            });
                        importedDesigns = true;
                    }
                    if (pair.key.toString().equals("/settings")) {
                        // The value is split on a literal "|", escaped because split takes a
                        // regex. Each part is stored by its position index.
                        String[] settings = pair.value.toString().split("\\|");
                        for (int i = 0; i < settings.length; i++) {
                            KeyboardDatabase.setSetting(i, settings[i]);
                        }
                    }
                }
                // Complete import
                if (importedDesigns) {
                    // completeImport runs only if at least one /design entry was seen.
                    completeImport();
                }
                if (DesignerApp.getEditor() != null) {
                    DesignerApp.getEditor().reloadDesignForInput();
                }
                // ensureInitialized runs after every import request, and in the error path too.
                DesignerApp.ensureInitialized();
            }
        } catch (Exception invoke) {
            DesignerApp.showToastAsync(ResourceIds2.IMPORT_ERROR);
            DesignerApp.ensureInitialized();
        }

        return true;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        // Only items under /wear_status are examined. The STATUS text before its first "@" picks
        // the case. Other paths, or text without "@", leave val as "", which matches no case.
        Iterator iterator = dataEventBuffer.iterator();
        while (iterator.hasNext()) {
            final DataItem item = ((DataEvent) iterator.next()).getDataItem();
            String path = item.getUri().getPath();
            String val = "";
            if (path != null && path.startsWith("/wear_status")) {
                if (DataMapItem.fromDataItem(item).getDataMap().getString("STATUS").contains("@")) {
                    val = DataMapItem.fromDataItem(item).getDataMap().getString("STATUS").substring(0, DataMapItem.fromDataItem(item).getDataMap().getString("STATUS").indexOf("@"));
                }
            }
            switch (val) {
                // The three ending statuses each cancel the timeout, unregister the listener,
                // notify the designer activity and show their own toast.
                case "import_completed": {
                    cancelTimeout();
                    removeListener();
                    if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getActivity() != null)
                        DesignerApp.getDesignerOrNull().getActivity().onSyncFinished();
                    DesignerApp.showToastAsync(ResourceIds2.IMPORT_COMPLETED);
                    break;
                }
                case "import_unchanged": {
                    cancelTimeout();
                    removeListener();
                    if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getActivity() != null)
                        DesignerApp.getDesignerOrNull().getActivity().onSyncFinished();
                    DesignerApp.showToastAsync(ResourceIds2.IMPORT_UNCHANGED);
                    break;
                }
                case "import_error": {
                    cancelTimeout();
                    removeListener();
                    if (DesignerApp.getDesignerOrNull() != null && DesignerApp.getDesignerOrNull().getActivity() != null)
                        DesignerApp.getDesignerOrNull().getActivity().onSyncFinished();
                    DesignerApp.showToastAsync(ResourceIds2.IMPORT_ERROR);
                    break;
                }
                // This only cancels the timer and keeps the listener, so a later ending status is
                // still handled.
                case "import_start": {
                    cancelTimeout();
                    DesignerApp.showToastAsync(ResourceIds2.IMPORT_STARTED);
                    break;
                }
            }
        }
    }
}
