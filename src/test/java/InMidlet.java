import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test on a fresh start of the MIDlet _Project in MicroEmulator's headless device. The
 * test class is loaded again by the MIDlet's own class loader, so its methods see the game's
 * classes and statics, and the game opens its resources as it does in the emulator.
 */
public class InMidlet extends BlockJUnit4ClassRunner {
    private static ClassLoader loader;

    public InMidlet(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected Object createTest() throws Exception {
        if (loader != null) {
            loader.loadClass("_Project").getField("running").set(null, Boolean.FALSE);
        }
        Headless.main(new String[] {"--resizableDevice", "240", "320", "_Project"});
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        return loader.loadClass(getTestClass().getName()).newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    test.getClass().getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
    }
}
