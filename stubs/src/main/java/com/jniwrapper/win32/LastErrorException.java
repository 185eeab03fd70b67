// Stand-in for jniwrapper (a native bridge to Windows that no registry serves): a Windows error code
// (GetLastError) as an exception.
package com.jniwrapper.win32;

public class LastErrorException extends RuntimeException {
    public LastErrorException(long errorCode) {
        super("Windows error " + errorCode);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
