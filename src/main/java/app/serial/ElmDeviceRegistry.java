/*
 * Describes a BLE device as an address plus service and characteristic UUIDs. The UUIDs are either
 * chosen from fixed pairs by name prefix or parsed from the string stored under the
 * lastELMBLEDevice preference.
 */
package app.serial;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.UUID;

public abstract class ElmDeviceRegistry {

    static final UUID service3000Uuid = new UUID(7292228518481826274L, -7018288272672775936L),
            characteristic3000Uuid = new UUID(7292228518481826274L, -7018288272672775934L),
            service2000Uuid = new UUID(2618528418700103555L, -1782032031871805695L),
            characteristic2000Uuid = new UUID(2618528418700103555L, -1782032031871805693L),
            elmServiceUuid = new UUID(-1982568827524657605L, -7485055404095916619L),
            elmCharacteristicUuid = new UUID(2358049263773699348L, -9217565534790372617L);

    static public DeviceInfo deviceFromName(String name) {
        // Only the prefix decides: a name starting with 3000 gets the first UUID pair, one
        // starting with 2000 the second, and any other name yields null.
        if (name.startsWith("3000")) {
            return new DeviceInfo(name, service3000Uuid, characteristic3000Uuid);
        } else if (name.startsWith("2000")) {
            return new DeviceInfo(name, service2000Uuid, characteristic2000Uuid);
        }
        return null;
    }

    public static DeviceInfo loadLastDevice(Context context) {
        String address = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("lastELMBLEDevice", null);
        if (address == null) {
            return null;
        }
        return new DeviceInfo(address);
    }

    public static class DeviceInfo {
        public DeviceInfo(String mac, UUID service, UUID characteristic) {
            // Devices built from a name prefix are always marked secure and have no bond UUID.
            secure = true;
            this.address = mac;
            serviceUuid = service;
            characteristicUuid = characteristic;
            bondUuid = null;
        }

        // Format: address;S|...;serviceUuid;characteristicUuid;bondUuid|NULL
        public DeviceInfo(String serialized) {
            // Exactly five fields are required, or IllegalStateException is thrown. For example,
            // addr;S;uuidA;uuidB;NULL gives secure true and no bond UUID, and any second field
            // other than S gives secure false. String.split drops trailing empty fields, so an
            // empty last field also fails the length check.
            String[] parts = serialized.split(";");
            if (parts.length != 5) throw new IllegalStateException();
            address = parts[0];
            secure = parts[1].contentEquals("S");
            serviceUuid = UUID.fromString(parts[2]);
            characteristicUuid = UUID.fromString(parts[3]);
            bondUuid = parts[4].contentEquals("NULL") ? null : UUID.fromString(parts[4]);
        }

        StringBuilder buffer = new StringBuilder();

        final String address;
        final boolean secure;
        final UUID serviceUuid;
        final UUID characteristicUuid;
        final UUID bondUuid;
    }
}
