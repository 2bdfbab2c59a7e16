// Stand-in for play-services-base's GoogleApiAvailability: on this device the location services
// are the host's LocationManager, so every API is available.
package com.google.android.gms.common;

import com.google.android.gms.common.api.HasApiKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public Task<Void> checkApiAvailability(HasApiKey<?> first, HasApiKey<?>... rest) {
        return Tasks.forResult(null);
    }
}
