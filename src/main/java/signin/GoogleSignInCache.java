/*
 * Reads the cached Google Sign-In account from the shared preferences file
 * "com.google.android.gms.signin". One instance is created lazily under instanceLock and reused
 * for every later context. Lookup takes two steps: the value under "defaultGoogleSignInAccount"
 * gives an id, and the string under "googleSignInAccount:<id>" is handed to GoogleSignInAccount.E.
 * Every preference read goes through getString, which holds the per-instance lock.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

import v0.p_2;

public class GoogleSignInCache {
    private static GoogleSignInCache instance;

    private static final Lock instanceLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences preferences;

    GoogleSignInCache(Context context) {
        this.preferences = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    public static GoogleSignInCache getInstance(Context context) {
        p_2.g(context);
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context is kept, so the cache does not hold on to an activity
                // passed in.
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    private static final String makeKey(String prefix, String id) {
        // Example: ("googleSignInAccount", "abc") gives "googleSignInAccount:abc".
        return prefix + ":" + id;
    }

    public GoogleSignInAccount getSignInAccount() {
        String accountId = getString("defaultGoogleSignInAccount");
        // A missing or empty id, a missing entry and a JSONException all yield null.
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }
        String json = getString(makeKey("googleSignInAccount", accountId));
        if (json != null) {
            try {
                return GoogleSignInAccount.E(json);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    protected final String getString(String key) {
        this.lock.lock();
        try {
            return this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
