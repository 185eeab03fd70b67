package com.obvelor.util;

import com.obvelor.util.module.ModuleITKOUtils;

import java.io.File;

/**
 * Defines a command-line argument that is a file on the filesystem.
 *
 */
public final class FileArgument extends CmdLineArgument<File> {
    /**
     * Signals {@link #FileArgument(char, String, int, String)} that the command-line directive must reference a file
     * whose parent directory already exists.
     */
    public static final int PARENT_FILE_MUST_EXIST = 0x01;

    /**
     * Signals {@link #FileArgument(char, String, int, String)} that the command-line directive must reference a file
     * that already exists.
     */
    public static final int FILE_MUST_EXIST = 0x02;

    /**
     * Signals {@link #FileArgument(char, String, int, String)} that the command-line directive must reference a file
     * that is a directory (or not exist at all).
     */
    public static final int FILE_MUST_BE_DIR = 0x04;

    /**
     * Signals {@link #FileArgument(char, String, int, String)} that the command-line directive must reference a file
     * that is not a directory (or not exist at all).
     */
    public static final int FILE_MUST_BE_FILE = 0x08;

    /**
     * Composite of {@link #FILE_MUST_BE_DIR} and {@link #FILE_MUST_EXIST}.
     */
    public static final int FILE_MUST_EXIST_AS_DIR = FILE_MUST_BE_DIR | FILE_MUST_EXIST;

    /**
     * Composite of {@link #FILE_MUST_BE_FILE} and {@link #FILE_MUST_EXIST}.
     */
    public static final int FILE_MUST_EXIST_AS_FILE = FILE_MUST_BE_FILE | FILE_MUST_EXIST;

    /**
     * Bitwise OR of the flag constants. Zero disables all checks.
     */
    private int validationFlags;

    @SuppressWarnings("unused")
    private boolean fileMustExist, fileMustBeDir;

    /**
     * Instantiates an instance of this file argument with the given validation flags and no suggested value.
     *
     * @param shortTag
     * See {@link CmdLineArgument#CmdLineArgument(char, String, String)}
     * @param longTag
     * See {@link CmdLineArgument#CmdLineArgument(char, String, String)}
     * @param flags
     * Flags for validation
     * @param description
     * a description for when help is shown
     */
    public FileArgument(char shortTag, String longTag, int flags, String description) {
        // "file-name" is the suggested value shown in help.
        this(shortTag, longTag, flags, "file-name", description);
    }

    /**
     * Instantiates an instance of this file argument with the given suggested value.
     *
     * @param shortTag
     * see {@link CmdLineArgument#CmdLineArgument(char, String, String)}
     * @param longTag
     * see {@link CmdLineArgument#CmdLineArgument(char, String, String)}
     * @param flags
     * Flags for validation
     * @param suggestedValue
     * See {@link CmdLineArgument#CmdLineArgument(char, String, String, String)}
     * @param description
     * See {@link CmdLineArgument#CmdLineArgument(char, String, String, String)}
     */
    public FileArgument(char shortTag, String longTag, int flags, String suggestedValue, String description) {
        super(shortTag, longTag, suggestedValue, description);
        this.validationFlags = flags;
    }

    /**
     * Validates the value passed in to the command line against the flags passed to the constructor.
     *
     * @param value
     * see {@link CmdLineArgument#validate(String)}
     * @return A non-empty message if validation failed, or null otherwise
     */
    @Override
    public String validate(String value) {
        File file = asFile(value);
        // Checks run in order: parent directory, existence, then type. Only the first failure is
        // reported.
        if (isSet(PARENT_FILE_MUST_EXIST) && (file.getParentFile() == null || !file.getParentFile().isDirectory())) {
            return ModuleITKOUtils.resources.get("autogen.util.FileArgument.str.1", new Object[]{file});
        }
        if (isSet(FILE_MUST_EXIST) && !file.exists()) {
            return ModuleITKOUtils.resources.get("autogen.util.FileArgument.str.2", new Object[]{file});
        }
        // Type flags apply only to existing paths, so a missing path passes FILE_MUST_BE_DIR or
        // FILE_MUST_BE_FILE on its own.
        if (file.exists()) {
            if (isSet(FILE_MUST_BE_DIR) && !file.isDirectory()) {
                return ModuleITKOUtils.resources.get("autogen.util.FileArgument.str.3", new Object[]{file});
            }
            if (isSet(FILE_MUST_BE_FILE) && file.isDirectory()) {
                return ModuleITKOUtils.resources.get("autogen.util.FileArgument.str.4", new Object[]{file});
            }
        }
        return null;
    }

    /**
     * Called by {@link #validate(String)} to see whether the proper flag was set in the constructor.
     */
    private boolean isSet(int flag) {
        // Every bit of the flag must be present. isSet(FILE_MUST_EXIST_AS_DIR) is true for flags
        // 0x06 but false for 0x04 alone.
        return (this.validationFlags & flag) == flag;
    }

    /**
     * Converts the passed-in command-line value to a new instance of {@link java.io.File}. See {@link
     * CmdLineArgument#asObject(String)}.
     */
    @Override
    public File asObject(String value) {
        return asFile(value);
    }

    /**
     * Converts a string into an absolute, canonical representation of a path.
     *
     * @param path
     * The String path
     * @return The File
     */
    public static File asFile(String path) {
        // A relative path resolves against the working directory.
        File file = new File(path);
        try {
            // Canonicalisation resolves "." and ".." and links. If it fails, only the absolute
            // form is used.
            file = file.getCanonicalFile();
        } catch (Throwable ignore) {
            file = file.getAbsoluteFile();
        }
        return file;
    }
}
