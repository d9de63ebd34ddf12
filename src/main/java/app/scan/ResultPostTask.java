/*
 * Delivers a background result on the main thread. In mode 0 it takes a decoded image from
 * PhotoCopyTask and drops it if the activity is closing or a newer photo has replaced it.
 * Otherwise it starts text recognition and registers ScanCallback listeners that carry the same
 * generation. A null image, or a failure to start recognition, shows the no-text message instead.
 * Other modes forward the generation and result to a ResultRelay's receiver.
 */
package app.scan;

import android.view.View;

import com.google.android.gms.common.util.concurrent.HandlerExecutor;
import com.google.android.gms.tasks.ListenerEntry;
import com.google.android.gms.tasks.ListenerQueue;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.common.InputImage;

import relay.ResultRelay;

import za.co.zenrivia.app.R;
import za.co.zenrivia.app.ScanActivity;

public final class ResultPostTask implements Runnable {

    public final Object target;
    public final int generation;
    public final Object result;
    public final int mode;

    public ResultPostTask(int generation, int mode, Object target, Object result) {
        this.mode = mode;
        this.target = target;
        this.generation = generation;
        this.result = result;
    }

    public void run() {
        switch (mode) {
            case 0:
                postResultToUI((ScanActivity) target, (InputImage) result, generation);
                break;
            default:
                ((ResultRelay) target).receiver.deliver(generation, result);
                break;
        }
    }

    private static void postResultToUI(ScanActivity act, InputImage image, int gen) {
        if (act.isDestroyedOrFinishing()) return;
        // A generation that no longer equals photoVersion belongs to an earlier photo, so its
        // image is dropped without touching the UI.
        if (gen != act.photoVersion) return;
        if (image == null) {
            act.showBusy(null);
            String msg = act.getString(R.string.scan_no_text);
            act.resultLabel.setVisibility(View.VISIBLE);
            act.resultLabel.setText(msg);
            return;
        }
        try {
            Task recognitionTask = act.textRecognizer.process(image);
            ListenerQueue queue = recognitionTask.listeners;
            HandlerExecutor executor = TaskExecutors.MAIN_THREAD;
            // The same callback handles both the success and the failure of the recognition.
            queue.add(new ListenerEntry(executor, (OnSuccessListener) new ScanCallback(gen, act)));
            recognitionTask.flushListeners();
            queue.add(new ListenerEntry(executor, (OnFailureListener) new ScanCallback(gen, act)));
            recognitionTask.flushListeners();
        } catch (Exception e) {
            act.showBusy(null);
            String msg = act.getString(R.string.scan_no_text);
            act.resultLabel.setVisibility(View.VISIBLE);
            act.resultLabel.setText(msg);
        }
    }
}
