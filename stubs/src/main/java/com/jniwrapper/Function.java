// Stand-in for jniwrapper (a native bridge to Windows that no registry serves): a function exported by a
// native library. There is no native library behind this stand-in, so a call fails.
package com.jniwrapper;

public class Function {
    private final String libraryName;
    private final String name;

    public Function(String libraryName, String name) {
        this.libraryName = libraryName;
        this.name = name;
    }

    /**
     * Calls the function, putting its result in returnValue.
     *
     * @return the calling thread's last error code after the call
     */
    public long invoke(Parameter returnValue, Parameter... params) {
        throw new UnsupportedOperationException("native call " + libraryName + "!" + name
                + " needs the Windows jniwrapper library, which this build does not hold");
    }
}
