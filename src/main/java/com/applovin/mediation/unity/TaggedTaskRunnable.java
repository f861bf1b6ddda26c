/*
 * Bundles up to three argument slots with an integer tag into one Runnable, so a single class can
 * carry many different deferred calls. run switches on the tag. Most cases only cast the slots and
 * pass them to one static method. A few do the work inline: completing a continuation task,
 * finishing a login handler, sending a POST request, making a reflective billing query through a
 * dynamic proxy, and scheduling a pending event on a registered backend. All fields are final and
 * set once in a constructor, so the branch and its inputs are fixed before the runnable is handed
 * off.
 */
package com.applovin.mediation.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import backends.Backend;

import billing.BillingBridge;
import billing.BillingRequest;
import billing.BridgeInvocationHandler;
import billing.ParamBillingBridge;
import billing.ParamInvocationHandler;
import billing.Reflection;

import callbacks.ScheduleCallback;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.facebook.FacebookRequestError;
import com.facebook.a0_2;
import com.facebook.login.CustomTabLoginMethodHandler;
import com.facebook.login.LoginClient;
import com.facebook.login.NativeAppLoginMethodHandler;
import com.facebook.s_2;
import com.google.android.gms.common.util.BiConsumer;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.ironsource.B9;
import com.ironsource.E9;
import com.ironsource.Kb;
import com.ironsource.La;
import com.ironsource.Q1;
import com.ironsource.Q1$c;
import com.ironsource.Sd;
import com.ironsource.X2;
import com.ironsource.X2$a;
import com.ironsource.ab;
import com.ironsource.ab$a;
import com.ironsource.d3_2;
import com.ironsource.e2_2;
import com.ironsource.f8_2;
import com.ironsource.i5_2;
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.pa;
import com.ironsource.y2;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.services.ads.operation.load.LoadOperationState;
import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.core.webview.WebView;
import com.vungle.ads.AnalyticsClient;
import com.vungle.ads.internal.downloader.AssetDownloadListener;
import com.vungle.ads.internal.downloader.AssetDownloader;
import com.vungle.ads.internal.downloader.DownloadRequest;
import com.vungle.ads.internal.load.BaseAdLoader;
import com.vungle.ads.internal.load.BaseAdLoader$assetDownloadListener$1;
import com.vungle.ads.internal.load.DefaultAdLoader;
import com.vungle.ads.internal.load.DefaultAdLoader$fetchAdMetadata$1;
import com.vungle.ads.internal.model.Placement;
import com.vungle.ads.internal.network.Response;
import com.vungle.ads.internal.ui.VungleWebClient;
import com.vungle.ads.internal.util.LogEntry;

import app.bridge.CallbackAdapter;

import shield.CrashGuard;

import logging.ErrorLogger;

import remote.RemoteBackend;

import scheduling.EventScheduler;

import tasks.ScheduleEventTask;

import transport.EventTarget;
import transport.PendingEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;
import java.util.logging.Logger;

/**
 * Each instance is immutable; the tag chosen at construction decides which branch of run executes
 * and how each of the three slots is read.
 */
public final class TaggedTaskRunnable
    implements Runnable
{

    /**
     * First slot, whose type depends on tag: the target object for most cases, the URL string for
     * tag 26, the bridge for tags 27 and 28, and the EventScheduler for the default branch.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    // Told the outcome by the default branch; set only by the four-argument constructor.
    public final ScheduleCallback callback;
    /**
     * Values 0 to 28 each have their own case; every other value falls through to default,
     * including the 29 set by the four-argument constructor.
     */
    public final int tag;

    /**
     * Fixes tag at 29, which has no case, so run always takes the default branch and schedules
     * event for target through scheduler, telling callback the outcome.
     */
    public TaggedTaskRunnable(EventScheduler scheduler, EventTarget target, ScheduleCallback callback, PendingEvent event)
    {
        tag = 29;
        this.firstArg = scheduler;
        this.secondArg = target;
        this.thirdArg = event;
        this.callback = callback;
    }

    /**
     * The caller must pass slot values whose runtime types match what the chosen tag's branch
     * casts to, because run casts without checking and a mismatch throws ClassCastException.
     */
    public TaggedTaskRunnable(Object firstArg, Object secondArg, Object thirdArg, int tag) {
        this.tag = tag;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.callback = null;
    }

    @Override
    public final void run()
    {
        // In every branch the slot casts happen before any try block, so a wrong type escapes run
        // even in branches that catch their own exceptions.
        switch(tag) {
            case 0:
                // Pure delegation: the three slots go to MaxUnityAdManager.G in their stored
                // order.
                MaxUnityAdManager.G((MaxUnityAdManager)firstArg, (MaxAd)secondArg, (MaxError)thirdArg);
                return;
            case 1:
                CallbackAdapter source = (CallbackAdapter)firstArg;
                com.facebook.bolts.g_2 task = (com.facebook.bolts.g_2)source.target;
                com.facebook.bolts.e_2 continuation = (com.facebook.bolts.e_2)secondArg;
                com.facebook.bolts.g_2 finishedTask = (com.facebook.bolts.g_2)thirdArg;
                try
                {
                    // The result of continuation.then(finishedTask) is pushed into the task held by
                    // source; task.e returning false is turned into an IllegalStateException.
                    if (!task.e(continuation.then(finishedTask)))
                        throw new IllegalStateException("Cannot set the result of a completed task.");
                }
                catch (CancellationException cancellation)
                {
                    // CancellationException extends IllegalStateException but is caught first, so
                    // a cancelled continuation tries task.d() and reports through ErrorLogger only
                    // when that returns false.
                    if (!task.d())
                        ErrorLogger.report("Cannot cancel a completed task.");
                }
                catch (Exception exception)
                {
                    // Reached for any other failure from then, and also for the
                    // IllegalStateException thrown above, so that case ends as an error on source
                    // instead of escaping run.
                    source.setError(exception);
                }
                return;
            case 2:
                CustomTabLoginMethodHandler customTabHandler = (CustomTabLoginMethodHandler)firstArg;
                LoginClient.Request request = (LoginClient.Request)secondArg;
                Bundle bundle1 = (Bundle)thirdArg;
                try
                {
                    // i runs first on the bundle; p is called with the bundle only if i returns
                    // without an s_2, otherwise p gets a null bundle and the exception.
                    customTabHandler.i(bundle1, request);
                    customTabHandler.p(request, bundle1, null);
                    return;
                }
                catch (s_2 loginException)
                {
                    customTabHandler.p(request, null, loginException);
                }
                return;
            case 3:
                NativeAppLoginMethodHandler nativeAppHandler = (NativeAppLoginMethodHandler)firstArg;
                LoginClient.Request request1 = (LoginClient.Request)secondArg;
                Bundle bundle = (Bundle)thirdArg;
                try
                {
                    // Same order as case 2, but success goes to o and failures go to n.
                    nativeAppHandler.i(bundle, request1);
                    nativeAppHandler.o(bundle, request1);
                    return;
                }
                catch (a0_2 serviceException)
                {
                    // a0_2 has its own catch ahead of the s_2 catch, so it passes the code, text
                    // and String.valueOf of b from its FacebookRequestError, while a plain s_2
                    // passes only its message.
                    FacebookRequestError requestError = serviceException.b;
                    nativeAppHandler.n(request1, requestError.d, requestError.a(), String.valueOf(requestError.b));
                }
                catch (s_2 loginException)
                {
                    nativeAppHandler.n(request1, null, loginException.getMessage(), null);
                    return;
                }
                return;
            case 4:
                // Cases 4 through 24 only cast and forward the slots to a static method, and the
                // argument order is not uniform: case 6 passes the Activity before La and case 14
                // passes pa last, so callers must fill the slots in each target's parameter order.
                E9.d((InitRequest)firstArg, (Context)secondArg, (InitListener)thirdArg);
                return;
            case 5:
                Kb.P((Kb)firstArg, (AdapterNativeAdData)secondArg, (AdapterNativeAdViewBinder)thirdArg);
                return;
            case 6:
                La.g((Activity)firstArg, (La)secondArg, (String)thirdArg);
                return;
            case 7:
                La.l((La)firstArg, (LevelPlayAdError)secondArg, (LevelPlayAdInfo)thirdArg);
                return;
            case 8:
                Q1$c.b((Q1)firstArg, (String)secondArg, (Q1.d_2)thirdArg);
                return;
            case 9:
                X2$a.b((X2)firstArg, (View)secondArg, (View)thirdArg);
                return;
            case 10:
                ab.d((Context)firstArg, (LevelPlayInitRequest)secondArg, (LevelPlayInitListener)thirdArg);
                return;
            case 11:
                ab$a.c((LevelPlayInitListener)firstArg, (i5_2)secondArg, (Sd)thirdArg);
                return;
            case 12:
                d3_2.c((d3_2)firstArg, (B9)secondArg, (f8_2)thirdArg);
                return;
            case 13:
                e2_2.b((e2_2)firstArg, (ImpressionDataListener)secondArg, (ImpressionData)thirdArg);
                return;
            case 14:
                pa.m((LevelPlayAdInfo)firstArg, (LevelPlayAdError)secondArg, (pa)thirdArg);
                return;
            case 15:
                y2.L((y2)firstArg, (View)secondArg, (android.widget.FrameLayout.LayoutParams)thirdArg);
                return;
            case 16:
                LoadOperationState.b((LoadOperationState)firstArg, (UnityAds.UnityAdsLoadError)secondArg, (String)thirdArg);
                return;
            case 17:
                SdkProperties.a((IUnityAdsInitializationListener)firstArg, (UnityAds.UnityAdsInitializationError)secondArg, (String)thirdArg);
                return;
            case 18:
                WebView.b((WebView)firstArg, (String)secondArg, (ValueCallback)thirdArg);
                return;
            case 19:
                AnalyticsClient.c((com.vungle.ads.internal.protos.Sdk.SDKError.Reason)firstArg, (String)secondArg, (LogEntry)thirdArg);
                return;
            case 20:
                AssetDownloader.a((DownloadRequest)firstArg, (AssetDownloader)secondArg, (AssetDownloadListener)thirdArg);
                return;
            case 21:
                BaseAdLoader$assetDownloadListener$1.b((BaseAdLoader)firstArg, (DownloadRequest)secondArg, (AssetDownloadListener.DownloadError)thirdArg);
                return;
            case 22:
                DefaultAdLoader$fetchAdMetadata$1.b((DefaultAdLoader)firstArg, (Placement)secondArg, (Response)thirdArg);
                return;
            case 23:
                VungleWebClient.d((VungleWebClient)firstArg, (android.webkit.WebView)secondArg, (String)thirdArg);
                return;
            case 24:
                VungleWebClient.c((VungleWebClient)firstArg, (Handler)secondArg, (android.webkit.WebView)thirdArg);
                return;
            case 25:
                ((BiConsumer)firstArg).accept((String)secondArg, (ConfigContainer)thirdArg);
                return;
            case 26:
                String url = (String)firstArg;
                byte[] body = (byte[])secondArg;
                String[] headers = (String[])thirdArg;
                HttpURLConnection connection = null;
                try
                {
                    // The URL string is opened and cast to HttpURLConnection; a malformed URL or a
                    // failed cast is logged by the catch below like any other send failure.
                    connection = (HttpURLConnection)new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    // Connect and read each wait at most 15000 milliseconds, so a stalled server
                    // makes the send fail rather than block the thread indefinitely.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setDoOutput(true);
                    // Fixed-length streaming sends the body without buffering it and expects
                    // exactly body.length bytes to be written; a null body throws here and is
                    // logged.
                    connection.setFixedLengthStreamingMode(body.length);
                    if (headers != null)
                    {
                        // headers holds name/value pairs; a trailing unpaired name is ignored
                        for (int i = 0; i + 1 < headers.length; i += 2)
                            connection.setRequestProperty(headers[i], headers[i + 1]);
                    }
                    // try-with-resources closes the output stream once the body is written, before
                    // the response code is requested.
                    try (OutputStream outputStream = connection.getOutputStream())
                    {
                        outputStream.write(body);
                    }
                    // For status 400 and above the body is on the error stream, which can be null,
                    // hence the check that follows.
                    InputStream inputStream = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                    if (inputStream != null)
                    {
                        // the response body is read and discarded
                        try (InputStream response = inputStream)
                        {
                            byte[] buffer = new byte[1024];
                            // Reading until -1 waits for the whole response, so the send is
                            // complete only once the server has finished answering.
                            while (response.read(buffer) != -1) {}
                        }
                    }
                }
                catch (Exception exception)
                {
                    // Every failure, including bad URLs, I/O errors and timeouts, ends as this
                    // warning; nothing is retried or rethrown.
                    Log.w("CoreDiagnostics", "Urgent send failed: " + exception);
                }
                finally
                {
                    // disconnect runs after both success and failure; connection stays null when
                    // the URL could not be opened, so the check avoids a second exception.
                    if (connection != null)
                        connection.disconnect();
                }
                return;
            case 27:
                BillingBridge billingBridge = (BillingBridge)firstArg;
                BillingRequest billingRequest = (BillingRequest)secondArg;
                Runnable runnable = (Runnable)thirdArg;
                // When CrashGuard has disabled BillingBridge, the query is skipped entirely and
                // runnable is never passed on.
                if(CrashGuard.disabledTargets.contains(BillingBridge.class))
                {
                    return;
                } else
                {
                    try
                    {
                        // The handler keeps the bridge, the request and runnable, and serves the
                        // calls made on the proxy built next.
                        BridgeInvocationHandler handler = new BridgeInvocationHandler(billingBridge, billingRequest, runnable);
                        Class listenerClass = billingBridge.listenerClass;
                        Class interfaces[] = new Class[1];
                        interfaces[0] = listenerClass;
                        // The proxy implements listenerClass and uses that class's own loader, so
                        // the client receives it as an ordinary listener instance.
                        Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), interfaces, handler);
                        Class clientClass = billingBridge.clientClass;
                        Method queryMethod = billingBridge.queryMethod;
                        Object args[] = new Object[2];
                        args[0] = billingRequest.payload;
                        args[1] = listener;
                        // Invokes queryMethod on getClient() with payload first and the proxy
                        // second; that order must match the reflected method's parameters.
                        Reflection.invokeMethod(clientClass, queryMethod, billingBridge.getClient(), args);
                    }
                    catch (Throwable throwable)
                    {
                        // Any Throwable, including reflection errors, goes to CrashGuard.handleThrowable
                        // tagged with BillingBridge.class, so it never leaves run.
                        CrashGuard.handleThrowable(BillingBridge.class, throwable);
                    }
                    return;
                }
            case 28:
                ParamBillingBridge paramBridge = (ParamBillingBridge)firstArg;
                billingRequest = (BillingRequest)secondArg;
                runnable = (Runnable)thirdArg;
                // Mirrors case 27, with its own disabled check keyed on ParamBillingBridge.class.
                if(CrashGuard.disabledTargets.contains(ParamBillingBridge.class))
                {
                    return;
                } else
                {
                    try
                    {
                        // Unlike case 27, the request and runnable reach ParamInvocationHandler as
                        // an array, along with the value 1.
                        ParamInvocationHandler handler = new ParamInvocationHandler(paramBridge, new Object[] {
                            billingRequest, runnable
                        }, 1);
                        Class listenerClass = paramBridge.listenerClass;
                        Class interfaces[] = new Class[1];
                        interfaces[0] = listenerClass;
                        Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), interfaces, handler);
                        Class clientClass = paramBridge.clientClass;
                        Method queryMethod = paramBridge.queryMethod;
                        Object client = paramBridge.getClient();
                        Object args[] = new Object[2];
                        // The first argument is built by buildParams from the request, not taken
                        // from its raw payload.
                        args[0] = paramBridge.buildParams(billingRequest);
                        args[1] = listener;
                        Reflection.invokeMethod(clientClass, queryMethod, client, args);
                    }
                    catch (Throwable throwable)
                    {
                        // Failures are handed to CrashGuard under ParamBillingBridge.class,
                        // keeping them separate from BillingBridge failures.
                        CrashGuard.handleThrowable(ParamBillingBridge.class, throwable);
                    }
                    return;
                }
            default:
                EventScheduler scheduler = (EventScheduler)firstArg;
                EventTarget target = (EventTarget)secondArg;
                String backendName = target.backendName;
                PendingEvent event = (PendingEvent)thirdArg;

                Logger logger = EventScheduler.logger;

                try
                {
                    // The backend is looked up by the target's backendName; when it is missing,
                    // a warning is logged, the callback gets the error and the event is dropped.
                    Backend backend = scheduler.backendRegistry.get(backendName);


                    if (backend == null)
                    {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        callback.onSchedule(new IllegalArgumentException(message));
                    } else
                    {
                        // The backend is cast to RemoteBackend and decorate produces the event
                        // actually scheduled; a ScheduleEventTask for it then runs through
                        // guard.runGuarded.
                        PendingEvent decorated = ((RemoteBackend) backend).decorate(event);
                        scheduler.guard.runGuarded(new ScheduleEventTask(scheduler, target, decorated));
                        callback.onSchedule(null);
                    }
                }

                catch (Exception exception)
                {
                    // Exceptions from the lookup, the cast, decorate or the guarded scheduling are
                    // logged with their message and handed to the callback, not rethrown.
                    logger.warning("Error scheduling event " + exception.getMessage());
                    callback.onSchedule(exception);
                }

        }
    }
}
