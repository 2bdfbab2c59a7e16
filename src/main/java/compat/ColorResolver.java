package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resolves a colour resource on every API level.
 */
public abstract class ColorResolver {
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
