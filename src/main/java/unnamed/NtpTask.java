/*
 * Makes one blocking NTP time request to a fixed address and reports the outcome to an emitter.
 * The returned NtpPacket goes to onSuccess, and any throwable goes to onError.
 */
package unnamed;

import java.net.InetAddress;

public final class NtpTask implements TaskCallback {
    public final InetAddress address;
    public final SntpClient client;

    public NtpTask(InetAddress inetAddress, SntpClient sntpClient) {
        this.address = inetAddress;
        this.client = sntpClient;
    }

    @Override // unnamed.TaskCallback
    public final void subscribe(ValueEmitter valueEmitter) {
        InetAddress inetAddress = this.address;
        SntpClient this$0 = this.client;
        Intrinsics.checkNotNullParameter(inetAddress, "$address");
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        try {
            // 123 is the NTP port
            NtpPacket packet = NetUtil.requestTime(inetAddress, 123, 10000);
            // The packet is dropped when the emitter's current Disposable is already disposed.
            // Because onSuccess sits inside the try, a throwable it raises is also routed to
            // onError.
            if (!ErrorCheck.isDisposed((Disposable) ((AsyncResult.Emitter) valueEmitter).get())) {
                ((AsyncResult.Emitter) valueEmitter).onSuccess(packet);
            }
        } catch (Throwable th) {
            ((AsyncResult.Emitter) valueEmitter).onError(th);
        }
    }
}
