/*
 * Describes a device's GATT characteristics as a list of pairs, each a UUID and its properties.
 * Each Properties object starts with all four flags at the string "0", and only its setters change
 * them, so any flag never set stays "0".
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

import java.util.List;

public class GetBLEDeviceCharacteristicsCallBackParam extends BaseBleCallBackParam {
    /**
     * Public and set only by the constructor, which stores the given list as it is.
     */
    public List<Characteristics> characteristics;
    public GetBLEDeviceCharacteristicsCallBackParam(List<Characteristics> characteristics){
        this.characteristics = characteristics;
    }

    public static class Characteristics {
        private String uuid;
        private Properties properties;
        public Characteristics(String uuid,Properties properties){
            this.uuid = uuid;
            this.properties = properties;
        }
    }

    public static class Properties {
        private String read = "0";
        private String write = "0";
        private String notify = "0";
        private String indicate = "0";

        public void setIndicate(String indicate) {
            this.indicate = indicate;
        }

        public void setNotify(String notify) {
            this.notify = notify;
        }

        public void setRead(String read) {
            this.read = read;
        }

        public void setWrite(String write) {
            this.write = write;
        }
    }
}
