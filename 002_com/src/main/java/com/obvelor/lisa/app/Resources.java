package com.obvelor.lisa.app;

import com.obvelor.lisa.annotations.Module;

import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Messages and icons of the application's modules.
 */
public final class Resources
{
    private Resources()
    {
    }

    /**
     * Base name of the bundle of the module registered under key: the one an {@link AbstractModule} registered, or else
     * the one that the {@link Module} annotation of the class named by key gives. Null when neither is there.
     */
    static String bundleOf(String moduleKey)
    {
        String bundle = AbstractModule.BUNDLES.get(moduleKey);
        if (bundle != null) {
            return bundle;
        }
        try {
            Module module = Class.forName(moduleKey, false, Resources.class.getClassLoader()).getAnnotation(Module.class);
            return module == null ? null : module.bundle();
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The lookup of one module's messages and icons. A key that is not in the bundle answers the key itself, so that a
     * lookup never throws, even in a static initialiser.
     */
    public static class Wrapper
    {
        private final String moduleKey;

        private volatile ResourceBundle bundle;

        public Wrapper(String moduleKey)
        {
            this.moduleKey = moduleKey;
        }

        private ResourceBundle bundle()
        {
            if (bundle == null) {
                String name = bundleOf(moduleKey);
                try {
                    bundle = name == null ? null : ResourceBundle.getBundle(name);
                }
                catch (MissingResourceException e) {
                    bundle = null;
                }
            }
            return bundle;
        }

        /** The raw text of key, or null when the bundle doesn't hold it. */
        private String raw(String key)
        {
            ResourceBundle b = bundle();
            if (b == null || key == null || !b.containsKey(key)) {
                return null;
            }
            return b.getString(key);
        }

        /**
         * The message of key. With no arguments the raw text; with arguments the text formatted by
         * {@link MessageFormat}, {0} being the first argument.
         */
        public String get(String key, Object... args)
        {
            String text = raw(key);
            if (text == null) {
                return key;
            }
            if (args == null || args.length == 0) {
                return text;
            }
            return MessageFormat.format(text, args);
        }

        /**
         * The icon whose image path (below the bundle's folder, or absolute from the class path root when it starts
         * with /) key names. Null when the key or the image is missing.
         */
        public ImageIcon getIcon(String key, Object... args)
        {
            String path = raw(key);
            if (path == null) {
                return null;
            }
            if (args != null && args.length > 0) {
                path = MessageFormat.format(path, args);
            }
            path = path.trim();
            if (!path.startsWith("/")) {
                String name = bundleOf(moduleKey);
                int dot = name.lastIndexOf('.');
                path = "/" + (dot < 0 ? "" : name.substring(0, dot).replace('.', '/') + "/") + path;
            }
            URL url = Resources.class.getResource(path);
            return url == null ? null : new ImageIcon(url);
        }
    }
}
