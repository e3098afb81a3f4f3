package com.ralrirex.normalLib;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Events of {@link BLEDeviceManager}, delivered on the handler of the {@link BLECallbackItem}
 * that registered the callback.
 */
public interface BLECallback {
	void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE list_type, String btAddr);

	void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE state_type, String btAddr);

	void on_send_dat(BluetoothGattCharacteristic chara, int status, String btAddr);

	void on_recv_dat(BluetoothGattCharacteristic chara, String btAddr);

	void on_get_chara(BluetoothGattCharacteristic chara, String btAddr);

	void on_send_timeout(byte[] dat, String btAddr);
}
