package com.obvelor.util.cpdlg;

import com.obvelor.lisa.annotations.NonNls;
import com.obvelor.util.cpdlg.scan.ClassPathReference;
import com.obvelor.util.cpdlg.scan.ClassReference;
import com.obvelor.util.cpdlg.scan.PackageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lists the packages of a class path: each jar and folder of it (with the jars named by a jar's manifest Class-Path)
 * is scanned once, on the first parse, and kept until refresh.
 */
public class PackageBrowser
{
    protected static final Log cat = LogFactory.getLog(PackageBrowser.class.getName());

    @NonNls private static final String JAVA_CLASS_PATH = "java.class.path";

    private static PackageBrowser defaultInstance;

    private final String classpath;
    private ClassPathReference[] entries;
    private PackageReference[] packages;

    /**
     * The browser of this JVM's class path.
     */
    public static synchronized PackageBrowser getDefaultInstance()
    {
        if (defaultInstance == null)
        {
            defaultInstance = new PackageBrowser(System.getProperty(JAVA_CLASS_PATH));
        }
        return defaultInstance;
    }

    /**
     * @param classpath entries separated by File.pathSeparator
     */
    public PackageBrowser(String classpath)
    {
        this.classpath = classpath;
    }

    /**
     * Scans the class path unless it has been scanned already.
     */
    public synchronized void parse()
    {
        if (entries == null)
        {
            refresh();
        }
    }

    /**
     * Scans the class path again.
     */
    public synchronized void refresh()
    {
        List<ClassPathReference> found = new ArrayList<ClassPathReference>();
        Set<File> seen = new LinkedHashSet<File>();
        StringTokenizer st = new StringTokenizer(classpath == null ? "" : classpath, File.pathSeparator);
        while (st.hasMoreTokens())
        {
            addEntry(new File(st.nextToken()), seen, found);
        }
        entries = found.toArray(new ClassPathReference[found.size()]);

        // one package for all entries holding it
        Map<String, PackageReference> merged = new LinkedHashMap<String, PackageReference>();
        for (ClassPathReference entry : entries)
        {
            for (PackageReference pkg : entry.getPackages())
            {
                PackageReference all = merged.get(pkg.getName());
                if (all == null)
                {
                    all = new PackageReference(pkg.getName());
                    merged.put(pkg.getName(), all);
                }
                for (ClassReference c : pkg.getClasses())
                {
                    all.addClass(c);
                }
            }
        }
        packages = merged.values().toArray(new PackageReference[merged.size()]);
        cat.debug("Scanned " + entries.length + " class path entries, " + packages.length + " packages");
    }

    private void addEntry(File f, Set<File> seen, List<ClassPathReference> found)
    {
        File file = f.getAbsoluteFile();
        if (!file.exists() || !seen.add(file))
        {
            return;
        }
        found.add(new ClassPathReference(file));
        if (file.isFile())
        {
            // jars named by the manifest's Class-Path, relative to this jar
            try (JarFile jar = new JarFile(file))
            {
                Manifest mf = jar.getManifest();
                String cp = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (cp != null)
                {
                    StringTokenizer st = new StringTokenizer(cp, " ");
                    while (st.hasMoreTokens())
                    {
                        String u = st.nextToken();
                        File ref = u.startsWith("file:") ? new File(java.net.URI.create(u)) : new File(file.getParentFile(), u);
                        addEntry(ref, seen, found);
                    }
                }
            }
            catch (IOException | IllegalArgumentException e)
            {
                cat.debug("No manifest class path in " + file, e);
            }
        }
    }

    /**
     * All packages of the class path, each holding its files from every entry.
     */
    public synchronized PackageReference[] getPackages()
    {
        parse();
        return packages.clone();
    }

    /**
     * One reference per class path entry.
     */
    public synchronized ClassPathReference[] getPackagesAsClasspath()
    {
        parse();
        return entries.clone();
    }
}
