// Stand-in for ARouter (not usable on this host: it finds routes by reading dex files): only the members this app calls.
// It finds the @Route classes itself, by reading the compiled classes of the application's packages on the class path.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.Context;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static final byte[] ROUTE_DESCRIPTOR =
            ("L" + Route.class.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);

    private final Map<String, Class<?>> routes = new HashMap<>();
    private final Map<String, IProvider> providers = new HashMap<>();
    private Context context;

    private ARouter() {
    }

    /**
     * Gives the instance even before init has run, whereas ARouter throws until init is called.
     * Here the route map is then empty, so every provider lookup returns null.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    /** Finds the routes among the classes of the application's packages (the first two parts of its class name). */
    public static synchronized void init(Application application) {
        INSTANCE.context = application.getApplicationContext();
        INSTANCE.routes.clear();
        INSTANCE.providers.clear();
        String[] parts = application.getClass().getName().split("\\.");
        String root = parts.length > 2 ? parts[0] + "/" + parts[1] + "/" : "";
        ClassLoader loader = application.getClass().getClassLoader();
        try {
            Enumeration<URL> places = loader.getResources(root);
            while (places.hasMoreElements()) {
                URL place = places.nextElement();
                if ("file".equals(place.getProtocol())) {
                    File dir = new File(place.toURI());
                    scanDir(dir, root, loader);
                } else if ("jar".equals(place.getProtocol())) {
                    JarFile jar = ((JarURLConnection) place.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        JarEntry entry = e.nextElement();
                        if (entry.getName().startsWith(root) && entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                check(entry.getName(), in.readAllBytes(), loader);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("ARouter cannot read the routes", e);
        }
    }

    private static void scanDir(File dir, String path, ClassLoader loader) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                scanDir(f, path + f.getName() + "/", loader);
            } else if (f.getName().endsWith(".class")) {
                check(path + f.getName(), Files.readAllBytes(f.toPath()), loader);
            }
        }
    }

    private static void check(String file, byte[] bytes, ClassLoader loader) {
        if (!contains(bytes, ROUTE_DESCRIPTOR)) return;
        try {
            Class<?> cls = Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, loader);
            Route route = cls.getAnnotation(Route.class);
            if (route != null) INSTANCE.routes.put(route.path(), cls);
        } catch (ClassNotFoundException | LinkageError e) {
            // a class that cannot load is no route
        }
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (bytes[i + j] != part[j]) continue outer;
            }
            return true;
        }
        return false;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** The provider behind path: created and given init(context) on first use, the same one afterwards. */
    public synchronized Object provider(String path) {
        IProvider provider = providers.get(path);
        if (provider != null) return provider;
        Class<?> cls = routes.get(path);
        // A route whose class is not a provider, such as an activity, gives null here, so
        // navigation() starts nothing. ARouter would start that activity.
        if (cls == null || !IProvider.class.isAssignableFrom(cls)) return null;
        try {
            provider = (IProvider) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the provider of " + path, e);
        }
        providers.put(path, provider);
        provider.init(context);
        return provider;
    }
}
