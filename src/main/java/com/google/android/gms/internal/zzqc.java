/*
 * Defines a one-way binder callback that carries a BleDevicesResult across processes. zza is the
 * receiving stub, and its static a(IBinder) returns the local object when the binder lives in this
 * process and a Proxy otherwise. The Proxy writes the interface token, a presence flag and the
 * parcelled result, then sends FIRST_CALL_TRANSACTION without waiting. onTransact checks the
 * token, reads the flag and result back in the same order, and calls a() on the implementation.
 */
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.fitness.result.BleDevicesResult;

public abstract interface zzqc
  extends IInterface
{
  public abstract void a(BleDevicesResult paramBleDevicesResult)
    throws RemoteException;
  
  public static abstract class zza
    extends Binder
    implements zzqc
  {
    public zza()
    {
      // Registers the descriptor so that queryLocalInterface in a(IBinder) finds this object
      // within the same process.
      attachInterface(this, "com.google.android.gms.fitness.internal.ble.IBleDevicesCallback");
    }
    
    public static zzqc a(IBinder paramIBinder)
    {
      zzqc localCallback;
      // A null binder yields a null callback rather than a proxy.
      if (paramIBinder == null) {
        localCallback = null;
      } else {
        IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.fitness.internal.ble.IBleDevicesCallback");
        // If the local interface is missing or of another type, calls go through a Proxy over the
        // binder.
        localCallback = (localIInterface != null) && (localIInterface instanceof zzqc) ? (zzqc)localIInterface : new Proxy(paramIBinder);
      }
      return localCallback;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean bool;
      switch (code)
      {
      case IBinder.FIRST_CALL_TRANSACTION: 
        data.enforceInterface("com.google.android.gms.fitness.internal.ble.IBleDevicesCallback");
        // A zero flag means the sender passed null, so the implementation receives null.
        a(data.readInt() != 0 ? BleDevicesResult.CREATOR.createFromParcel(data) : null);
        bool = true;
        break;
      case IBinder.INTERFACE_TRANSACTION: 
        // interface transaction: reply with the descriptor
        reply.writeString("com.google.android.gms.fitness.internal.ble.IBleDevicesCallback");
        bool = true;
        break;
      default: 
        // Unknown codes go to Binder's default handling, which returns false.
        bool = super.onTransact(code, data, reply, flags);
        break;
      }
      return bool;
    }
    
    private static class Proxy
      implements zzqc
    {
      private IBinder a;
      
      Proxy(IBinder paramIBinder)
      {
        this.a = paramIBinder;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.a;
      }
      
      @Override
      public void a(BleDevicesResult paramBleDevicesResult)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.google.android.gms.fitness.internal.ble.IBleDevicesCallback");
          if (paramBleDevicesResult != null)
          {
            // Flag 1 tells onTransact that a result follows; this write order must match the reads
            // there.
            localParcel.writeInt(1);
            paramBleDevicesResult.writeToParcel(localParcel, 0);
          }
          else
          {
            localParcel.writeInt(0);
          }
          // FLAG_ONEWAY returns without waiting, so no reply parcel is passed and remote failures
          // are not reported back.
          this.a.transact(IBinder.FIRST_CALL_TRANSACTION, localParcel, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
          // Recycled in finally so the parcel returns to the pool even if transact throws.
          localParcel.recycle();
        }
      }
    }
  }
}
