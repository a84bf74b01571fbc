import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;
import com.sun.mirror.apt.Filer;
import com.sun.mirror.apt.Messager;

import evdatix.version.version1;
import evdatix.version.version2;

/**
 * Example of the C# client stub emitter: writes the stubs of a small type model (Vim.cs) and its
 * support files (Vim.NameMap.cs, Vim.SoapMap.cs, Vim.ReflectorMap.cs) into the folder named by the
 * argument. The environment, filer and messager handed to the emitter do only what it calls.
 */
public class CsStubExample {

    public static void main(String[] args) throws Exception {
        File dir = new File(args[0]);
        List<String> errors = new ArrayList<String>();
        AnnotationProcessorEnvironment env = environment(errors);
        CsStubEmitter emitter = new CsStubEmitter(filer(dir), env, "Vim.cs");
        emitter.setOptions(new HashMap<String, String>());
        emitter.setVersionInfo(new VersionUtil(env, version1.class.getName()));
        emitter.emitObjects(model());
        System.out.println("C# client stubs written to " + dir.getAbsolutePath());
        if (!errors.isEmpty()) {
            System.exit(1);
        }
    }

    /**
     * A data object with a property of a later version, a managed object with a method and an enum
     * with a value of a later version.
     */
    static ArrayList<EvdatixType.Object> model() {
        EvdatixType.DataObject info = new EvdatixType.DataObject("vim.vm", "configInfo", "VirtualMachineConfigInfo", version1.class, false);
        info.setBaseObject(new EvdatixType.DataObject("evdatix", "DynamicData", "DynamicData", version1.class, false));
        info.addProperty(new EvdatixType.Property("name", new EvdatixType(EvdatixType.TypeId.STRING), version1.class, false, null));
        info.addProperty(new EvdatixType.Property("cpuCount", new EvdatixType(EvdatixType.TypeId.INT, null, false, true, false, false), version2.class, true, null));
        EvdatixType.ManagedObject vm = managed("VirtualMachine");
        EvdatixType.Method powerOn = new EvdatixType.Method("powerOn", "PowerOnVM_Task", version1.class, new EvdatixType(EvdatixType.TypeId.VOID), false, "VirtualMachine.Interact.PowerOn");
        powerOn.addParameter(new EvdatixType.Parameter("params", new EvdatixType(EvdatixType.TypeId.MANAGED, null, false, true, false, false), version1.class, null));
        vm.addMethod(powerOn);
        EvdatixType.Enum state = new EvdatixType.Enum("vim", "PowerState", "VirtualMachinePowerState", version1.class);
        state.addValue("poweredOff", version1.class);
        state.addValue("standby", version2.class);
        state.addValue("poweredOn", version1.class);
        ArrayList<EvdatixType.Object> objects = new ArrayList<EvdatixType.Object>();
        objects.add(info);
        objects.add(vm);
        objects.add(state);
        return objects;
    }

    static EvdatixType.ManagedObject managed(String name) {
        EvdatixType.ManagedObject obj = new EvdatixType.ManagedObject("vim", name, name, version1.class);
        obj.setBaseObject(new EvdatixType.ManagedObject("evdatix", "ManagedObject", "ManagedObject", version1.class));
        return obj;
    }

    /**
     * An environment whose messager prints the messages and adds the errors to the given list; it
     * holds no type declarations.
     */
    static AnnotationProcessorEnvironment environment(final List<String> errors) {
        final Messager messager = proxy(Messager.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                String message = String.valueOf(a[a.length - 1]);
                System.err.println(m.getName().substring("print".length()).toLowerCase() + ": " + message);
                if (m.getName().equals("printError")) {
                    errors.add(message);
                }
                return null;
            }
        });
        return proxy(AnnotationProcessorEnvironment.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                if (m.getName().equals("getMessager")) {
                    return messager;
                }
                if (m.getName().equals("getTypeDeclaration")) {
                    return null;
                }
                throw new UnsupportedOperationException(m.getName());
            }
        });
    }

    /**
     * A filer that creates the text files under the given folder.
     */
    static Filer filer(final File dir) {
        return proxy(Filer.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) throws IOException {
                if (!m.getName().equals("createTextFile")) {
                    throw new UnsupportedOperationException(m.getName());
                }
                File file = new File(new File(dir, ((String) a[1]).replace('.', File.separatorChar)), ((File) a[2]).getPath());
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create folder " + parent);
                }
                return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), (String) a[3]));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(CsStubExample.class.getClassLoader(), new Class[] { type }, handler);
    }
}
