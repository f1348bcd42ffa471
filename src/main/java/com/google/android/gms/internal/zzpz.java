/*
 * Implements the Fitness sessions API as request objects, each built from fields set before it
 * runs and each sending one request to the zzpj interface obtained from the client's w(). Start,
 * insert, register and unregister expect only a Status and reply through zzqa. Stop and read
 * expect richer results and reply through zzb and zza, which hand the SessionStopResult or
 * SessionReadResult to the pending call. StopSession and ReadSession also turn a bare status into
 * a result of their own type through b(Status).
 */
package com.google.android.gms.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.SessionsApi;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.request.SessionRegistrationRequest;
import com.google.android.gms.fitness.request.SessionStartRequest;
import com.google.android.gms.fitness.request.SessionStopRequest;
import com.google.android.gms.fitness.request.SessionUnregistrationRequest;
import com.google.android.gms.fitness.result.SessionReadResult;
import com.google.android.gms.fitness.result.SessionStopResult;

public class zzpz
  implements SessionsApi
{
  static class zza
    extends zzpn.zza
  {
    /**
     * The call waiting for the read result.
     */
    private final zzlx.zzb<SessionReadResult> a;
    
    zza(zzlx.zzb<SessionReadResult> paramCallback)
    {
      this.a = paramCallback;
    }
    
    /**
     * Hands the result to the waiting call with no checks or conversion.
     */
    @Override
    public void a(SessionReadResult paramSessionReadResult)
      throws RemoteException
    {
      this.a.a(paramSessionReadResult);
    }
  }
  
  static class zzb
    extends zzpo.zza
  {
    private final zzlx.zzb<SessionStopResult> a;
    
    zzb(zzlx.zzb<SessionStopResult> paramCallback)
    {
      this.a = paramCallback;
    }
    
    @Override
    public void a(SessionStopResult paramSessionStopResult)
    {
      this.a.a(paramSessionStopResult);
    }
  }
  
  static class StartSession
    extends zzoy.zzc
  {
    Session session;
    
    /**
     * Sends the session with a zzqa callback, so the service's Status completes this call.
     */
    @Override
    protected void a(zzoy paramClient)
      throws RemoteException
    {
      ((zzpj)paramClient.w()).a(new SessionStartRequest(this.session, new zzqa(this)));
    }
  }
  
  static class StopSession
    extends zzoy.zza
  {
    /**
     * Both values go into the SessionStopRequest in this order, name first.
     */
    String name;
    String identifier;
    
    /**
     * Reached through b(Status), so a stop that ends with only a status still yields a
     * SessionStopResult carrying it.
     */
    protected SessionStopResult a(Status paramStatus)
    {
      return SessionStopResult.a(paramStatus);
    }
    
    @Override
    protected void a(Api.zzb paramClient)
      throws RemoteException
    {
      a((zzoy)paramClient);
    }
    
    /**
     * The zzb wrapper turns the service's SessionStopResult reply into completion of this call.
     */
    protected void a(zzoy paramClient)
      throws RemoteException
    {
      ((zzpj)paramClient.w()).a(new SessionStopRequest(this.name, this.identifier, new zzpz.zzb(this)));
    }
    
    @Override
    protected Result b(Status paramStatus)
    {
      return a(paramStatus);
    }
  }
  
  static class InsertSession
    extends zzoy.zzc
  {
    /**
     * A prepared request, rebuilt with this call's zzqa callback before it is sent.
     */
    SessionInsertRequest request;
    
    @Override
    protected void a(zzoy paramClient)
      throws RemoteException
    {
      ((zzpj)paramClient.w()).a(new SessionInsertRequest(this.request, new zzqa(this)));
    }
  }
  
  static class ReadSession
    extends zzoy.zza
  {
    SessionReadRequest request;
    
    /**
     * Gives b(Status) a SessionReadResult built from the bare status, as StopSession does for
     * stops.
     */
    protected SessionReadResult a(Status paramStatus)
    {
      return SessionReadResult.a(paramStatus);
    }
    
    @Override
    protected void a(Api.zzb paramClient)
      throws RemoteException
    {
      a((zzoy)paramClient);
    }
    
    /**
     * Works like StopSession, but the reply arrives through zza as a SessionReadResult.
     */
    protected void a(zzoy paramClient)
      throws RemoteException
    {
      ((zzpj)paramClient.w()).a(new SessionReadRequest(this.request, new zzpz.zza(this)));
    }
    
    @Override
    protected Result b(Status paramStatus)
    {
      return a(paramStatus);
    }
  }
  
  static class RegisterForSessions
    extends zzoy.zzc
  {
    PendingIntent intent;
    /**
     * Passed as the request's last argument, after the callback.
     */
    int flags;
    
    @Override
    protected void a(zzoy paramClient)
      throws RemoteException
    {
      ((zzpj)paramClient.w()).a(new SessionRegistrationRequest(this.intent, new zzqa(this), this.flags));
    }
  }
  
  static class UnregisterForSessions
    extends zzoy.zzc
  {
    PendingIntent intent;
    
    /**
     * Needs only the PendingIntent; the reply is a plain Status delivered through zzqa.
     */
    @Override
    protected void a(zzoy paramClient)
      throws RemoteException
    {
      ((zzpj)paramClient.w()).a(new SessionUnregistrationRequest(this.intent, new zzqa(this)));
    }
  }
}
