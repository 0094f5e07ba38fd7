package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google's instance-id token service (firebase-iid), which cannot be reached here.
 * It is not Google's code: it mints a random token locally, once per FirebaseApp, sender and
 * scope, and hands the same token back on later calls, as the real service does until a token
 * is rotated. Only the members the SDK calls exist.
 */
public final class FirebaseInstanceId {
    private static final Map<String, FirebaseInstanceId> instances = new HashMap<>();

    private final Map<String, String> tokens = new HashMap<>();

    public static synchronized FirebaseInstanceId getInstance(FirebaseApp app) {
        FirebaseInstanceId instance = instances.get(app.getName());
        if (instance == null) {
            instance = new FirebaseInstanceId();
            instances.put(app.getName(), instance);
        }
        return instance;
    }

    /**
     * The token for sending to this app instance from authorizedEntity (the sender id) with the
     * given scope, e.g. "FCM".
     */
    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        // Unlike the real getToken, which is a blocking network request that throws IOException on
        // failure, this one never does I/O and never throws.
        String key = authorizedEntity + "|" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(key, token);
        }
        return token;
    }
}
