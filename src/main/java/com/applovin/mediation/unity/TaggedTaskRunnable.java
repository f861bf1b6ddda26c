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
     * encoded for event through upload, telling counter the outcome.
     */
    public TaggedTaskRunnable(EventScheduler upload, EventTarget event, ScheduleCallback counter, PendingEvent encoded)
    {
        tag = 29;
        this.firstArg = upload;
        this.secondArg = event;
        this.thirdArg = encoded;
        this.callback = counter;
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
                com.facebook.bolts.g_2 g = (com.facebook.bolts.g_2)source.target;
                com.facebook.bolts.e_2 e = (com.facebook.bolts.e_2)secondArg;
                com.facebook.bolts.g_2 g2 = (com.facebook.bolts.g_2)thirdArg;
                try
                {
                    // The result of e.then(g2) is pushed into the task held by source; g.e
                    // returning false is turned into an IllegalStateException.
                    if (!g.e(e.then(g2)))
                        throw new IllegalStateException("Cannot set the result of a completed task.");
                }
                catch (CancellationException cancellationexception)
                {
                    // CancellationException extends IllegalStateException but is caught first, so
                    // a cancelled continuation tries g.d() and reports through ErrorLogger only
                    // when that returns false.
                    if (!g.d())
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
            case 2: // '\002'
                CustomTabLoginMethodHandler customtablogin = (CustomTabLoginMethodHandler)firstArg;
                LoginClient.Request request = (LoginClient.Request)secondArg;
                Bundle bundle1 = (Bundle)thirdArg;
                try
                {
                    // i runs first on the bundle; p is called with the bundle only if i returns
                    // without an s_2, otherwise p gets a null bundle and the exception.
                    customtablogin.i(bundle1, request);
                    customtablogin.p(request, bundle1, null);
                    return;
                }
                catch (s_2 facebookexception)
                {
                    customtablogin.p(request, null, facebookexception);
                }
                return;
            case 3: // '\003'
                NativeAppLoginMethodHandler nativeapplogin = (NativeAppLoginMethodHandler)firstArg;
                LoginClient.Request request1 = (LoginClient.Request)secondArg;
                Bundle bundle = (Bundle)thirdArg;
                try
                {
                    // Same order as case 2, but success goes to o and failures go to n.
                    nativeapplogin.i(bundle, request1);
                    nativeapplogin.o(bundle, request1);
                    return;
                }
                catch (a0_2 facebookserviceexception)
                {
                    // a0_2 has its own catch ahead of the s_2 catch, so it passes the code, text
                    // and String.valueOf of b from its FacebookRequestError, while a plain s_2
                    // passes only its message.
                    FacebookRequestError facebookrequesterror = facebookserviceexception.b;
                    nativeapplogin.n(request1, facebookrequesterror.d, facebookrequesterror.a(), String.valueOf(facebookrequesterror.b));
                }
                catch (s_2 facebookexception1)
                {
                    nativeapplogin.n(request1, null, facebookexception1.getMessage(), null);
                    return;
                }
                return;
            case 4: // '\004'
                // Cases 4 through 24 only cast and forward the slots to a static method, and the
                // argument order is not uniform: case 6 passes the Activity before La and case 14
                // passes pa last, so callers must fill the slots in each target's parameter order.
                E9.d((InitRequest)firstArg, (Context)secondArg, (InitListener)thirdArg);
                return;
            case 5: // '\005'
                Kb.P((Kb)firstArg, (AdapterNativeAdData)secondArg, (AdapterNativeAdViewBinder)thirdArg);
                return;
            case 6: // '\006'
                La.g((Activity)firstArg, (La)secondArg, (String)thirdArg);
                return;
            case 7: // '\007'
                La.l((La)firstArg, (LevelPlayAdError)secondArg, (LevelPlayAdInfo)thirdArg);
                return;
            case 8: // '\b'
                Q1$c.b((Q1)firstArg, (String)secondArg, (Q1.d_2)thirdArg);
                return;
            case 9: // '\t'
                X2$a.b((X2)firstArg, (View)secondArg, (View)thirdArg);
                return;
            case 10: // '\n'
                ab.d((Context)firstArg, (LevelPlayInitRequest)secondArg, (LevelPlayInitListener)thirdArg);
                return;
            case 11: // '\013'
                ab$a.c((LevelPlayInitListener)firstArg, (i5_2)secondArg, (Sd)thirdArg);
                return;
            case 12: // '\f'
                d3_2.c((d3_2)firstArg, (B9)secondArg, (f8_2)thirdArg);
                return;
            case 13: // '\r'
                e2_2.b((e2_2)firstArg, (ImpressionDataListener)secondArg, (ImpressionData)thirdArg);
                return;
            case 14: // '\016'
                pa.m((LevelPlayAdInfo)firstArg, (LevelPlayAdError)secondArg, (pa)thirdArg);
                return;
            case 15: // '\017'
                y2.L((y2)firstArg, (View)secondArg, (android.widget.FrameLayout.LayoutParams)thirdArg);
                return;
            case 16: // '\020'
                LoadOperationState.b((LoadOperationState)firstArg, (UnityAds.UnityAdsLoadError)secondArg, (String)thirdArg);
                return;
            case 17: // '\021'
                SdkProperties.a((IUnityAdsInitializationListener)firstArg, (UnityAds.UnityAdsInitializationError)secondArg, (String)thirdArg);
                return;
            case 18: // '\022'
                WebView.b((WebView)firstArg, (String)secondArg, (ValueCallback)thirdArg);
                return;
            case 19: // '\023'
                AnalyticsClient.c((com.vungle.ads.internal.protos.Sdk.SDKError.Reason)firstArg, (String)secondArg, (LogEntry)thirdArg);
                return;
            case 20: // '\024'
                AssetDownloader.a((DownloadRequest)firstArg, (AssetDownloader)secondArg, (AssetDownloadListener)thirdArg);
                return;
            case 21: // '\025'
                BaseAdLoader$assetDownloadListener$1.b((BaseAdLoader)firstArg, (DownloadRequest)secondArg, (AssetDownloadListener.DownloadError)thirdArg);
                return;
            case 22: // '\026'
                DefaultAdLoader$fetchAdMetadata$1.b((DefaultAdLoader)firstArg, (Placement)secondArg, (Response)thirdArg);
                return;
            case 23: // '\027'
                VungleWebClient.d((VungleWebClient)firstArg, (android.webkit.WebView)secondArg, (String)thirdArg);
                return;
            case 24: // '\030'
                VungleWebClient.c((VungleWebClient)firstArg, (Handler)secondArg, (android.webkit.WebView)thirdArg);
                return;
            case 25: // '\031'
                ((BiConsumer)firstArg).accept((String)secondArg, (ConfigContainer)thirdArg);
                return;
            case 26: // '\032'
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
                    try (OutputStream outputstream = connection.getOutputStream())
                    {
                        outputstream.write(body);
                    }
                    // For status 400 and above the body is on the error stream, which can be null,
                    // hence the check that follows.
                    InputStream inputstream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (inputstream != null)
                    {
                        // the response body is read and discarded
                        try (InputStream response = inputstream)
                        {
                            byte[] buffer = new byte[1024];
                            // Reading until -1 waits for the whole response, so the send is
                            // complete only once the server has finished answering.
                            while (response.read(buffer) != -1) {}
                        }
                    }
                }
                catch (Exception exception1)
                {
                    // Every failure, including bad URLs, I/O errors and timeouts, ends as this
                    // warning; nothing is retried or rethrown.
                    Log.w("CoreDiagnostics", "Urgent send failed: " + exception1);
                }
                finally
                {
                    // disconnect runs after both success and failure; connection stays null when
                    // the URL could not be opened, so the check avoids a second exception.
                    if (connection != null)
                        connection.disconnect();
                }
                return;
            case 27: // '\033'
                BillingBridge facebook = (BillingBridge)firstArg;
                BillingRequest googlespotdataprocessor = (BillingRequest)secondArg;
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
                        BridgeInvocationHandler java = new BridgeInvocationHandler(facebook, googlespotdataprocessor, runnable);
                        Class class2 = facebook.listenerClass;
                        Class aclass[] = new Class[1];
                        aclass[0] = class2;
                        // The proxy implements listenerClass and uses that class's own loader, so
                        // the client receives it as an ordinary listener instance.
                        Object obj = Proxy.newProxyInstance(class2.getClassLoader(), aclass, java);
                        Class class4 = facebook.clientClass;
                        Method method2 = facebook.queryMethod;
                        Object aobj2[] = new Object[2];
                        aobj2[0] = googlespotdataprocessor.payload;
                        aobj2[1] = obj;
                        // Invokes queryMethod on getClient() with payload first and the proxy
                        // second; that order must match the reflected method's parameters.
                        Reflection.invokeMethod(class4, method2, facebook.getClient(), aobj2);
                    }
                    catch (Throwable throwable3)
                    {
                        // Any Throwable, including reflection errors, goes to CrashGuard.handleThrowable
                        // tagged with BillingBridge.class, so it never leaves run.
                        CrashGuard.handleThrowable(BillingBridge.class, throwable3);
                    }
                    return;
                }
            case 28: // '\034'
                ParamBillingBridge yandex = (ParamBillingBridge)firstArg;
                googlespotdataprocessor = (BillingRequest)secondArg;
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
                        ParamInvocationHandler j3 = new ParamInvocationHandler(yandex, new Object[] {
                            googlespotdataprocessor, runnable
                        }, 1);
                        Class class6 = yandex.listenerClass;
                        Class aclass1[] = new Class[1];
                        aclass1[0] = class6;
                        Object obj = Proxy.newProxyInstance(class6.getClassLoader(), aclass1, j3);
                        Class class4 = yandex.clientClass;
                        Method method2 = yandex.queryMethod;
                        Object client = yandex.getClient();
                        Object aobj2[] = new Object[2];
                        // The first argument is built by buildParams from the request, not taken
                        // from its raw payload.
                        aobj2[0] = yandex.buildParams(googlespotdataprocessor);
                        aobj2[1] = obj;
                        Reflection.invokeMethod(class4, method2, client, aobj2);
                    }
                    catch (Throwable throwable4)
                    {
                        // Failures are handed to CrashGuard under ParamBillingBridge.class,
                        // keeping them separate from BillingBridge failures.
                        CrashGuard.handleThrowable(ParamBillingBridge.class, throwable4);
                    }
                    return;
                }
            default:
                EventScheduler a = (EventScheduler)firstArg;
                EventTarget c = (EventTarget)secondArg;
                String s = c.backendName;
                PendingEvent d = (PendingEvent)thirdArg;

                Logger logger = EventScheduler.logger;

                try
                {
                    // The backend is looked up by the target's backendName; when it is missing,
                    // a warning is logged, the callback gets the error and the event is dropped.
                    Backend b = a.backendRegistry.get(s);


                    if (b == null)
                    {
                        String s1 = "Transport backend '" + s + "' is not registered";
                        logger.warning(s1);
                        callback.onSchedule(new IllegalArgumentException(s1));
                    } else
                    {
                        // The backend is cast to RemoteBackend and decorate produces the event
                        // actually scheduled; a ScheduleEventTask for it then runs through
                        // guard.runGuarded.
                        PendingEvent h =  ((RemoteBackend) b).decorate(d);
                        a.guard.runGuarded(new ScheduleEventTask(a, c, h));
                        callback.onSchedule(null);
                    }
                }

                catch (Exception s2)
                {
                    // Exceptions from the lookup, the cast, decorate or the guarded scheduling are
                    // logged with their message and handed to the callback, not rethrown.
                    logger.warning((new StringBuilder("Error scheduling event ")).append(s2.getMessage()).toString());
                    callback.onSchedule(s2);
                }

        }
    }
}
