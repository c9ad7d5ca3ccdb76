/*
 * Routes calls from many callback interfaces through one class: the int kind fixed at construction
 * picks the branch in C, onMessage and attachCompleter, and every method casts target to the type
 * its branch needs, so a router only works for the methods matching how it was built. onMethodCall
 * answers method-channel calls for an audio recorder by sending intents to RecorderService,
 * reading device, battery, storage and rotation state, and handing long work to activity.executor.
 * C turns a channel reply list into a Failure or Unit for a callback, and onMessage registers an
 * instance and replies with a list of the same shape. attachCompleter either tags a video capture
 * config for stream updates or runs a camera shutdown sequence.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebStorage;

import app.audio.AacFiles;
import app.audio.FileMerger;
import app.audio.MergeFailedReply;

import arch.Function;

import async.FutureResult;

import calls.MethodInvocation;

import camera.ReleaseDone;

import cameras.CameraInternal;
import cameras.CameraRepository;

import collections.Lists;
import collections.Maps;

import common.Singletons;

import core.CameraRuntime;
import core.Failure;
import core.Pair;
import core.RotationTracker;
import core.ViewPredicate;

import executors.DirectExecutor;

import futures.AsyncFunction;
import futures.Completer;
import futures.CompleterResolver;
import futures.ImmediateFuture;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.CompletableDeferred;

import messaging.BasicMessageHandler;
import messaging.CallHandler;
import messaging.MessageReply;

import parts.OrphanRecovery;

import recording.StreamUpdateCallback;
import recording.VideoCapture;

import resolvers.Resolver;

import results.CallResult;

import session.SessionConfigBuilder;

import util.Utils;

import f0.m1_2;
import f0.n1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bridge.a_2;
import app.bridge.e_2;
import app.bridge.g_2;
import app.bridge.u0_2;

import pl.norletec.mobile.MainActivity;
import pl.norletec.mobile.RecorderService;

import z.h1_2;
import z.w1_2;

/**
 * Shared callback implementation; {@link #kind} selects the behaviour and {@link #target} holds the captured object.
 */
public final class MessageRouter implements CallHandler, MessageReply, n4.b_2, ViewPredicate, AsyncFunction, Function,
        BasicMessageHandler, w1_2, CompleterResolver, m1_2 {

        /**
         * The captured object. Each method casts it to its own type, so a call on a router built
         * with an unrelated target throws ClassCastException.
         */
        public final Object target;
        /**
         * Read only by C, onMessage and attachCompleter; the other methods ignore it and depend on
         * target alone.
         */
        public final int kind;

        /**
         * Stores both values as given, with no check that target suits kind.
         */
        public MessageRouter(int kind, Object target) {
            this.kind = kind;
            this.target = target;
        }

        /**
         * owner is not stored. Only output is kept; kind 21 sends attachCompleter() to the stream-update
         * branch.
         */
        public MessageRouter(VideoCapture owner, SessionConfigBuilder output) {
            // Fixed at 21, the case in attachCompleter that uses target as a SessionConfigBuilder.
            this.kind = 21;
            this.target = output;
        }

        @Override
        public void onMethodCall(MethodInvocation call, CallResult result) {
            // Only a router whose target is the MainActivity can take method calls; any other
            // target fails on this cast.
            MainActivity activity = (MainActivity) target;
            // The method name must be non-null, because a switch on a null String throws
            // NullPointerException.
            String method = (String) call.method;

            switch (method) {
                case "start": {
                    // Explicit intent to RecorderService with the start action; the recording
                    // arguments are copied into extras below.
                    Intent intent = new Intent(activity, RecorderService.class)
                            .setAction("pl.norletec.mobile.START");
                    // These three string extras are put even when the argument is absent, in which
                    // case the extra holds null.
                    intent.putExtra("recordingId",
                            (String) call.argument("recordingId"));
                    intent.putExtra("dir", (String) call.argument("dir"));
                    intent.putExtra("title", (String) call.argument("title"));
                    Integer sampleRate = (Integer) call.argument("sampleRate");
                    // Numeric extras are put only when the argument is present, so a missing value
                    // leaves the extra unset instead of writing 0.
                    if (sampleRate != null) {
                        intent.putExtra("sampleRate", sampleRate.intValue());
                    }
                    Integer bitrate = (Integer) call.argument("bitrate");
                    if (bitrate != null) intent.putExtra("bitrate", bitrate.intValue());
                    // Read as Number, not Long, so an Integer or a Long argument is both accepted
                    // and widened with longValue().
                    Number partMaxMs = (Number) call.argument("partMaxMs");
                    if (partMaxMs != null) intent.putExtra("partMaxMs", partMaxMs.longValue());
                    Number maxTotalMs = (Number) call.argument("maxTotalMs");
                    if (maxTotalMs != null) intent.putExtra("maxTotalMs", maxTotalMs.longValue());
                    Integer firstPartIndex = (Integer) call.argument("firstPartIndex");
                    if (firstPartIndex != null) intent.putExtra("firstPartIndex", firstPartIndex.intValue());
                    Number startOffsetMs = (Number) call.argument("startOffsetMs");
                    if (startOffsetMs != null) intent.putExtra("startOffsetMs", startOffsetMs.longValue());
                    Number priorAudioMs = (Number) call.argument("priorAudioMs");
                    if (priorAudioMs != null) intent.putExtra("priorAudioMs", priorAudioMs.longValue());
                    // Any exception from startForegroundService is caught and sent back as a
                    // start_failed error with its message, so success is reported only after the
                    // call returned.
                    try {
                        activity.startForegroundService(intent);
                        result.success(null);
                    } catch (Exception e) {
                        result.error("start_failed", e.getMessage(), null);
                    }
                    break;
                }
                case "pause":
                case "resume":
                case "stop": {
                    // With no live service instance the call answers false and sends no intent.
                    if (RecorderService.instance == null) {
                        result.success(Boolean.FALSE);
                    } else {
                        // Maps pause and resume to their actions; every other name reaching here,
                        // which is only stop, becomes the stop action.
                        String action = (String) call.method;
                        Intent intent = new Intent(activity, RecorderService.class)
                                .setAction(action.equals("pause")
                                        ? "pl.norletec.mobile.PAUSE"
                                        : action.equals("resume")
                                        ? "pl.norletec.mobile.RESUME"
                                        : "pl.norletec.mobile.STOP");
                        // Uses startService because a service instance already exists. The true
                        // reply means the intent was sent, not that the action has finished.
                        activity.startService(intent);
                        result.success(Boolean.TRUE);
                    }
                    break;
                }
                case "offsetMs": {
                    RecorderService service = RecorderService.instance;
                    // Offset is elapsedRealtime minus the service's start time: started at 10,000
                    // ms and asked at 25,500 ms gives 15,500. The 0L branch is never sent, because
                    // a missing service answers null below.
                    long offset = (service == null) ? 0L : SystemClock.elapsedRealtime() -
                            service.startElapsedMs;
                    result.success(service == null ? null : offset);
                    break;
                }
                case "moveToBack":
                    // Minimize the app
                    activity.moveTaskToBack(true);
                    result.success(null);
                    break;
                case "state": {
                    RecorderService service = RecorderService.instance;
                    // Answers null when no service runs, otherwise the map the service builds.
                    result.success(service == null ? null : service.buildStateMap());
                    break;
                }
                case "freeBytes": {
                    // dir must be present, since new File(null) throws NullPointerException;
                    // StatFs then reports the bytes available on that path's file system.
                    String dir = (String) call.argument("dir");
                    File file = new File(dir);
                    result.success(new StatFs(file.getPath()).getAvailableBytes());
                    break;
                }
                case "batteryOptimized": {
                    // The answer is inverted: true means the package is not exempt from battery
                    // optimizations.
                    Object service = activity.getSystemService(Context.POWER_SERVICE);
                    result.success(Boolean.valueOf(!((PowerManager) service).isIgnoringBatteryOptimizations(
                            activity.getPackageName())));
                    break;
                }
                case "openBatterySettings": {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // Tries the battery-optimization list first; if startActivity throws, it opens
                    // this package's app details screen instead. The second attempt is not
                    // guarded, and success is sent only if one of them returns.
                    try {
                        activity.startActivity(intent);
                    } catch (Exception ignored) {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                    result.success(null);
                    break;
                }
                case "openStorageSettings": {
                    Intent intent;
                    // Same fallback pattern: the internal storage screen first, then the general
                    // settings screen if that throws.
                    try {
                        intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                        activity.startActivity(intent);
                    } catch (Exception ignored) {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                        activity.startActivity(intent);
                    }
                    result.success(null);
                    break;
                }
                case "recoverOrphans": {
                    String dir = (String) call.argument("dir");
                    File file = new File(dir);
                    // Recovery runs on activity.executor, and result goes to the runnable, so this
                    // branch sends no reply on the calling thread.
                    activity.executor.execute(new OrphanRecovery(file, activity, result, 15));
                    break;
                }
                case "concatParts": {
                    String dir = (String) call.argument("dir");
                    File directory = new File(dir);

                    // Each name in files is resolved relative to dir, keeping the list order.
                    Iterable names = (Iterable) call.argument("files");
                    // collectionSizeOrDefault sizes the list to the collection's size, or 10 when
                    // the Iterable is not a Collection.
                    ArrayList<File> parts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(names, 10));
                    for (String name : (Iterable<String>) names) {
                        parts.add(new File(directory, name));
                    }
                    String targetName = (String) call.argument("target");
                    File out = new File(directory, targetName);
                    // gapsMs is optional; when absent gapsLong stays null rather than an empty
                    // list.
                    Iterable gaps = (List) call.argument("gapsMs");
                    ArrayList<Long> gapsLong = null;
                    if (gaps != null) {
                        gapsLong = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(gaps, 10));
                        for (Number gap : (Iterable<Number>) gaps) {
                            gapsLong.add(Long.valueOf(gap.longValue()));
                        }
                    }
                    Integer sampleRate = (Integer) call.argument("sampleRate");
                    // Missing sampleRate and bitrate fall back to 24000 and 32000.
                    int sampleRateInt = sampleRate == null ? 24000 : sampleRate.intValue();
                    Integer bitrate = (Integer) call.argument("bitrate");
                    int encodeBitrate = bitrate == null ? 32000 : bitrate.intValue();
                    // The merge of parts into out runs on activity.executor, and result goes to
                    // the runnable instead of being answered here.
                    activity.executor.execute(new FileMerger(parts, out, activity, gapsLong,
                            directory, sampleRateInt, encodeBitrate, result));
                    break;
                }
                case "device": {
                    // Answers a three-entry map; SDK_INT is boxed to an Integer.
                    result.success(Maps.mapOf(new Pair[]{
                            new Pair("model", Build.MODEL),
                            new Pair("manufacturer", Build.MANUFACTURER),
                            new Pair("sdk", Build.VERSION.SDK_INT)
                    }));
                    break;
                }
                case "displayRotation": {
                    int rotation;
                    // From API 30 the activity's own display is used, and a null display counts as
                    // rotation 0; older versions read the window manager's default display.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Display display = activity.getDisplay();
                        rotation = display == null ? 0 : display.getRotation();
                    } else {
                        rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                    }
                    // Converts the rotation constant 0 to 3 into degrees, for example ROTATION_270
                    // (3) times 90 gives 270.
                    result.success(Integer.valueOf(rotation * 90));
                    break;
                }
                default:
                    // Method names not handled above are answered through result.notImplemented().
                    result.notImplemented();
                    break;
            }
        }

        /**
         * This completes the target with Unit.INSTANCE, the same value C() uses as a success result.
         */
        @Override
        public void e() {
            ((CompletableDeferred) this.target).complete(Unit.INSTANCE);
        }

        /**
         * Forwards obj to the target's d and casts the return to FutureResult; kind is not
         * consulted.
         */
        @Override
        public FutureResult apply(Object obj) {
            return (FutureResult) ((k.z_2) target).d(obj);
        }

        /**
         * The cast to Void passes only when d returns null; any other returned object throws
         * ClassCastException.
         */
        @Override
        public Object apply_2(Object obj) {
            return (Void) ((k.a0_2) target).d(obj);
        }

        /**
         * Decodes a reply: a List of more than one element becomes a Failure built from code,
         * message and details at indices 0, 1 and 2; a List of 0 or 1 element, such as [null],
         * counts as success and gives Unit; anything that is not a List, including null, becomes a
         * channel-error Failure naming the channel.
         */
        @Override
        public void C(Object obj) {
            Object wrapResult;
            switch (kind) {
                case 0: {
                    // Kinds 0, 3, 9 and the default cast target to i4.v_2, while kinds 1, 2, 4, 5,
                    // 6, 8 and 11 cast it to e_2.
                    i4.v_2 callback = (i4.v_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.SslErrorHandler.pigeon_newInstance'.", ""));
                    }
                    // The outcome, Failure or Unit, is wrapped in p4.g_2 before the callback gets
                    // it.
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 1: {
                    // Same decoding as kind 0; only the callback type and the channel name in the
                    // fallback error differ, and the same holds for every case below.
                    e_2 callback = (e_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.View.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 2: {
                    e_2 callback = (e_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceError.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 3: {
                    i4.v_2 callback = (i4.v_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceRequest.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 4: {
                    e_2 callback = (e_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebResourceResponse.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 5: {
                    e_2 callback = (e_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebSettings.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 6: {
                    e_2 callback = (e_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebStorage.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 8: {
                    e_2 callback = (e_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 9: {
                    i4.v_2 callback = (i4.v_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                case 11: {
                    e_2 callback = (e_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
                // Handles every kind not listed above, using i4.v_2 as the callback type.
                default: {
                    i4.v_2 callback = (i4.v_2) target;
                    if (obj instanceof List) {
                        List wrapped = (List) obj;
                        if (wrapped.size() > 1) {
                            Object codeValue = wrapped.get(0);
                            String code = (String) codeValue;
                            Object messageValue = wrapped.get(1);
                            String message = (String) messageValue;
                            wrapResult = new Failure(new a_2(code, message, (String) wrapped.get(2)));
                        } else {
                            wrapResult = Unit.INSTANCE;
                        }
                    } else {
                        wrapResult = new Failure(new a_2("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.", ""));
                    }
                    callback.d(new p4.g_2(wrapResult));
                    break;
                }
            }
        }

        /**
         * Registers an instance under the identifier at index 0 of the message, then replies with
         * a list in the shape C decodes: a one-element list holding null for success, or a
         * three-element error list.
         */
        @Override
        public void onMessage(Object message, MessageReply reply) {
            switch (kind) {
                case 7: {
                    g_2 api = (g_2) target;
                    Object identifier = ((List) message).get(0);
                    // The identifier must arrive as a Long; unboxing an Integer here throws
                    // ClassCastException before the try block.
                    long instanceId = (Long) identifier;
                    List wrapped;
                    try {
                        // Kind 7 registers the shared WebStorage.getInstance() object rather than
                        // a new one.
                        api.registrar.instanceManager.addDartCreatedInstance(instanceId, WebStorage.getInstance());
                        wrapped = Singletons.of(null);
                    } catch (Throwable e) {
                        if (e instanceof a_2) {
                            a_2 error = (a_2) e;
                            // An a_2 error keeps its own code, message and details as the three
                            // reply elements.
                            wrapped = Lists.listOf(new Object[]{error.code, error.message, error.details});
                        } else {
                            // Any other Throwable is reported as its simple class name, its
                            // toString and a string with the cause and the full stack trace.
                            wrapped = Lists.listOf(new String[]{e.getClass().getSimpleName(), e.toString(),
                                    "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e)});
                        }
                    }
                    // Reached after success or any caught Throwable, so reply is called exactly
                    // once per message.
                    reply.C(wrapped);
                    return;
                }
                default: {
                    g_2 api = (g_2) target;
                    Object identifier = ((List) message).get(0);
                    long instanceId = (Long) identifier;
                    List wrapped;
                    try {
                        // Any kind other than 7 registers a new u0_2 built from api.
                        api.registrar.instanceManager.addDartCreatedInstance(instanceId, new u0_2(api));
                        wrapped = Singletons.of(null);
                    } catch (Throwable e) {
                        if (e instanceof a_2) {
                            a_2 error = (a_2) e;
                            wrapped = Lists.listOf(new Object[]{error.code, error.message, error.details});
                        } else {
                            wrapped = Lists.listOf(new String[]{e.getClass().getSimpleName(), e.toString(),
                                    "Cause: " + e.getCause() + ", Stacktrace: " + Log.getStackTraceString(e)});
                        }
                    }
                    reply.C(wrapped);
                    return;
                }
            }
        }

        @Override
        public Object attachCompleter(Completer request) {
            // Kind 21 sets up stream-update tracking on a capture config; every other kind treats
            // target as a CameraRuntime and shuts it down.
            switch (kind) {
                case 21: {
                    SessionConfigBuilder output = (SessionConfigBuilder) target;
                    // The request's hash code is stored as the tag under the stream-update key,
                    // and the same hash forms the returned label.
                    int hashCode = request.hashCode();
                    output.captureConfig.tagBundle.tags.put("androidx.camera.video.VideoCapture.streamUpdate", Integer.valueOf(hashCode));
                    // One AtomicBoolean is shared by the capture callback and the cancellation
                    // runnable.
                    AtomicBoolean completed = new AtomicBoolean(false);
                    StreamUpdateCallback listener = new StreamUpdateCallback(completed, request, output);
                    OrphanRecovery runnable = new OrphanRecovery(completed, output, listener, 17);
                    DirectExecutor executor = AacFiles.directExecutor();
                    FutureResult cancellation = request.cancellation;
                    // The cancellation hook is added only when the request has a cancellation
                    // future; without one, only the capture callback is registered.
                    if (cancellation != null) {
                        cancellation.addListener(runnable, executor);
                    }
                    // The callback is added to the capture config after the cancellation hook is
                    // in place.
                    output.captureConfig.addCameraCaptureCallback(listener);
                    // The label shows the hash in lowercase hex, for example hash 6699 gives the
                    // key followed by [0x1a2b].
                    return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate",
                            Integer.valueOf(request.hashCode()));
                }
                default: {
                    CameraRuntime cameraX = (CameraRuntime) target;
                    // Shutdown order is factory first, then the rotation tracker, then the camera
                    // repository, then the continuation on the camera executor.
                    cameraX.cameraFactory.shutdown();
                    // The tracker is reset only if its lazy value already exists, so shutdown
                    // never creates one just to reset it.
                    if (cameraX.rotationTracker.isInitialized()) {
                        RotationTracker value = (RotationTracker) cameraX.rotationTracker.getValue();
                        // Disabling, clearing and resetting the rotation to -1 happen under one
                        // lock, so other holders of value.lock never see a partial reset.
                        synchronized (value.lock) {
                            value.orientationListener.disable();
                            value.listeners.clear();
                            value.rotation = -1;
                        }
                    }
                    CameraRepository repository = cameraX.cameraRepository;
                    FutureResult future;
                    // The repository lock covers reading cameras and deinitFuture and updating
                    // both, so they change together.
                    synchronized (repository.lock) {
                        boolean empty = repository.cameras.isEmpty();
                        future = repository.deinitFuture;
                        // With nothing registered, a pending shutdown future is reused if there is
                        // one. Otherwise the fixed ImmediateFuture.NULL_FUTURE is used.
                        if (empty) {
                            if (future == null) {
                                future = ImmediateFuture.NULL_FUTURE;
                            }
                        } else {
                            // The future is created only once per repository and kept in
                            // deinitFuture, so repeated shutdowns share it.
                            if (future == null) {
                                future = Utils.getFuture(new Resolver(6, repository));
                                repository.deinitFuture = future;
                            }
                            // Entries are copied into releasingCameras before release starts and
                            // before cameras is cleared.
                            repository.releasingCameras.addAll(repository.cameras.values());
                            for (CameraInternal entry : repository.cameras.values()) {
                                // Release is started for every camera while the lock is held, and
                                // a ReleaseDone listener is attached to each release future.
                                entry.release().addListener(new ReleaseDone(20, repository, entry), AacFiles.directExecutor());
                            }
                            // Cleared only after the loop, because clearing the map while
                            // iterating its values() would throw ConcurrentModificationException.
                            repository.cameras.clear();
                        }
                    }
                    // The shutdown continuation runs on cameraX.cameraExecutor once every release
                    // future has completed.
                    future.addListener(new MergeFailedReply(26, cameraX, request), cameraX.cameraExecutor);
                    // The returned string is the label for this completer.
                    return "CameraX shutdownInternal";
                }
            }
        }

        @Override
        public void c(n1 event) {
            h1_2 observable = (h1_2) target;
            // The counter j is raised under observable.h, and d(event) is then called outside that
            // lock, after the increment.
            synchronized (observable.h) {
                observable.j++;
            }
            observable.d(event);
        }

        @Override
        public void b(z.l_2 listener) {
            ((w0.f0_2) target).u = listener;
        }

        /**
         * True if view is an instance of any class in the target array; an empty array gives
         * false, and so does a null view, since isInstance(null) is false.
         */
        @Override
        public boolean a(View view) {
            Class[] classes = (Class[]) target;
            int length = classes.length;
            int index = 0;
            while (index < length) {
                Class type = classes[index];
                index++;
                // Stops at the first match. With a TextView class in the array, a Button view
                // returns true, because Button extends TextView.
                if (type.isInstance(view)) {
                    return true;
                }
            }
            return false;
        }
}
