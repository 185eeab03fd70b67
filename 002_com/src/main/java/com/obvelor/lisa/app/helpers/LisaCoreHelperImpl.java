package com.obvelor.lisa.app.helpers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The core module's helper where the application is not around: the processor is described from /proc/cpuinfo where
 * the system has one, otherwise by the Java runtime.
 */
public class LisaCoreHelperImpl implements LisaCoreHelper
{
    public String getCPUInfo()
    {
        String model = null;
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"), StandardCharsets.ISO_8859_1)) {
                int colon = line.indexOf(':');
                if (colon > 0 && "model name".equals(line.substring(0, colon).trim())) {
                    model = line.substring(colon + 1).trim();
                    break;
                }
            }
        }
        catch (IOException e) {
            // no /proc/cpuinfo on this system
        }
        if (model == null || model.length() == 0) {
            model = System.getProperty("os.arch");
        }
        return model + " x " + Runtime.getRuntime().availableProcessors();
    }
}
