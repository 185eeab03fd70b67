package com.obvelor.util.cpdlg.scan;

import com.obvelor.lisa.annotations.NonNls;

import java.util.Comparator;

/**
 * A file found in a package of the class path: a class ("class" extension) or a resource.
 */
public class ClassReference
{
    /** orders by name, then extension */
    public static final Comparator<ClassReference> COMPARATOR = new Comparator<ClassReference>()
    {
        public int compare(ClassReference a, ClassReference b)
        {
            int c = a.name.compareToIgnoreCase(b.name);
            return c != 0 ? c : a.extension.compareTo(b.extension);
        }
    };

    @NonNls private static final String CLASS_EXTENSION = "class";

    private final String packageName;
    private final String name;
    private final String extension;

    /**
     * @param packageName dotted package name, "" for the default package
     * @param fileName the file's name within its package, e.g. "Foo.class"
     */
    public ClassReference(String packageName, String fileName)
    {
        this.packageName = packageName;
        int dot = fileName.lastIndexOf('.');
        this.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        this.extension = dot > 0 ? fileName.substring(dot + 1) : "";
    }

    /** the file's name without its extension */
    public String getName()
    {
        return name;
    }

    public String getExtension()
    {
        return extension;
    }

    public String getPackageName()
    {
        return packageName;
    }

    /**
     * The dotted name: the class name for a class ("a.b.Foo"), the dotted resource name for any other file
     * ("a.b.config.xml", which StreamHelp.fileOpener opens).
     */
    public String getQualifiedName()
    {
        String s = packageName.length() > 0 ? packageName + "." + name : name;
        return CLASS_EXTENSION.equals(extension) || extension.length() == 0 ? s : s + "." + extension;
    }

    /**
     * The class this file holds, loaded (not initialized) through the given loader; null if it is no class.
     */
    public Class<?> getRepresentedClass(ClassLoader loader) throws ClassNotFoundException
    {
        if (!CLASS_EXTENSION.equals(extension))
        {
            return null;
        }
        return Class.forName(getQualifiedName(), false, loader);
    }

    public String toString()
    {
        return extension.length() > 0 ? name + "." + extension : name;
    }
}
