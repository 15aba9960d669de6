package io.xlink.ldssmarthome.fragment.device;

/**
 * Declared by ControlDeviceActivity and never created; lights use NewSmartLightFragment.
 */
public class SmartLightFragment {
}
