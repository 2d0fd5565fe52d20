package com.velmeno.www.kingsports.Utils;

import android.Manifest;

public interface Constants {

    // Runtime permissions: the device id is read with the phone state
    String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
}
