import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.sun.mirror.apt.AnnotationProcessorEnvironment;

import evdatix.version.version1;
import evdatix.version.version2;

/** The C# client stub emitter, run over a small type model as the annotation processing runs it. */
public class CsStubEmitterTest {

    /**
     * Errors reported through the environment built from this list. JUnit makes a new instance per
     * test, so every test starts with it empty.
     */
    private final List<String> errors = new ArrayList<String>();
    /**
     * Set by emit; read() takes files from the folder of the last emit.
     */
    private File dir;

    @Test
    public void emitsDataManagedAndEnumTypesAndTheirNameMap() throws Exception {
        String stub = emit(null, CsStubExample.model().toArray(new EvdatixType.Object[0]));
        assertTrue(stub, stub.contains("namespace Vim.Vm\n{"));
        assertTrue(stub, stub.contains("public partial class ConfigInfo : DynamicData {"));
        assertTrue(stub, stub.contains("[FilteredAs(\"cpuCount\"), Optional, EvdatixVersion(\"evdatix.version.version2\")]"));
        // An optional int property becomes a nullable field that starts at null.
        assertTrue(stub, stub.contains("protected int? mCpuCount = null;"));
        assertTrue(stub, stub.contains("public class ConfigInfoArray : ArrayObject"));
        assertTrue(stub, stub.contains("[RequiresPrivilege(\"VirtualMachine.Interact.PowerOn\"), Async]"));
        assertTrue(stub, stub.contains("public void PowerOn([Optional] ManagedObject params_) {"));
        // C# enum members are capitalised. The name map below keeps the original wire names.
        assertTrue(stub, stub.contains("public enum PowerState {\n      PoweredOff,\n      PoweredOn\n"));
        String map = read("Vim.NameMap.cs");
        assertTrue(map, map.contains("types[\"Vim.VirtualMachine\"] = \"vim.VirtualMachine\";"));
        // The wire values are kept in model order, lower case.
        assertTrue(map, map.contains("enums[\"Vim.PowerState\"] = new string[] { \"poweredOff\", \"poweredOn\" };"));
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void parameterOfAVersionNotAfterItsMethodIsReported() throws Exception {
        EvdatixType.ManagedObject vm = CsStubExample.managed("VirtualMachine");
        // The method is version2, but its parameter is version1, an earlier version.
        EvdatixType.Method reset = new EvdatixType.Method("reset", "ResetVM", version2.class, new EvdatixType(EvdatixType.TypeId.VOID), false, null);
        reset.addParameter(new EvdatixType.Parameter("force", new EvdatixType(EvdatixType.TypeId.BOOLEAN), version1.class, null));
        vm.addMethod(reset);
        emit(null, vm);
        // The bad ordering comes back as exactly one error, not an exception.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("Invalid Parameter ordering for method vim.VirtualMachine.reset on parameter force"));
    }

    @Test
    public void configuredEnumValuesAreInsertedAfterTheirPredecessor() throws Exception {
        File config = Files.createTempFile("client", ".xml").toFile();
        // The config moves "suspended" to follow "poweredOff". The model lists poweredOff,
        // poweredOn, suspended; the stub must read PoweredOff, Suspended, PoweredOn.
        Files.write(config.toPath(), ("<ClientConfig><EnumInsert enumName=\"Vim.PowerState\">"
                + "<EnumValue insertAfter=\"poweredOff\" value=\"suspended\"/></EnumInsert></ClientConfig>").getBytes("UTF-8"));
        EvdatixType.Enum state = new EvdatixType.Enum("vim", "PowerState", "VirtualMachinePowerState", version1.class);
        state.addValue("poweredOff", version1.class);
        state.addValue("poweredOn", version1.class);
        state.addValue("suspended", version1.class);
        String stub = emit(config, state);
        assertTrue(stub, stub.contains("PoweredOff,\n      Suspended,\n      PoweredOn\n"));
    }

    @Test
    public void faultsGetExceptionConstructorsAndRenamedClashingMembers() throws Exception {
        // The last argument marks this data object as a fault, so it gets an exception constructor
        // and no NewInstance.
        EvdatixType.DataObject fault = new EvdatixType.DataObject("vim.fault", "invalidState", "InvalidState", version1.class, true);
        fault.setBaseObject(new EvdatixType.DataObject("evdatix", "DynamicData", "DynamicData", version1.class, false));
        fault.addProperty(new EvdatixType.Property("message", new EvdatixType(EvdatixType.TypeId.STRING), version1.class, false, null));
        EvdatixType.ManagedObject vm = CsStubExample.managed("VirtualMachine");
        // "toString" clashes with the C# ToString and must come out as ToString_.
        vm.addMethod(new EvdatixType.Method("toString", "ToString", version1.class, new EvdatixType(EvdatixType.TypeId.STRING), false, null));
        String stub = emit(null, fault, vm);
        assertFalse(stub, stub.contains("InvalidState NewInstance()"));
        // The fault's "message" property clashes with the exception's Message and comes out as
        // Message_.
        assertTrue(stub, stub.contains("public string Message_ {"));
        assertTrue(stub, stub.contains("public InvalidState(string message) : base(message) {}"));
        assertTrue(stub, stub.contains("public string ToString_() {"));
    }

    /**
     * Emits into a new temporary folder per call, with the type support files there too. Returns
     * the Vim.cs written.
     */
    private String emit(File config, EvdatixType.Object... objects) throws Exception {
        dir = Files.createTempDirectory("stubs").toFile();
        AnnotationProcessorEnvironment env = CsStubExample.environment(errors);
        CsStubEmitter emitter = new CsStubEmitter(CsStubExample.filer(dir), env, new File(dir, "Vim.cs").getPath());
        Map<String, String> options = new HashMap<String, String>();
        options.put("type-support-dir", dir.getPath());
        // Without the option, the emitter runs with no client config.
        if (config != null) {
            options.put("configfile", config.getPath());
        }
        emitter.setOptions(options);
        emitter.setVersionInfo(new VersionUtil(env, version1.class.getName()));
        ArrayList<EvdatixType.Object> list = new ArrayList<EvdatixType.Object>();
        Collections.addAll(list, objects);
        emitter.emitObjects(list);
        return read("Vim.cs");
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }
}
