/*
 * The models that DispatchTask's id 17 caches for three days: fetched from modelsUrl, applied,
 * and then the features that rest on them are switched on.
 */
package models;

import app.tasks.DispatchTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelManager {
    public static final ModelManager INSTANCE = new ModelManager();
    // Where the models are served; while it is unset nothing is fetched.
    public static volatile String modelsUrl;
    public volatile JSONObject models;

    // Null when there is no server or it answers other than 200.
    public JSONObject fetchModels() throws IOException, JSONException {
        final String url = modelsUrl;
        if (url == null) {
            return null;
        }
        final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                return null;
            }
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                final byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        }
        finally {
            connection.disconnect();
        }
    }

    public void applyModels(JSONObject json) {
        models = json;
    }

    // Ids 19 and 18 are the jobs guarded by ModelManager: integrity settings and AutoLogger.
    public void enableFeatures() {
        new DispatchTask(19).run();
        new DispatchTask(18).run();
    }
}
