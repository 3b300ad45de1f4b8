// Runs the @Resetter methods of the stand-ins listed under shadows= in robolectric.properties
// between tests, as Robolectric does for its own shadows.
package standin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class StandInResetter implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ClassLoader loader = getClass().getClassLoader();
        try (InputStream in = loader.getResourceAsStream("robolectric.properties")) {
            Properties config = new Properties();
            config.load(in);
            for (String name : config.getProperty("shadows", "").split(",")) {
                for (Method method : Class.forName(name.trim(), true, loader).getMethods()) {
                    if (method.isAnnotationPresent(Resetter.class)) {
                        method.invoke(null);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot reset the stand-ins", e);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
