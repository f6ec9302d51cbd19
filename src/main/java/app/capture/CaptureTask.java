/*
 * Runs one of three jobs chosen by mode, reusing six generic Object fields whose meaning depends
 * on which constructor filled them. In the capture path, mode 0 posts a FrameCallbackRunner
 * wrapping a mode-1 copy of the task. Mode 1 either requests a PixelCopy of the view's area of its
 * window, handing the bitmap and result callback to PixelCopyListener, or, when the view is not
 * yet ready, posts another mode-0 round. Mode 2 reads a process's output to the end, passes each
 * line to a callback, and then calls a finish callback.
 */
package app.capture;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Choreographer;
import android.view.PixelCopy;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import io.flutter.embedding.android.FlutterView;

import response.CallResult;

// Modes 0 and 1 wait frame by frame until the view is ready and then copy it; mode 2 forwards a process's output line by line.
public final class CaptureTask implements Runnable {
    /**
     * Selects the branch of run(): 0 and 1 are the capture path and any other value reads a
     * process; the first constructor stores the given value as is, the second always sets 2.
     */
    public final int mode;
    /**
     * The FlutterView in capture modes, the Process in mode 2.
     */
    public final Object target;
    /**
     * A CallResult for capture, or the Function1 that receives each output line in mode 2.
     */
    public final Object callback;
    /**
     * The Handler passed to PixelCopy.request in capture modes; in mode 2 it holds the command
     * string, which only appears in the finish log message.
     */
    public final Object handler;
    /**
     * In capture modes, the frame Handler carried unchanged from task to task; in mode 2, the
     * Function0 called once reading ends.
     */
    public final Object finishCallback;
    /**
     * In mode 1, true means the view is copied now; in mode 2, true turns on the pause after a gap
     * between lines.
     */
    public final boolean useWindowCopy;

    public CaptureTask(boolean useWindowCopy, FlutterView captureView, CallResult result, Handler copyHandler, Handler frameHandler, int mode) {
        this.mode = mode;
        this.useWindowCopy = useWindowCopy;
        target = captureView;
        callback = result;
        handler = copyHandler;
        finishCallback = frameHandler;
    }

    /**
     * Always builds a mode-2 task: throttle lands in useWindowCopy and command lands in handler.
     */
    public CaptureTask(Process process, boolean throttle, Function1 lineCallback, String command, Function0 onFinish) {
        mode = 2;
        this.target = process;
        this.useWindowCopy = throttle;
        this.callback = lineCallback;
        this.handler = command;
        this.finishCallback = onFinish;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                FlutterView captureView = (FlutterView) target;
                CallResult resultCallback = (CallResult) callback;
                Handler handler = (Handler) this.handler;
                Handler frame = (Handler) finishCallback;
                // The new task keeps every value but switches to mode 1, so the readiness check
                // runs on the next frame.
                CaptureTask next = new CaptureTask(useWindowCopy, captureView, resultCallback, handler, frame, 1);
                Choreographer.getInstance().postFrameCallback(new FrameCallbackRunner(next));
                break;
            }
            case 1: {
                FlutterView captureView = (FlutterView) target;
                CallResult resultCallback = (CallResult)callback;
                Handler handler = (Handler)this.handler;
                if (useWindowCopy) {
                    // The bitmap has the view's size, and the rect is that size offset by the
                    // view's position in its window; for example, an 800x480 view at (0, 60)
                    // copies the window area from (0, 60) to (800, 540).
                    Bitmap bitmap = Bitmap.createBitmap(captureView.getWidth(), captureView.getHeight(), Bitmap.Config.ARGB_8888);
                    int[] location = new int[2];
                    captureView.getLocationInWindow(location);
                    int x = location[0];
                    int y = location[1];
                    Rect rect = new Rect(x, y, x + captureView.getWidth(), y + captureView.getHeight());
                    // The view's context must be an Activity, or this cast throws.
                    Window window = ((Activity)captureView.getContext()).getWindow();
                    PixelCopy.OnPixelCopyFinishedListener copyListener = (PixelCopy.OnPixelCopyFinishedListener)(new PixelCopyListener(bitmap, resultCallback));
                    // The copy result is delivered on the given handler to PixelCopyListener,
                    // which replies to resultCallback.
                    PixelCopy.request(window, rect, bitmap, copyListener, handler);
                } else {
                    Handler frame = (Handler) finishCallback;
                    // Readiness is sampled now and a mode-0 task is posted with it, so the check
                    // repeats every two frames until isReadyForCapture returns true.
                    boolean hasWindow = captureView.isReadyForCapture();
                    CaptureTask next = new CaptureTask(hasWindow, captureView,  resultCallback, handler, frame, 0);
                    Choreographer.getInstance().postFrameCallback((new FrameCallbackRunner(next)));
                }
                break;
            }
            default: {
                Process p = (Process) target;
                Function1 callback = (Function1)this.callback;
                BufferedReader inputReader = null;

                try {
                    inputReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    // In throttled reading, if more than 1000 ms passed since the previous line
                    // was handed over, the thread sleeps 200 ms before passing on the new line;
                    // for example, a line arriving 1500 ms later waits 200 ms more, while one
                    // arriving after 900 ms goes out at once.
                    if(useWindowCopy) {
                        long lastLineTime = SystemClock.elapsedRealtime();

                        String nextLine;
                        // readLine returns null at the end of the stream, which is when the
                        // process closes its output.
                        while ((nextLine=inputReader.readLine()) != null) {
                            long currentTime = SystemClock.elapsedRealtime();
                            if (currentTime - lastLineTime > 1000L) {
                                Thread.sleep(200L);
                            }

                            callback.invoke(nextLine);
                            // The timestamp is taken after the callback, so time spent inside the
                            // callback counts toward the next gap.
                            lastLineTime = SystemClock.elapsedRealtime();
                        }
                    } else {
                        String nextLine;
                        while((nextLine = inputReader.readLine()) != null) {
                            callback.invoke(nextLine);
                        }
                    }
                } catch (IOException e) {
                    // Failures are reported as text through the same line callback rather than
                    // thrown; reading stops, but the finish callback still runs.
                    callback.invoke("EXCEPTION" + e);
                } catch (InterruptedException intrE) {
                    // An interrupt during the sleep ends reading in the same way, with a fixed
                    // message.
                    callback.invoke("logcatMonitor interrupted");
                } finally {
                    // Closing the reader also closes the process's input stream, and any error
                    // from closing is ignored.
                    if (inputReader != null) {
                        try {
                            inputReader.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Reached after a normal end or after either handled exception; a RuntimeException
                // thrown by the line callback skips both this log and the finish callback.
                Log.d("LogcatMonitor", "finish command: " + (String)this.handler);

                ((Function0) finishCallback).invoke();
                break;
            }
        }
    }
}
