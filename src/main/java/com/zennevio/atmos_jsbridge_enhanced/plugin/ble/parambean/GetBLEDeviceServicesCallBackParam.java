/*
 * Describes a device's services as a list of entries, each holding a service UUID and its primary
 * flag as a string, both in public fields.
 */
package com.zennevio.atmos_jsbridge_enhanced.plugin.ble.parambean;

import java.util.List;

public class GetBLEDeviceServicesCallBackParam extends BaseBleCallBackParam {
    List<Service> services;

    public GetBLEDeviceServicesCallBackParam(List<Service> services) {
        this.services = services;
    }

    public static class Service {
        public String uuid;
        public String isPrimary;
        public Service(String uuid,String isPrimary){
            this.uuid = uuid;
            this.isPrimary = isPrimary;
        }
    }
}
