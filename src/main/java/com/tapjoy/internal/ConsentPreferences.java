/*
 * Holds the user's privacy consent values (a GDPR flag, a consent string, a below-consent-age flag
 * and a US privacy string) in one shared instance. It saves each value to the "tjcPrefrences"
 * SharedPreferences file and turns the values into request parameters. init must run with a
 * Context before any save method can write; until then every save returns false. init fills only
 * the fields that are still null, so values set in memory first take priority, and then, if
 * needsFlush is set, writes every non-null field back. buildParams reads only the in-memory fields
 * and never touches storage.
 */
package com.tapjoy.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapjoy.ParamUtil;

import java.util.HashMap;
import java.util.Map;

public final class ConsentPreferences {
    /**
     * Shared instance that init loads into and flushes from; getInstance returns it.
     */
    public static ConsentPreferences instance = new ConsentPreferences();
    public Context context;
    public Boolean gdpr;
    public String consentString;
    public Boolean belowConsentAge;
    public String usPrivacy;
    /**
     * When true, the next init call writes all non-null fields to storage and then clears this
     * flag.
     */
    public boolean needsFlush;

    public ConsentPreferences() {
        this.gdpr = null;
        this.consentString = null;
        this.belowConsentAge = null;
        this.usPrivacy = null; // US Privacy string
        this.needsFlush = false;
    }

    public static ConsentPreferences getInstance() {
        return instance;
    }

    public boolean saveGdpr() {
        if (this.context != null) {
            // The write is applied asynchronously, and gdpr must be non-null because it is
            // unboxed.
            SharedPreferences.Editor editor = this.context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE).edit();
            editor.putBoolean("gdpr", gdpr);
            editor.apply();
            return true;
        }
        return false;
    }


    public boolean saveConsentString() {
        if (this.context != null) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE).edit();
            editor.putString("cgdpr", consentString);
            editor.apply();
            return true;
        }
        return false;
    }

    public boolean saveBelowConsentAge() {
        if (this.context != null) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE).edit();
            // belowConsentAge is unboxed here, so like gdpr it must be non-null; init calls this
            // only after a null check.
            editor.putBoolean("below_consent_age", belowConsentAge);
            editor.apply();
            return true;
        }
        return false;
    }

    public boolean saveUsPrivacy() {
        if (this.context != null) {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE).edit();
            editor.putString("us_privacy", usPrivacy);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * A value is added only when it is set. Boolean flags become "1" or "0", so gdpr true gives
     * "1" and belowConsentAge false gives "0". Strings are skipped when StringUtil.isEmpty reports
     * them empty, so the "" defaults that init loads add nothing.
     */
    public Map<String, String> buildParams() {
        Map<String, String> paramsMap = new HashMap<>();
        if (this.gdpr != null) {
            ParamUtil.putParam(paramsMap,"gdpr",gdpr ? "1" : "0", true);
        }

        if (!StringUtil.isEmpty(this.consentString)) {
            ParamUtil.putParam(paramsMap,"cgdpr",consentString, true);
        }
        if (this.belowConsentAge != null) {
            ParamUtil.putParam(paramsMap,"below_consent_age",belowConsentAge ? "1" : "0", true);
        }
        if (!StringUtil.isEmpty(this.usPrivacy)) {
            ParamUtil.putParam(paramsMap, "us_privacy", usPrivacy, true);
        }
        return paramsMap;
    }

    public synchronized void init(Context context) {
        if (context != null && this.context == null) {
            this.context = context;
        }
        // values are loaded into the shared instance
        ConsentPreferences shared = instance;
        if (shared.context != null) {
            SharedPreferences prefs = shared.context.getSharedPreferences("tjcPrefrences", Context.MODE_PRIVATE);
            // The contains check keeps a never-saved flag null; getBoolean alone would turn it
            // into false, and buildParams would then send "0".
            if (shared.gdpr == null && prefs.contains("gdpr")) {
                shared.gdpr = prefs.getBoolean("gdpr", false);
            }
            if (shared.consentString == null) {
                // Strings get no contains check, so a missing key yields "" and the field becomes
                // non-null, which stops later init calls from reloading it.
                shared.consentString = prefs.getString("cgdpr", "");
            }
            if (shared.belowConsentAge == null && prefs.contains("below_consent_age")) {
                shared.belowConsentAge = prefs.getBoolean("below_consent_age", false);
            }
            if (shared.usPrivacy == null) {
                shared.usPrivacy = prefs.getString("us_privacy", "");
            }
        }

        // Flushing runs after loading, so it writes back both the loaded values and any values set
        // earlier in memory.
        if (this.needsFlush) {
            this.needsFlush = false;
            ConsentPreferences current = instance;
            if (current.context != null) {
                if (current.gdpr != null) {
                    current.saveGdpr();
                }
                if (current.consentString != null) {
                    current.saveConsentString();
                }
                if (current.belowConsentAge != null) {
                    current.saveBelowConsentAge();
                }
                if (current.usPrivacy != null) {
                    current.saveUsPrivacy();
                }
            }
        }
    }
}
