// Stand-in for jniwrapper (a native bridge to Windows that no registry serves): the common type of the values
// passed to and returned from a native Function.
package com.jniwrapper;

public abstract class Parameter {
}
