// Stands in for Google Play services fitness' BleDevicesResult (Google Play services is not served here); read from and
// written to a Parcel by the decompiled com.google.android.gms.internal.zzqc, carrying nothing.
package com.google.android.gms.fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Result;

public final class BleDevicesResult implements Result, Parcelable {
    private BleDevicesResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<BleDevicesResult> CREATOR = new Parcelable.Creator<BleDevicesResult>() {
        @Override
        public BleDevicesResult createFromParcel(Parcel in) {
            return new BleDevicesResult();
        }

        @Override
        public BleDevicesResult[] newArray(int size) {
            return new BleDevicesResult[size];
        }
    };
}
