package com.obvelor.util.cpdlg.scan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A package of the class path with the classes and resources found in it.
 */
public class PackageReference
{
    /** orders by dotted name */
    public static final Comparator<PackageReference> COMPARATOR = new Comparator<PackageReference>()
    {
        public int compare(PackageReference a, PackageReference b)
        {
            return a.name.compareTo(b.name);
        }
    };

    private final String name;
    private final List<ClassReference> classes = new ArrayList<ClassReference>();

    /** @param name dotted package name, "" for the default package */
    public PackageReference(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void addClass(ClassReference c)
    {
        classes.add(c);
    }

    public ClassReference[] getClasses()
    {
        return classes.toArray(new ClassReference[classes.size()]);
    }

    /** the dotted name */
    public String toString()
    {
        return name;
    }
}
