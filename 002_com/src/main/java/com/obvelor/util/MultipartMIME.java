/*
 * Holds three string constants: two fixed keys and a default parameter value read from the module
 * resources when the class loads.
 */
package com.obvelor.util;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.module.ModuleITKOUtils;

public class MultipartMIME {

    /**
     * payload type indicator
     */
    @NonNls
    public static final String PARAM_TYPE_FILENAME = "lisa:content-disposition[filename]";
    public static final String DEFAULT_PARAM_VALUE = ModuleITKOUtils.resources.get("autogen.util.MultipartMIME.str.0", new String[0]);
    @NonNls
    public static final String DEFAULT_PAYLOAD_NAME = "lisa:content-disposition[base64]";
}
