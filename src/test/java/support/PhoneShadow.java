/*
 * Replaces getDeviceId for every TelephonyManager through AppTestBase's @Config. An id a test set
 * on an instance wins; otherwise the fixed id fills in.
 */
package support;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The test phone's TelephonyManager: every instance (each context makes its own) answers the
 * phone's device id, as a real phone does, unless a test set another on that instance.
 */
@Implements(TelephonyManager.class)
public class PhoneShadow extends ShadowTelephonyManager {

    public static final String DEVICE_ID = "860000000000001";

    @Implementation
    @Override
    protected String getDeviceId() {
        // Null here means no test set an id on this instance.
        String id = super.getDeviceId();
        return id != null ? id : DEVICE_ID;
    }
}
