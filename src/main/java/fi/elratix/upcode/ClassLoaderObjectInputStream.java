package fi.elratix.upcode;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that resolves class names through a supplied class loader instead of the
 * default one.
 */
class ClassLoaderObjectInputStream extends ObjectInputStream {
    final ClassLoader loader;

    /**
     * Passing false to forName loads the class without running its static initializers.
     */
    ClassLoaderObjectInputStream(final InputStream in, final ClassLoader loader) throws IOException {
        super(in);
        this.loader = loader;
    }

    // Resolves a serialized object to the specified class loader
    @SuppressWarnings("unchecked")
    @Override
    public Class resolveClass(final ObjectStreamClass desc) throws IOException,
            ClassNotFoundException {
        // Try to load the class with the given class loader
        // If no class is returned, fall back to the default resolution
        Class objClass;
        try {
            objClass = Class.forName(desc.getName(), false, loader);
        } catch (final ClassNotFoundException e) {
            objClass = null;
        }
        return objClass == null ? super.resolveClass(desc) : objClass;
    }
}
