package com.obvelor.util.cpdlg.scan;

import com.obvelor.lisa.annotations.NonNls;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One entry of the class path (a jar or a folder) and the packages found in it.
 */
public class ClassPathReference
{
    @NonNls private static final String META_INF = "META-INF/";

    private final File entry;
    private final Map<String, PackageReference> packages = new LinkedHashMap<String, PackageReference>();

    /**
     * Scans the jar or folder. An entry that is missing or can't be read holds no packages.
     */
    public ClassPathReference(File entry)
    {
        this.entry = entry;
        if (entry.isDirectory())
        {
            scanFolder(entry, "");
        }
        else if (entry.isFile())
        {
            scanJar();
        }
    }

    private void scanFolder(File dir, String path)
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }
        for (File f : files)
        {
            String p = path + f.getName();
            if (f.isDirectory())
            {
                if (!p.equals("META-INF"))
                {
                    scanFolder(f, p + "/");
                }
            }
            else
            {
                add(p);
            }
        }
    }

    private void scanJar()
    {
        try (ZipFile zip = new ZipFile(entry))
        {
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements())
            {
                ZipEntry ze = e.nextElement();
                if (!ze.isDirectory() && !ze.getName().startsWith(META_INF))
                {
                    add(ze.getName());
                }
            }
        }
        catch (IOException ex)
        {
            // not a jar: it holds no packages
        }
    }

    /** adds a file given by its path within the entry ("a/b/Foo.class"); anonymous classes are left out */
    private void add(String path)
    {
        int slash = path.lastIndexOf('/');
        String fileName = path.substring(slash + 1);
        int dollar = fileName.lastIndexOf('$');
        if (dollar >= 0 && dollar + 1 < fileName.length() && Character.isDigit(fileName.charAt(dollar + 1)))
        {
            return;
        }
        String pkgName = slash < 0 ? "" : path.substring(0, slash).replace('/', '.');
        PackageReference pkg = packages.get(pkgName);
        if (pkg == null)
        {
            pkg = new PackageReference(pkgName);
            packages.put(pkgName, pkg);
        }
        pkg.addClass(new ClassReference(pkgName, fileName));
    }

    public File getFile()
    {
        return entry;
    }

    public PackageReference[] getPackages()
    {
        return packages.values().toArray(new PackageReference[packages.size()]);
    }

    /** the entry's path */
    public String toString()
    {
        return entry.getPath();
    }
}
