/*
 * Watches input devices through InputManager. When a device recorded in activity.hoveredDevices
 * changes or is removed, it drops that device from the map and clears flag 2 on the pointer view;
 * added devices are ignored.
 */
package com.huawei.ahdp.session;

import android.hardware.input.InputManager;

final class InputDeviceChangeListener implements InputManager.InputDeviceListener {
    private SessionActivity activity;

    private InputDeviceChangeListener(SessionActivity act) {
        activity = act;
    }

    InputDeviceChangeListener(SessionActivity act, byte unused) {
        this(act);
    }

    private void refreshDeviceState() {
        activity.pointerView.removeFlags(2);
    }

    @Override
    public final void onInputDeviceAdded(int deviceId) {
    }

    @Override
    public final void onInputDeviceChanged(int deviceId) {
        // Devices absent from hoveredDevices leave the pointer flags alone.
        if (activity.hoveredDevices.get(deviceId) != null) {
            activity.hoveredDevices.remove(deviceId);
            refreshDeviceState();
        }
    }

    @Override
    public final void onInputDeviceRemoved(int deviceId) {
        if (activity.hoveredDevices.get(deviceId) != null) {
            activity.hoveredDevices.remove(deviceId);
            refreshDeviceState();
        }
    }
}
