/*
 * Robolectric tests of the CameraX-side callbacks, each driven through a CameraHandler or
 * MessageRouter built from a kind and a target. They cover CameraX shutdown from each init state,
 * finalizing a video recording, stream-update completers, session creation order, request removal,
 * lens facing, flash mode and free storage. runtime builds a CameraRuntime with a single-thread
 * executor, a direct executor and a lazily supplied RotationTracker, then forces the init state a
 * test needs. Checks go through the targets' public fields.
 */
package app.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import app.bridge.MessageRouter;
import async.FutureResult;
import core.*;
import java.io.File;
import java.util.List;
import java.util.concurrent.*;
import kotlin.Unit;
import kotlin.coroutines.*;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import provider.CameraProviderImpl;
import recording.*;
import session.*;

@RunWith(RobolectricTestRunner.class)
public class CameraXTest {
    /**
     * Shared with the runtime's Lazy, so tests can inspect the tracker the shutdown stops.
     */
    private final RotationTracker rotation = new RotationTracker();
    /**
     * Passed to each onFailure; only its passing matters.
     */
    private final Exception error = new Exception();

    private static CameraHandler h(int kind, Object target) {
        return new CameraHandler(kind, target);
    }

    private static MessageRouter r(int kind, Object target) {
        return new MessageRouter(kind, target);
    }

    private CameraRuntime runtime(int state) {
        CameraRuntime runtime = new CameraRuntime(Executors.newSingleThreadExecutor(), new executors.DirectExecutor(), new Lazy(() -> rotation));
        runtime.initState = state;
        return runtime;
    }

    @Test
    public void shutdownAfterFailedInit() throws Exception {
        CameraRuntime runtime = runtime(InitState.INITIALIZED);
        // Creates the lazy tracker up front so the later checks on rotation see it stopped.
        runtime.rotationTracker.getValue();
        CameraProviderImpl provider = new CameraProviderImpl(runtime);
        List<CameraRuntime.Registration> regs = runtime.registry.registrations;
        // The provider's registration must be removed by shutdown, while the one owned by "other"
        // must remain.
        regs.add(new CameraRuntime.Registration(provider));
        regs.add(new CameraRuntime.Registration("other"));
        cameras.CameraInternal back = new cameras.CameraInternal(), front = new cameras.CameraInternal();
        runtime.cameraRepository.cameras.put("0", back);
        runtime.cameraRepository.cameras.put("1", front);
        // The failure handler runs on a worker thread while this thread keeps idling the main
        // looper, so work posted to the main thread can run and the call can finish; unbinding is
        // then expected on this thread.
        FutureTask<Void> call = new FutureTask<>(() -> h(17, provider).onFailure(error), null);
        new Thread(call).start();
        while (!call.isDone()) shadowOf(Looper.getMainLooper()).idle();
        // get rethrows any exception the handler raised.
        call.get();
        assertSame(Thread.currentThread(), provider.unboundOn);
        assertEquals("other", regs.remove(0).owner);
        assertTrue(regs.isEmpty() && runtime.initState == InitState.SHUTDOWN);
        assertTrue(runtime.executor.isShutdown() && runtime.cameraFactory.shutDown && rotation.orientationListener.disabled && rotation.rotation == -1);
        assertTrue(back.released && front.released && runtime.cameraRepository.cameras.isEmpty() && provider.cameraX == null);
        // The provider and the runtime hold the same shutdown future.
        assertSame(runtime.shutdownFuture, provider.shutdownFuture);
        // Shutdown waits for every released camera: finishing back alone leaves it pending, and
        // finishing front completes it and clears the repository's deinit state.
        back.releaseFuture.set(null);
        assertFalse(provider.shutdownFuture.isDone());
        front.releaseFuture.set(null);
        assertTrue(provider.shutdownFuture.isDone() && runtime.cameraRepository.releasingCameras.isEmpty() && runtime.cameraRepository.deinitFuture == null);
    }

    @Test
    public void shutdownByState() {
        CameraRuntime idle = runtime(InitState.UNINITIALIZED);
        // From UNINITIALIZED, shutdown only marks the state and leaves the executor running.
        h(17, new CameraProviderImpl(idle)).onFailure(error);
        assertTrue(idle.initState == InitState.SHUTDOWN && !idle.executor.isShutdown());
        CameraProviderImpl again = new CameraProviderImpl(idle);
        // With a shutdown future already set, a later shutdown reuses it rather than making a new
        // one.
        idle.shutdownFuture = new FutureResult();
        h(17, again).onFailure(error);
        assertSame(idle.shutdownFuture, again.shutdownFuture);

        CameraProviderImpl starting = new CameraProviderImpl(runtime(InitState.INITIALIZING));
        // Shutting down while INITIALIZING throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> h(17, starting).onFailure(error));
    }

    @Test
    public void recordingCallbacks() {
        VideoRecorder recorder = new VideoRecorder();
        recorder.inProgressRecording = new VideoRecorder.Recording(false);
        recorder.pendingError = 4;
        // Success copies pendingError into finalizedError, here 4; failure gives 8 without a muxer
        // and 6 once one is set.
        h(19, recorder).onSuccess(null);
        assertEquals(4, (int) recorder.finalizedError);
        h(19, recorder).onFailure(error);
        assertEquals(8, (int) recorder.finalizedError);
        recorder.muxer = new Object();
        h(19, recorder).onFailure(error);
        assertEquals(6, (int) recorder.finalizedError);
        recorder.inProgressRecording = new VideoRecorder.Recording(true);
        recorder.finalizedError = null;
        // With the recording built from true, failure leaves finalizedError null.
        h(19, recorder).onFailure(error);
        assertNull(recorder.finalizedError);
        EncoderSession session = new EncoderSession();
        ImageHolder image = new ImageHolder();
        ImageSource source = new ImageSource();
        tasks.DeferredTask task = new tasks.DeferredTask();
        // Failures of kinds 20, 24 and 25 terminate or close their targets; success of kind 3 runs
        // the deferred task exactly once.
        h(20, session).onFailure(error);
        h(24, image).onFailure(error);
        h(25, source).onFailure(error);
        h(3, task).onSuccess(null);
        assertTrue(session.terminated && image.closed && source.closed && task.runs == 1);
    }

    @Test
    public void streamUpdate() {
        session.SessionConfigBuilder output = new session.SessionConfigBuilder();
        futures.Completer completer = new futures.Completer();
        Object tag = new MessageRouter(new VideoCapture(), output).attachCompleter(completer);
        // The tag embeds the completer's hash code in hex, and attaching adds one listener to the
        // capture config.
        assertEquals(String.format("androidx.camera.video.VideoCapture.streamUpdate[0x%x]", completer.hashCode()), tag);
        // Completing a capture with the config's own tag bundle completes the future and removes
        // the listener.
        output.captureConfig.listeners.get(0).onCaptureCompleted(output.captureConfig.tagBundle);
        assertTrue(completer.future.isDone() && output.captureConfig.listeners.isEmpty());
        futures.Completer cancelled = new futures.Completer();
        new MessageRouter(new VideoCapture(), output).attachCompleter(cancelled);
        // Cancelling before any capture completes also removes the listener.
        cancelled.setCancelled();
        assertTrue(output.captureConfig.listeners.isEmpty());
    }

    @Test
    public void smallCallbacks() {
        View view = new View(RuntimeEnvironment.getApplication());
        z.h1_2 observable = new z.h1_2();
        // Each check builds a kind 0 router on a different target type and asserts only the
        // visible effect on that target or the returned value.
        r(0, observable).c(new f0.n1());
        assertTrue(observable.j == 1 && observable.delivered.size() == 1);
        w0.f0_2 holder = new w0.f0_2();
        z.l_2 listener = new z.l_2() {};
        r(0, holder).b(listener);
        assertSame(listener, holder.u);
        assertTrue(r(0, new Class[]{String.class, View.class}).a(view));
        FutureResult future = new FutureResult();
        // A function returning its argument hands back the very same future.
        assertSame(future, r(0, (k.z_2) x -> x).apply(future));
        assertNull(r(0, (k.a0_2) x -> null).apply_2(1));
        CompletableDeferred deferred = CompletableDeferredKt.CompletableDeferred(null);
        r(0, deferred).e();
        assertSame(Unit.INSTANCE, deferred.getCompleted());
    }

    @Test
    public void sessionRequestLensFlashStorage() {
        // A continuation that ignores its result, so beginCreating can be called outside a
        // coroutine.
        Continuation<Unit> done = new Continuation<Unit>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) {}
        };
        // markCreated before beginCreating throws NullPointerException, as does a second
        // beginCreating.
        assertThrows(NullPointerException.class, new CameraHandler(new SessionConfig())::markCreated);
        CameraHandler fresh = new CameraHandler(new SessionConfig());
        fresh.beginCreating(done);
        assertThrows(NullPointerException.class, () -> fresh.beginCreating(done));
        fresh.markCreated();
        // After beginCreating and then markCreated, the handler's target holds an AtomicState of
        // CREATED.
        assertEquals(SessionState.CREATED, ((atomic.AtomicState) fresh.target).value);
        calls.RequestQueue queue = new calls.RequestQueue();
        PendingRequest kept = new PendingRequest(), dropped = new PendingRequest();
        kept.retained = true;
        queue.requests.addAll(List.of(kept, dropped));
        // Removing both requests leaves only the one marked retained in the queue.
        for (PendingRequest request : List.of(kept, dropped)) h(0, queue).removeRequest(request);
        assertEquals(List.of(kept), queue.requests);
        CameraHandler lens = new CameraHandler(23);
        // Lens facing 1 is accepted and -1 then throws IllegalStateException; the set keeps one
        // entry.
        lens.requireLensFacing(1);
        assertThrows(IllegalStateException.class, () -> lens.requireLensFacing(-1));
        assertEquals(1, ((java.util.Set<?>) lens.target).size());
        CaptureUseCase capture = new CaptureUseCase();
        capture.pendingMode.set(2);
        capture.mode = 1;
        CameraHandler flash = h(0, capture);
        // With pending mode 2 and mode 1, two applies record nothing; after pending becomes 1, one
        // apply records 1, so appliedModes is just [1].
        flash.applyPendingMode();
        flash.applyPendingMode();
        capture.pendingMode.set(1);
        flash.applyPendingMode();
        assertEquals(List.of(1), capture.appliedModes);
        File dir = new File("/data/out");
        // The folder is registered with 100 blocks, 10 free and 7 available; with 4096-byte blocks
        // the expected result is 7 * 4096 = 28672 bytes.
        ShadowStatFs.registerStats(dir, 100, 10, 7);
        assertEquals(7 * 4096L, new CameraHandler(new FileOutput(new File(dir, "a.mp4"))).availableBytes());
        // A file in a folder with no registered stats gives Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, new CameraHandler(new FileOutput(new File("a.mp4"))).availableBytes());
    }
}
