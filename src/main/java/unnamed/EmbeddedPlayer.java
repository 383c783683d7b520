/*
 * Client side of a Binder interface for an embedded video player, where Proxy turns each call into
 * a blocking transaction on a wrapped IBinder. Every transacting method obtains a request and a
 * reply Parcel, writes the interface token and then its arguments in a fixed order, and calls
 * transact with its own code. It then rethrows any exception reported in the reply, decodes the
 * result and recycles both parcels in finally. Nullable parcelables travel behind an int marker: 1
 * for present, 0 for null. Codes and field order form the wire format, so both ends must agree on
 * them.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface EmbeddedPlayer extends IInterface {

    /**
     * Abstract Binder base for the interface; its nested Proxy carries the calling side.
     */
    public static abstract class Stub extends Binder implements EmbeddedPlayer {

        public static final int interfaceId = 0;

        /**
         * Keeps no state besides remote; each call builds fresh parcels and forwards to remote.
         */
        public static final class Proxy implements EmbeddedPlayer {
            /**
             * The binder every transaction goes to and that asBinder returns; it must be non-null
             * before any call, because each method dereferences it inside the try.
             */
            public IBinder remote;

            @Override
            public final void cueVideo(String videoId, int startPosition) throws RemoteException {
                // Request and reply come from the Parcel pool and are handed back in finally,
                // never kept past the call.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    // The token goes ahead of every argument, following the Binder convention that
                    // the receiving side checks it before reading arguments.
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    parcel.writeString(videoId);
                    parcel.writeInt(startPosition);
                    // Flags 0 makes this a blocking call: transact returns only after the remote
                    // side has filled parcel2.
                    remote.transact(2, parcel, parcel2, 0);
                    // Throws locally any exception the remote side wrote at the head of the reply;
                    // it must run before any result is read, since it consumes that header.
                    parcel2.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final void onResume() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    remote.transact(36, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final Bundle getPlayerState() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    remote.transact(39, parcel, parcel2, 0);
                    parcel2.readException();
                    // The bundle follows only a nonzero marker: a reply of 0 yields null, while 1
                    // followed by bundle data yields the decoded Bundle.
                    return parcel2.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel2) : null;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void setAutoplay(boolean autoplay) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    parcel.writeInt(autoplay ? 1 : 0);
                    remote.transact(1, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean restoreState(Bundle bundle) throws RemoteException {
                boolean flag = true;
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    // Marker 1 then the bundle, or marker 0 alone for null, so the receiver knows
                    // whether a bundle follows.
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    remote.transact(40, parcel, parcel2, 0);
                    parcel2.readException();
                    // Any nonzero reply counts as true: a reply of 2 still returns true, and only
                    // 0 gives false.
                    if (parcel2.readInt() == 0) flag = false;
                    return flag;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void onConfigurationChanged(Configuration config) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    if (config != null) {
                        parcel.writeInt(1);
                        config.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    remote.transact(32, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final ObjectWrapper getWrappedView() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    remote.transact(43, parcel, parcel2, 0);
                    parcel2.readException();
                    IBinder binder = parcel2.readStrongBinder();
                    if (binder == null) {
                        return null;
                    }
                    // Use the local object when in-process, otherwise wrap the binder in a proxy
                    IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.youtube.player.internal.dynamic.IObjectWrapper");
                    // queryLocalInterface yields an object only when the binder lives in this
                    // process under that descriptor; the instanceof test keeps the cast from
                    // failing on an unrelated local type.
                    return (queryLocalInterface != null && (queryLocalInterface instanceof ObjectWrapper)) ? (ObjectWrapper) queryLocalInterface : new ObjectWrapper.Stub.Proxy(binder);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void setFullscreen(boolean fullscreen) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    parcel.writeInt(fullscreen ? 1 : 0);
                    remote.transact(37, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void release() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    remote.transact(38, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final boolean onKeyDown(int keyCode, KeyEvent event) throws RemoteException {
                boolean flag = true;
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    parcel.writeInt(keyCode);
                    if (event != null) {
                        parcel.writeInt(1);
                        event.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    remote.transact(42, parcel, parcel2, 0);
                    parcel2.readException();
                    if (parcel2.readInt() == 0) flag = false;
                    return flag;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void pause() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    remote.transact(34, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void reset() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    remote.transact(35, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final boolean onKeyUp(int keyCode, KeyEvent event) throws RemoteException {
                boolean flag = true;
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    parcel.writeInt(keyCode);
                    if (event != null) {
                        parcel.writeInt(1);
                        event.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    remote.transact(41, parcel, parcel2, 0);
                    parcel2.readException();
                    if (parcel2.readInt() == 0) flag = false;
                    return flag;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void start() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    remote.transact(31, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public final void stop() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.google.android.youtube.player.internal.IEmbeddedPlayer");
                    remote.transact(33, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }

    }

    /**
     * Proxy gives each of these fifteen methods its own code: 1 and 2 for setAutoplay and
     * cueVideo, and 31 through 43 for the rest.
     */
    void pause() throws RemoteException;
    void release() throws RemoteException;
    void reset() throws RemoteException;
    boolean restoreState(Bundle bundle) throws RemoteException;
    /**
     * Yields a wrapper for a remote object, or null when the remote side sends no binder.
     */
    ObjectWrapper getWrappedView() throws RemoteException;
    boolean onKeyUp(int keyCode, KeyEvent event) throws RemoteException;
    boolean onKeyDown(int keyCode, KeyEvent event) throws RemoteException;
    void onConfigurationChanged(Configuration config) throws RemoteException;
    void onResume() throws RemoteException;
    void setFullscreen(boolean fullscreen) throws RemoteException;
    void setAutoplay(boolean autoplay) throws RemoteException;
    void cueVideo(String videoId, int startPosition) throws RemoteException;
    void start() throws RemoteException;
    void stop() throws RemoteException;
    Bundle getPlayerState() throws RemoteException;
}
