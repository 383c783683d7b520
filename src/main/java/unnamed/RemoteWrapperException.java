/*
 * Unchecked exception that carries a RemoteException as its cause, or no cause.
 */
package unnamed;

import android.os.RemoteException;

public class RemoteWrapperException extends RuntimeException
{
    public RemoteWrapperException() {
    }
    
    public RemoteWrapperException(final RemoteException ex) {
        super(ex);
    }
}
