/*
 * Shares one instance that reports whether a device model string is in a fixed list of model names
 * or contains the word Coolpad. Callers get it through getInstance and pass the model string to
 * isMatchingDevice, which hands it to the private matcher.
 */
package com.velritia.photoselector;

/**
 * 单例模式：用于检查设备型号是否在型号列表中，或是否为Coolpad设备。
 */
public class DeviceModelChecker {
    private static DeviceModelChecker instance;
    // 设备型号数组
    private final String[] deviceModels = {
            "ZTE G718C",  "ZTE G718C ",
            "GN715",
            "Lenovo S856",
            "Lenovo S90-t",
            "HS-EG98C",
            "HS-EG966",
            "LA2-E",
            "ZTE N919D",
            "DOOV T35L",
            "HTC_M8Sx",
            "Coolpad 8297-T01",
            "Coolpad 8675_S01",
            "Coolpad 8297-W01",
            "Coolpad 7295C_C00",
            "Coolpad 5216S",
            "Coolpad 5218S",
            "Coolpad 5891Q",
            "Coolpad 7268",
            "Coolpad 5930",
            "Coolpad 5219  ",
            "Coolpad 5891",
            "Coolpad 5950",
            "vivo Y27",
            "vivo Y13L",
            "GN9005",
            "Lenovo S860e",
            "ZTE A880",
            "Coolpad 5951  ",
            "M812C",
            "Lenovo K30-T",
            "M355",
            "EG98",
            "Nokia_X",
            "OPPO 3007",
            "Lingwin K5",
            "Nexus 5",
            "N958St",
            "U558",
            "3007",
            "1105",
            "1107"
    };
    // 获取单例实例
    public static DeviceModelChecker getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (instance == null) {
            instance = new DeviceModelChecker();
        }
        return instance;
    }

    // 检查设备型号是否匹配
    private boolean matchesDeviceModel(String deviceModel) {
        if (deviceModel != null) {
            for (int i=0;i<deviceModels.length;i++) {
                String model = deviceModels[i];
                // Because the list is not empty, any input containing Coolpad (case-sensitive)
                // returns true on the first pass. Other input such as vivo y27 matches vivo Y27
                // ignoring case, and null input yields false.
                if(model.equalsIgnoreCase(deviceModel)||deviceModel.contains("Coolpad")){
                    return true;
                }
            }
        }
        return false;
    }

    // 执行设备型号检查
    public boolean isMatchingDevice(String deviceModel) {
        return matchesDeviceModel(deviceModel);
    }
}
