/*
 * CameraHandler packs several unrelated jobs into one class: reporting network transports over a
 * method channel, reacting to future results for camera shutdown, recording, encoder and image
 * cleanup, forwarding messages and WebView boundary calls, guarding a session state machine,
 * decoding images, and reading free storage. Every behaviour works on the untyped target field,
 * whose expected type depends on the method called or on kind. The constructors set that pairing,
 * and each method casts target without checking, so a mismatched instance fails with
 * ClassCastException. The session-state methods must run in order: beginCreating, then
 * markCreated.
 */
package app.camera

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log

import app.audio.ErrorReport

import async.FutureResult

import atomic.AtomicState

import calls.MethodInvocation
import calls.RequestQueue

import cameras.LensFacingFilter

import core.CameraRuntime
import core.CaptureUseCase
import core.ImageHolder
import core.ImageSource
import core.InitState
import core.Threads

import dart.MessageDispatcher

import defaults.DefaultValue

import errors.InterruptedError

import futures.ImmediateFuture
import futures.ResultCallback

import imaging.DecodeOptions
import imaging.HeaderListener

import interop.Interop

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import logging.Logger

import media.LatchRunnable

import messaging.BinaryMessaging
import messaging.CallHandler
import messaging.MessageHandler
import messaging.ReplyCallback

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

import provider.CameraProviderImpl

import recording.EncoderSession
import recording.FileOutput
import recording.VideoRecorder

import resolvers.Resolver

import results.CallResult

import session.PendingRequest
import session.SessionConfig
import session.SessionState

import state.StateHolder

import tasks.DeferredTask

import util.Utils

import webkit.ProviderFactoryAdapter

// One class shared by several unrelated behaviours; kind selects which one an instance performs.
class CameraHandler : CallHandler, ProviderFactoryAdapter, BinaryMessaging, ResultCallback {
    /**
     * Fixed at construction, and read only by onFailure and onSuccess to pick a branch.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the per-behaviour object, which is a provider, recorder, queue, atomic state, set or
     * dispatcher depending on use.
     */
    @JvmField
    var target: Any? = null

    /**
     * Kinds 6, 15, 16 and 23 build their own target, and any other kind leaves it null until
     * assigned.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {
                target = DefaultValue.INSTANCE
            }
            15 -> {
                val looper = Looper.getMainLooper()
                // On API 28 and above, createAsync gives a main-thread handler whose messages are
                // not held back by synchronization barriers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    target = Handler.createAsync(looper)
                } else {
                    target = Handler(looper)
                }
            }
            16 -> {
                target = StateHolder()
            }
            23 -> {
                target = LinkedHashSet<LensFacingFilter>()
            }
        }
    }

    /**
     * Kind 22 pairs with availableBytes, which expects a FileOutput target.
     */
    constructor(output: FileOutput) {
        kind = 22
        target = output
    }

    /**
     * The state starts at PENDING so that beginCreating's compare-and-set can succeed once.
     */
    constructor(config: SessionConfig) {
        kind = 10
        target = Interop.atomic(SessionState.PENDING)
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    companion object {
        @JvmStatic
        fun getTransports(network: NetworkCapabilities?): ArrayList<String> {
            val transports = ArrayList<String>()
            if (network == null || !network.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                transports.add("none")
                return transports
            }

            // Wi-Fi Aware is also reported as "wifi".
            if (network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) transports.add("wifi")
            if (network.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) transports.add("ethernet")
            if (network.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) transports.add("vpn")
            if (network.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) transports.add("mobile")
            if (network.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) transports.add("bluetooth")

            // Satellite is only checked on SDK 35 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                if (network.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)) transports.add("satellite")
            }

            // Reached only when INTERNET is present, so an internet network with no recognised
            // transport reports "other".
            if (transports.isEmpty() && network.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                transports.add("other")
            }

            if (transports.isEmpty()) {
                transports.add("none")
            }

            return transports
        }
    }

    private fun ignoreFailure(error: Throwable) {}

    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        if ("check" == call.method) {
            // Here target is another CameraHandler that wraps the ConnectivityManager;
            // capabilities are read from the active network.
            val connectivity = (target as CameraHandler).target as ConnectivityManager
            result.success(getTransports(connectivity.getNetworkCapabilities(connectivity.activeNetwork)))
        } else {
            result.notImplemented()
        }
    }

    override fun onFailure(error: Throwable) {
        when (kind) {
            17 -> {
                val provider = target as CameraProviderImpl
                // The reset task must finish on the main thread before shutdown starts, so
                // off-main callers block until it completes.
                val resetTask = ErrorReport(20, provider)
                if (Threads.isMainThread()) {
                    resetTask.run()
                } else {
                    // Run on the main thread and wait for it to finish.
                    val latch = CountDownLatch(1)
                    Utils.checkState(
                        "Unable to post to main thread",
                        Handler(Looper.getMainLooper()).post(LatchRunnable(26, resetTask, latch))
                    )
                    try {
                        // Waits at most 30 seconds, then fails with IllegalStateException; an
                        // interrupt is rethrown wrapped in InterruptedError.
                        if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                            throw IllegalStateException("Timeout to wait main thread execution")
                        }
                    } catch (e: InterruptedException) {
                        throw InterruptedError(e)
                    }
                }
                val runtime = provider.cameraX as CameraRuntime?
                val shutdownFuture: FutureResult = if (runtime != null) {
                    // Drop every registration owned by this provider.
                    runtime.registry.registrations.removeAll { it.owner == provider }
                    val current = provider.cameraX as CameraRuntime
                    synchronized(current.initLock) {
                        // Cancels queued init retries so a retry cannot restart initialization
                        // after shutdown begins.
                        current.handler.removeCallbacksAndMessages("retry_token")
                        // Ordinal 0 moves to state 5 with an immediate null future, 1 throws
                        // because shutdown during initialization is refused, 2 or 3 move to 5,
                        // stop the executor and create a shutdown future, and any other value
                        // returns the shutdown future already stored.
                        val ordinal = InitState.ordinal(current.initState)
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                            }
                            if (ordinal == 2 || ordinal == 3) {
                                current.initState = 5
                                CameraRuntime.shutdownExecutor(current.executor)
                                current.shutdownFuture = Utils.getFuture(Resolver(22, current))
                            }
                            current.shutdownFuture
                        } else {
                            current.initState = 5
                            ImmediateFuture.NULL_FUTURE
                        }
                    }
                } else {
                    ImmediateFuture.NULL_FUTURE
                }
                // The provider's caches are reset under its lock, and the shutdown future is
                // stored so later users can wait on it.
                synchronized(provider.lock) {
                    provider.initializeFuture = null
                    provider.shutdownFuture = shutdownFuture
                    provider.cameraMap.clear()
                    provider.owners.clear()
                }
                provider.configure(null, null)
            }

            19 -> {
                val recorder = target as VideoRecorder
                // Throws if no recording is in progress, because the code below dereferences it.
                Utils.checkState("In-progress recording shouldn't be null", recorder.inProgressRecording != null)
                // Persistent recordings are not finalized here; others are finalized with an error
                // code chosen by whether a muxer exists.
                if (!recorder.inProgressRecording!!.persistent) {
                    Logger.debug("Recorder", "Encodings end with error: $error")
                    recorder.finalizeRecording(if (recorder.muxer == null) 8 else 6, error)
                }
            }

            20 -> {
                Logger.warn("VideoEncoderSession", "VideoEncoder configuration failed.", error)
                (target as EncoderSession).terminateNow()
            }

            24 -> {
                (target as ImageHolder).close()
            }

            25 -> {
                (target as ImageSource).close()
            }
        }
    }

    override fun onSuccess(value: Any?) {
        // Kinds 17, 20, 24 and 25 ignore success, kind 19 finalizes the recording, and any other
        // kind expects a DeferredTask target and runs it.
        when (kind) {
            17, 20, 24, 25 -> {
            }

            19 -> {
                Logger.debug("Recorder", "Encodings end successfully.")
                val recorder = target as VideoRecorder
                // Finalizes with whatever error and cause the recorder stored earlier, which may
                // be none.
                recorder.finalizeRecording(recorder.pendingError, recorder.pendingCause)
            }

            else -> {
                (target as DeferredTask).run()
            }
        }
    }

    /**
     * Forwards unchanged to the MessageDispatcher target.
     */
    override fun send(channel: String, message: ByteBuffer?, callback: ReplyCallback?) {
        (target as MessageDispatcher).send(channel, message, callback)
    }

    override fun getSupportedFeatures(): Array<String> {
        return (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * With no callback, no reply is delivered to the caller.
     */
    override fun send(channel: String, message: ByteBuffer?) {
        (target as MessageDispatcher).send(channel, message, null)
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        (target as MessageDispatcher).setMessageHandler(channel, handler)
    }

    suspend fun beginCreating() {
        // Succeeds only from PENDING, so a second call, or a call after markCreated, throws
        // NullPointerException.
        if (!(target as AtomicState).compareAndSet(SessionState.PENDING, SessionState.CREATING)) {
            throw NullPointerException()
        }
    }

    /**
     * ImageDecoder requires API 28. The HeaderListener is built around this handler, an
     * IOException is logged and returns null, and other exceptions propagate.
     */
    fun decodeImage(buffer: ByteBuffer, options: DecodeOptions?): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        return try {
            ImageDecoder.decodeBitmap(source, HeaderListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            null
        }
    }

    /**
     * The raw statics object is wrapped through Interop.castTo so callers see the boundary
     * interface.
     */
    override fun getStatics(): StaticsBoundaryInterface {
        return Interop.castTo(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface
    }

    /**
     * Uses the same castTo wrapping as getStatics, applied to the converter object.
     */
    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return Interop.castTo(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        ) as WebkitToCompatConverterBoundaryInterface
    }

    fun availableBytes(): Long {
        val output = target as FileOutput?
        try {
            // AssertionError is not a RuntimeException, so a wrong or null target escapes the
            // catch below.
            if (output !is FileOutput) {
                throw AssertionError("Unknown OutputOptions: $output")
            }
            // Free space is measured on the output file's parent directory; a null parent raises
            // NullPointerException, which the catch handles.
            val parentFile: File = output.config.file.parentFile
            val path: String = parentFile.path
            return StatFs(path).availableBytes
        } catch (e: RuntimeException) {
            Logger.warn("OutputStorageImpl", "Fail to access the available bytes.", e)
            // A failed read is reported as unlimited space rather than as zero.
            return Long.MAX_VALUE
        }
    }

    fun removeRequest(request: PendingRequest) {
        // Retained requests stay queued, and others are removed under the list's lock.
        if (!request.retained) {
            val queue = target as RequestQueue
            synchronized(queue.requests) {
                queue.requests.remove(request)
            }
        }
    }

    fun markCreated() {
        val state = target as AtomicState
        // The swap happens before the check, so the state becomes CREATED even when the previous
        // state was not CREATING and the call throws.
        if (AtomicState.UPDATER.getAndSet(state, SessionState.CREATED) != SessionState.CREATING) {
            throw NullPointerException()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun requireLensFacing(lensFacing: Int) {
        // -1 is rejected; other values are added in insertion order, and whether duplicates
        // collapse depends on LensFacingFilter equality.
        Utils.checkState("The specified lens facing is invalid.", lensFacing != -1)
        (target as LinkedHashSet<LensFacingFilter>).add(LensFacingFilter(lensFacing))
    }

    fun setPaymentRequestEnabled(enabled: Boolean) {
        (target as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)
    }

    fun setWebauthnSupport(support: Int) {
        (target as WebSettingsBoundaryInterface).setWebauthnSupport(support)
    }

    fun applyPendingMode() {
        val capture = target as CaptureUseCase
        // Takes and clears the queued mode atomically under the lock; null means nothing is
        // queued, and a mode equal to the current one is dropped without reapplying.
        synchronized(capture.pendingMode) {
            val pending = capture.pendingMode.getAndSet(null)
            if (pending != null) {
                if (pending != capture.currentMode()) {
                    capture.applyMode()
                }
            }
        }
    }
}
