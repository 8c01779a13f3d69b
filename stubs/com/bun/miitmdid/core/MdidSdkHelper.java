// Stand-in for the outside MSA device identifier SDK (com.bun.miitmdid); only the members the project calls.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

/**
 * Answers with an OAID made once per install and kept in its own SharedPreferences file.
 */
public class MdidSdkHelper {
    private static final String PREFS = "mdid_stand_in";
    private static final String KEY_OAID = "oaid";

    /**
     * Calls listener.OnSupport(true, supplier) at once and returns 0.
     */
    public static int InitSdk(Context context, boolean isCheckBeforeInit, IIdentifierListener listener) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = sp.getString(KEY_OAID, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_OAID, oaid).commit();
        }
        final String id = oaid;
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return id;
                }
            });
        }
        return 0;
    }
}
