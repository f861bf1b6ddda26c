/*
 * Implements the measurement client by running each supported request as a coroutine against the
 * wrapped MeasurementApi. Each coroutine runs on a fresh default-dispatcher scope, and the
 * launched job is handed back as an AsyncResult through o1_2.b.
 */
package measurement;

import android.net.Uri;
import android.view.InputEvent;

import androidx.datastore.preferences.protobuf.o1_2;
import androidx.work.f_2;
import androidx.work.g_2;

import adservices.DeleteRequest;
import adservices.MeasurementApi;
import adservices.WebSourceRequest;
import adservices.WebTriggerRequest;
import adservices.WebTriggersRequest;
import coroutines.Coroutines;
import coroutines.Dispatch;
import futures.AsyncResult;

public final class MeasurementClientImpl extends MeasurementClient {

    /**
     * Backend chosen by MeasurementClient.obtain; each coroutine block is built with this instance
     * as its first argument.
     */
    public final MeasurementApi delegate;

    public MeasurementClientImpl(MeasurementApi measurementApi) {
        delegate = measurementApi;
    }

    @Override
    public AsyncResult getMeasurementApiStatus() {
        return o1_2.b(Coroutines.launch(Coroutines.createScope(Dispatch.DEFAULT), new g_2(this, null, 1), 3));
    }

    public AsyncResult deleteRegistrations(DeleteRequest deleteRequest) {
        throw null;
    }

    @Override
    public AsyncResult registerSource(Uri uri, InputEvent inputEvent) {
        // Fails fast with NullPointerException on a null uri before any coroutine is started;
        // inputEvent is passed on unchecked.
        uri.getClass();
        return o1_2.b(Coroutines.launch(Coroutines.createScope(Dispatch.DEFAULT), new f_2(this, uri, inputEvent, null), 3));
    }

    @Override
    public AsyncResult registerTrigger(Uri uri) {
        uri.getClass();
        // Same launch pattern as registerSource, but with no input event.
        return o1_2.b(Coroutines.launch(Coroutines.createScope(Dispatch.DEFAULT), new RegisterTriggerBlock(this, uri, null, 0), 3));
    }

    public AsyncResult registerWebSource(WebSourceRequest webSourceRequest) {
        throw null;
    }

    public AsyncResult registerWebTrigger(WebTriggerRequest webTriggerRequest) {
        throw null;
    }

    public AsyncResult registerWebTriggers(WebTriggersRequest webTriggersRequest) {
        throw null;
    }
}
