/*
 * Chooses a name for the tablet. The fixed mock name is used when MockSettings.MOCK_ENABLED is
 * set. Otherwise the saved "device_name" preference is used, then the Bluetooth adapter's name,
 * then its address. DEFAULT_NAME is returned when there is no adapter. The device id is the
 * platform's ANDROID_ID.
 */
package hu.torlarix.register.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

import hu.torlarix.register.constants.MockSettings;

public class DeviceIdentifiers {

    final static String DEFAULT_NAME = "default_device_name";
    public static String getMockDeviceName(){
        return DEFAULT_NAME;
    }
    /**
     * A new SharedPreffer replaces this each time getDeviceName reaches it.
     */
    static SharedPreffer sp;
    public static String getDeviceName(Context context) {

        //DEBUG SETTINGS, IF MOCK TABLET FEATURE IS ENABLED
        if(MockSettings.MOCK_ENABLED)
            return getMockDeviceName();


        sp = new SharedPreffer(context);
        String local_tablet_name = sp.loadPreferences("device_name");

        // An empty stored value counts as no saved name and falls through to Bluetooth.
        if(!local_tablet_name.equals("")){
            return local_tablet_name;
        }

        // fall back to the Bluetooth adapter's name
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter gets DEFAULT_NAME.
        if(myDevice == null){
            return DEFAULT_NAME;
        }

        String deviceName = myDevice.getName();
        if(deviceName == null){

            // no adapter name set, use its address instead
            return myDevice.getAddress();

        }
        else{
            return deviceName;
        }
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID is read from the secure settings through the content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
