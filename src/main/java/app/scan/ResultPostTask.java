package app.scan;

import android.view.View;

import java.util.concurrent.Executor;

import exec.HandlerExecutor;
import relay.ResultRelay;
import tasks.OnFailureListener;
import tasks.ListenerEntry;
import tasks.PendingTask;
import tasks.OnSuccessListener;
import tasks.TaskThreads;
import vision.ScanImage;
import za.co.zenrivia.app.R;
import za.co.zenrivia.app.ScanActivity;

/**
 * Mode 0 starts text recognition on a decoded photo on the main thread. Other modes hand the
 * result and generation to the relay's receiver.
 */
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
                postResultToUI((ScanActivity) target, (ScanImage) result, generation);
                break;
            default:
                ((ResultRelay) target).receiver.deliver(generation, result);
                break;
        }
    }

    private static void postResultToUI(ScanActivity act, ScanImage image, int gen) {
        if (act.isDestroyedOrFinishing()) return;
        // Checked against photoVersion, not listVersion, so only a newer photo makes this one
        // stale.
        if (gen != act.photoVersion) return;
        // A null image comes from a failed decode. The busy indicator is cleared and "no text" is
        // shown.
        if (image == null) {
            act.showBusy(null);
            String msg = act.getString(R.string.scan_no_text);
            act.resultLabel.setVisibility(View.VISIBLE);
            act.resultLabel.setText(msg);
            return;
        }
        try {
            PendingTask recognitionTask = act.textRecognizer.process(image);
            androidx.activity.r_2 queue = recognitionTask.listeners;
            HandlerExecutor executor = TaskThreads.MAIN;
            // The same callback handles both the success and the failure of the recognition.
            queue.d(new ListenerEntry((Executor) executor, (OnSuccessListener) new ScanCallback(gen, act)));
            recognitionTask.flushListeners();
            queue.d(new ListenerEntry((Executor) executor, (OnFailureListener) new ScanCallback(gen, act)));
            recognitionTask.flushListeners();
        } catch (Exception e) {
            // If starting recognition throws, the result is handled the same way as an undecodable
            // image.
            act.showBusy(null);
            String msg = act.getString(R.string.scan_no_text);
            act.resultLabel.setVisibility(View.VISIBLE);
            act.resultLabel.setText(msg);
        }
    }
}
